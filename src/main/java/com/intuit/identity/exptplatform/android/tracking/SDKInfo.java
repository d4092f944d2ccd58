/*
 * Builds an SDK identifier string of the form name=version followed by a space and the parent
 * library info's toString. The string is computed once in either constructor, and both
 * getSDKIdentifier and toString return that cached text.
 */
package com.intuit.identity.exptplatform.android.tracking;

import com.intuit.identity.exptplatform.assignment.tracking.AssignmentLibInfo;

public class SDKInfo extends AssignmentLibInfo {
    private static final String NAME = "asdk";
    private static final String VERSION = "5.1.4";
    private String sdkVersion;
    private String sdkName;
    private String toStringMsg;

    public SDKInfo(String sdkName, String sdkVersion) {
       super();
       this.sdkName = sdkName;
       this.sdkVersion = sdkVersion;
       // Cached here, so later reads never recompute it.
       this.toStringMsg = this.sdkName + "=" + this.sdkVersion + " " + super.toString();
    }

    public SDKInfo() {
        super();
        this.sdkVersion = VERSION;
        this.sdkName = NAME;
        this.toStringMsg = this.sdkName + "=" + this.sdkVersion + " " + super.toString();
    }

    public String getSDKIdentifier() { return this.toStringMsg; }

    @Override
    public String toString() {
        return this.toStringMsg;
    }
}
