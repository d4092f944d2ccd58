/*
 * Routes app-shell analytics through the base delegate, adding marketing forwarding and fixed
 * context properties. Generic events are flattened to strings and sent to the Kochava helper
 * before base tracking runs. Segment events, whether built in the app or arriving as JSON from web
 * content, are merged with caller data and stamped with the same context fields by addContextData.
 * For web payloads, handleWebEvent filters by type, and parseTTOSegmentPayload turns the JSON into
 * a map and chooses the event name, returning both as a SegmentTTOData.
 */
package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaMarketingUtil
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentProperties
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentTTOEvents
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.logging.Logger
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate

/**
 * appDataModel is read each time context is stamped, so the pseudonym id follows the current auth
 * model.
 */
class TTUAnalyticsDelegate(private val appDataModel: AppDataModel) : DefaultAnalyticsDelegate() {
    private val gson = Gson()

    override fun trackEvent(eventName: String, event: Map<String, Any?>?, context: Map<String, Any?>?) {
        val kochavaEvent: MutableMap<String, String> = HashMap()
        event?.let {
            // Values are stringified with toString, so a null becomes the text "null"; context
            // entries are added after event entries and win on a shared key.
            kochavaEvent.putAll(it.mapValues { it.value.toString() })
        }
        context?.let {
            kochavaEvent.putAll(it.mapValues { it.value.toString() })
        }
        KochavaMarketingUtil.sendGenericEvent(eventName, kochavaEvent)
        // The base delegate receives the original maps, not the stringified copy.
        super.trackEvent(eventName, event, context)
    }

    fun trackSegmentEvent(segmentEvent: SegmentEvent) = trackSegmentEvent(segmentEvent, null)

    fun trackSegmentEvent(segmentEvent: SegmentEvent, data: Map<String, String>?) {
        val segmentData = segmentEvent.toMap()
        data?.let {
            // Caller data overrides same-named properties of the event map, but the context fields
            // added next override both.
            segmentData.putAll(it)
        }
        addContextData(segmentData)
        // The event name is the UI object detail property; if it is absent or not a String, the
        // cast throws before anything is tracked.
        super.trackEvent(segmentData[SegmentProperties.PROP_UI_OBJECT_DETAIL] as String, segmentData)
    }


    private fun addContextData(segmentData: MutableMap<String, Any>) {
        segmentData["business_unit"] = "cgca"
        segmentData["org"] = "cg"
        segmentData["platform"] = "android"
        // Empty when there is no auth model or it has no user id.
        segmentData["pseudonym_id"] = getAuthId()
        segmentData["purpose"] = "prod"
        segmentData["scope"] = "turbotax"
        segmentData["tax_prep_year"] = TTUGeneralUtil.getCurrentYear().toString()
    }

    private fun getAuthId(): String {
        appDataModel.authModel?.let {
            return it.userId ?: ""
        }
        return ""
    }

    /**
     * An absent key yields the literal "undefined", which then appears inside the composed event
     * name.
     */
    private fun getSegmentPropertyValue(segmentData: Map<String, Any>, key: String) = segmentData.getOrDefault(key, "undefined")

    private fun parseTTOSegmentPayload(event: String, segmentJsonObject: JsonObject): SegmentTTOData {
        // Gson turns JSON numbers in an untyped map into Double, so numeric properties reach
        // tracking as doubles.
        val segmentData: HashMap<String, Any> = gson.fromJson(segmentJsonObject, object : TypeToken<HashMap<String?, Any?>?>() {}.type)
        val eventName: String = when (event) {
            SegmentTTOEvents.TTO_TRACK -> {
                "${getSegmentPropertyValue(segmentData, SegmentProperties.PROP_OBJECT)}:${getSegmentPropertyValue(segmentData, SegmentProperties.PROP_ACTION)}".also {
                    if (segmentJsonObject.has("options")
                        && segmentJsonObject.get("options").asJsonObject.has("integrations")
                    ) {
                        val integrations = segmentJsonObject.get("options").asJsonObject.get("integrations").asJsonObject
                        // Only the integrations object is kept under "options", replacing the
                        // whole parsed options map.
                        segmentData.replace("options", gson.fromJson(integrations, object : TypeToken<HashMap<String?, Any?>?>() {}.type))
                    }
                }
            }
            SegmentTTOEvents.TTO_PAGE -> {
                "${getSegmentPropertyValue(segmentData, SegmentProperties.PROP_SCOPE_AREA)} ${getSegmentPropertyValue(segmentData, SegmentProperties.PROP_PAGE_NAME_PARAMETER)}".also {
                    segmentData["type"] = "page"
                }
            }
            else -> "undefined"
        }
        return SegmentTTOData(eventName, segmentData)
    }

    fun handleWebEvent(payload: String) {
        val jsonPayload = JsonParser.parseString(payload).asJsonObject
        // Non-object JSON or a payload without a "name" field makes these calls throw rather than
        // log.
        val eventType = jsonPayload["name"].asString
        if (!SegmentTTOEvents.isSupported(eventType)) {
            Logger.d(Logger.Type.ALL, TAG, "Unrecognized event type sent from TTO: $eventType")
            return
        }
        Logger.d(Logger.Type.ALL, TAG, "Received a Segment event from TTO: $eventType")

        val data = parseTTOSegmentPayload(eventType, jsonPayload["data"].asJsonObject)
        // Context is stamped after parsing, so it overrides any same-named fields sent by the web
        // content.
        addContextData(data.segmentData)
        super.trackEvent(data.eventName, data.segmentData)
    }

    companion object {
        private const val TAG = "TTAnalyticsDelegate"
    }
}
