/*
 * Tracks actions on SKU cards. track sends a generic SKU-prefixed event plus one named after the
 * SKU, and trackRecommend adds recommended-variant events for the same action.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

enum class KochavaEventSku(private val eventName: String, private val recEventName: String) {
    EXPAND(eventName = "ExpandedPLU", recEventName = "ReccExpandedPLU"),
    START(eventName = "StartPLU", recEventName = "ReccomendedStart");

    fun track(skuName: String) {
        KochavaMarketingUtil.sendGenericEvent("SKU$eventName")
        KochavaMarketingUtil.sendGenericEvent("${skuName}$eventName")
    }

    /**
     * Sends three events, e.g. START.trackRecommend("Basic") sends "SKUStartPLU",
     * "SKUReccomendedStart", then "BasicReccomendedStart".
     */
    fun trackRecommend(skuName: String) {
        KochavaMarketingUtil.sendGenericEvent("SKU$eventName")
        KochavaMarketingUtil.sendGenericEvent("SKU$recEventName")
        KochavaMarketingUtil.sendGenericEvent("${skuName}$recEventName")
    }
}
