package ca.selviza.turbotaxuniversal.startup.beacons;

import android.os.Bundle;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.PushnotificationManager;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

import java.util.HashMap;
import java.util.Map;

/**
 * GCMNotificationBeacon.java sends analytics data for push notifications
 * <p/>
 * Note:  this class also records startup events.
 */
public class GCMNotificationBeacon {

    /**
     * Event names for Google Push Notification beacons
     */
    public static final String GCM_NOTIFICATION_BEACON_DELIVERED = "GCM_NOTIFICATION_BEACON_DELIVERED";
    public static final String GCM_NOTIFICATION_BEACON_OPENED = "GCM_NOTIFICATION_BEACON_OPENED";

    /**
     * Beacon is sent when push message is delivered to the client.
     *
     * @param pushId   push id
     * @param recipeId push notification recipe id
     * @param testId   push notification test id
     */
    public Map<String, String> beaconPushNotificationDelivered(String pushId, String recipeId, String testId) {
        // The startup record joins the three ids with no separator between fields, so e.g. pushId
        // "7" and recipeId "r1" read as "pushId: 7recipeId: r1".
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.EVENT_PUSH_NOTIFICATION_DELIVERED, null, "pushId: " + pushId + "recipeId: " + recipeId + "testId: " + testId);
        // The same EVENT_NAME_PAGE_VIEW string is both the event.event_name value and the
        // trackEvent name.
        Map<String, String> params = constructBeaconWithParameter(AnalyticsUtil.EVENT_NAME_PAGE_VIEW, AnalyticsUtil.PROPERTY_VALUE_EVENT_CATEGORY_PAGE, pushId, recipeId, testId);
        params.put(AnalyticsUtil.PROPERTY_SCREEN_ID, AnalyticsUtil.PROPERTY_VALUE_SCREEN_ID_PUSH_DELIVERED);
        AnalyticsUtil.trackEvent(AnalyticsUtil.EVENT_NAME_PAGE_VIEW, params);
        return params;
    }

    /**
     * Beacon is sent when notification is clicked/selected.
     *
     * @param pushId        push id
     * @param recipeId      push notification recipe id
     * @param testId        push notification test id
     * @param campaignId    campaign id
     * @param campaignName  campaign name
     * @param campaignAppId campaign app id
     */
    public Map<String, String> beaconPushNotificationOpened(String pushId, String recipeId, String testId, String campaignId, String campaignName, String campaignAppId) {
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.EVENT_PUSH_NOTIFICATION_OPENED, null, "pushId: " + pushId + "recipeId: " + recipeId + "testId: " + testId);
        // Opens are tracked as a "click" in the "dom" category, unlike deliveries, which are page
        // views.
        Map<String, String> params = constructBeaconWithParameter(AnalyticsUtil.EVENT_NAME_CLICK, AnalyticsUtil.PROPERTY_VALUE_EVENT_CATEGORY_DOM, pushId, recipeId, testId);
        params.put(AnalyticsUtil.PROPERTY_UI_ELEMENT_ID, AnalyticsUtil.PROPERTY_VALUE_SCREEN_ID_PUSH_OPENED);
        AnalyticsUtil.trackEvent(AnalyticsUtil.EVENT_NAME_CLICK, params);

        /*
        Report the opened campaign
         */
        Bundle data = new Bundle();
        data.putString("campaignId", campaignId);
        data.putString("campaignName", campaignName);
        data.putString("campaignAppId", campaignAppId);
        PushnotificationManager.pushOpened(data);
        return params;
    }

    /**
     * Beacon data for push message
     *
     * @param eventName     beacon event name
     * @param eventCategory beacon event category
     * @param pushId        push id
     * @param recipeId      push notification recipe id
     * @param testId        push notification test id
     * @return beacon map
     */
    public Map<String, String> constructBeaconWithParameter(String eventName, String eventCategory, String pushId, String recipeId, String testId) {

        // A fresh map on each call, so callers may add keys to the returned map without affecting
        // other beacons.
        final Map<String, String> data = new HashMap<>();
        data.put(AnalyticsUtil.PROPERTY_EVENT_NAME, eventName);
        data.put(AnalyticsUtil.PROPERTY_EVENT_CATEGORY, eventCategory);
        data.put(AnalyticsUtil.PROPERTY_EVENT_VALUE, pushId);
        data.put(AnalyticsUtil.PROPERTY_EVENT_TRAFFIC_RECIPE_ID, recipeId);
        data.put(AnalyticsUtil.PROPERTY_EVENT_TRAFFIC_TEST_ID, testId);

        // add ui element context for all events
        data.put(AnalyticsUtil.PROPERTY_EVENT_PROPERTIES_UI_ELEMENT_CONTEXT, TurboTaxUniversalApp.getInstance().isAppInActiveState() ?
                AnalyticsUtil.PROPERTY_VALUE_ACTIVE : AnalyticsUtil.PROPERTY_VALUE_INACTIVE);
        return data;

    }
}
