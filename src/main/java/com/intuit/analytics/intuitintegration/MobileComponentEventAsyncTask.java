/*
 * Tracks one event off the calling thread. It first lets an optional
 * IAMobileComponentEventListener supply extra properties and merges them with the event's own. It
 * then passes the result to IAIntuitIntegration.trackEvent.
 */
package com.intuit.analytics.intuitintegration;

import android.os.AsyncTask;

import com.intuit.analytics.IAMobileComponentEventListener;

import java.util.HashMap;
import java.util.Map;

public class MobileComponentEventAsyncTask extends AsyncTask<MobileComponentEventAsyncTask.Params, Void, MobileComponentEventAsyncTask.Result> {

    public static class Params {
        String eventName;
        Map eventProperties;
        String eventTopic;
        IAIntuitIntegration intuitIntegration;
        IAMobileComponentEventListener mobileComponentEventListener;
    }

    public class Result {
    }

    @Override
    protected Result doInBackground(Params... params) {

        // Only the first Params is read, so execute must be given at least one; any further ones
        // are ignored.
        String eventName = params[0].eventName;
        Map eventProperties = params[0].eventProperties;
        String eventTopic = params[0].eventTopic;
        IAMobileComponentEventListener mobileComponentEventListener = params[0].mobileComponentEventListener;
        IAIntuitIntegration intuitIntegration = params[0].intuitIntegration;

        // Merge the properties returned by the listener over the event's own
        // properties; on duplicate keys the listener's values win
        if (mobileComponentEventListener != null) {
            Map newEventProperties = mobileComponentEventListener.dataCaptureMobileComponentEventPosted(eventName, eventProperties, eventTopic);
            // When both maps are null the properties stay null. Otherwise a new HashMap is filled,
            // so neither input map is modified. Example: event {a:1, b:2} and listener {b:3} give
            // {a:1, b:3}.
            if (eventProperties != null || newEventProperties != null) {
                Map mergedEventProperties = new HashMap();
                if (eventProperties != null) {
                    mergedEventProperties.putAll(eventProperties);
                }
                if (newEventProperties != null) {
                    mergedEventProperties.putAll(newEventProperties);
                }
                eventProperties = mergedEventProperties;
            }
        }

        intuitIntegration.trackEvent(eventName, eventProperties, eventTopic);

        // Result carries nothing and null is returned, so onPostExecute would receive null.
        return null;
    }
}
