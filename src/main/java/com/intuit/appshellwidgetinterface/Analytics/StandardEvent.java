/*
 * Collects the fields of an analytics event in public fields and flattens them into one map with
 * asMap. The extra properties are copied first and the fixed fields are written after them, so a
 * fixed field replaces any extra property that uses the same key.
 */
package com.intuit.appshellwidgetinterface.Analytics;

import java.util.HashMap;

public abstract class StandardEvent {

    public String name = null;
    public SegmentType segmentType = null;

    public ECS.Org org = null;
    public String ecsVersion = ECS.NoValueProvided;

    public ECS.Purpose purpose = null;
    public ECS.Platform platform = ECS.Platform.android;

    /**
     * The scope, area, screen, action and object fields start as ECS.NoValueProvided, while
     * objectDetail and the ui fields start as null.
     */
    public String scope = ECS.NoValueProvided;
    public String scopeArea = ECS.NoValueProvided;
    public String screen = ECS.NoValueProvided;
    public String action = ECS.NoValueProvided;
    public String object = ECS.NoValueProvided;
    public String objectDetail = null;

    public String uiAccessPoint = null;
    public String uiAction = null;
    public String uiObject = null;
    public String uiObjectDetail = null;

    public HashMap<String, String> additionalProperties = null;

    public HashMap<String, Object> asMap() {

        HashMap<String, Object> map = new HashMap<String, Object>();

        if (additionalProperties != null) {
            map.putAll(additionalProperties);
        }

        // Every fixed key is put even when its value is null, so the map holds a null entry rather
        // than no entry; type, org, purpose and platform go in as objects, not strings.
        map.put("event_name", name);
        map.put("type", segmentType);

        map.put(ECS.Field.org.getValue(),org);
        map.put(ECS.Field.purpose.getValue(),purpose);
        map.put(ECS.Field.platform.getValue(),platform);
        map.put(ECS.Field.ecsVersion.getValue(),ecsVersion);

        map.put(ECS.Field.scope.getValue(),scope);
        map.put(ECS.Field.scopeArea.getValue(),scopeArea);
        map.put(ECS.Field.screen.getValue(),screen);
        map.put(ECS.Field.action.getValue(),action);
        map.put(ECS.Field.object.getValue(), object);
        map.put(ECS.Field.object_detail.getValue(), objectDetail);

        map.put(ECS.Field.UI.accessPoint.getValue(),uiAccessPoint);
        map.put(ECS.Field.UI.action.getValue(),uiAction);
        map.put(ECS.Field.UI.object.getValue(),uiObject);
        map.put(ECS.Field.UI.objectDetail.getValue(),uiObjectDetail);

        return map;
    }

}
