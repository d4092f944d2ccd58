package com.intuit.analytics;

import java.util.Map;

/**
 * Hook on mobile component events posted through the "MobileComponentEvent" local broadcast: the
 * returned properties are merged over the event's own before it is tracked.
 */
public interface IAMobileComponentEventListener {

    /**
     * Raw Map types: keys and values are not checked at compile time.
     */
    Map dataCaptureMobileComponentEventPosted(String eventName, Map eventProperties, String topic);
}
