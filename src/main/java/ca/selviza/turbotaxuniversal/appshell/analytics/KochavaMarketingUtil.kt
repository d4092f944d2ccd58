/*
 * Sends marketing events to the Kochava Tracker. Initialization configures the SDK, and each send
 * method then builds a JSONObject payload, usually starting with an event_value entry, and passes
 * its string form to Tracker.sendEvent. The account and completion senders wrap the send in an
 * EventLogger: they call logStart before it and logFinish after it, and they report JSON errors
 * through putWithLogger. The generic senders instead return early when AnalyticsUtil reports
 * analytics disabled, and they drop JSON errors silently.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

import android.content.Context

import ca.selviza.turbotaxuniversal.appshell.utils.AppIndexingUtil
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.startup.StartupEvents.StartUpEventType

import com.kochava.base.Tracker

import org.json.JSONException
import org.json.JSONObject

object KochavaMarketingUtil {

    val isKochavaInitialized: Boolean
        get() = Tracker.isConfigured()

    /**
     * Kochava failures never block app indexing. Any exception from initKochavaSDK is caught,
     * including the NullPointerException a null context raises, and indexing still runs when
     * Configuration enables it.
     */
    fun initializeAllTrackers(context: Context?) {
        try {
            initKochavaSDK(context)
        } catch (e: Exception) {
            // The failure is logged only when there is a context, so a null context fails with no
            // log entry.
            if (context != null) {
                val params = HashMap<String, String>()
                params["stackTrace"] = e.toString()
                Logger.w(Logger.Type.SERVER, "AppShell", "Kochava Initialization Failed", params)
            }
        }

        if (Configuration.isEnableAppIndexing()) {
            AppIndexingUtil.initAppIndexing(context)
        }
    }

    /**
     * Throws NullPointerException for a null context through the !! operator;
     * initializeAllTrackers catches it.
     */
    fun initKochavaSDK(context: Context?) {
        val kochavaAppIDTaxes = "KOCHAVA_APP_GUID_PLACEHOLDER"
        val configuration = Tracker.Configuration(context!!).setAppGuid(kochavaAppIDTaxes).setLogLevel(3)

        Tracker.configure(configuration)

        Logger.d(Logger.Type.CONSOLE, "kochava", "init completed.")
    }

    /**
     * Unlike sendGenericEvent, the EventLogger senders do not check AnalyticsUtil before sending.
     * Each one passes its success, JSON-error and start event types, logs the start with authID,
     * sends the event, then logs the finish.
     */
    fun sendNewAccoundCreationEvent(authID: String) {
        EventLogger(
            StartUpEventType.KOCHAVA_MARKETING_SEND_NEW_ACCOUNT_CREATION_EVENT_PARSING_SUCCESS,
            StartUpEventType.KOCHAVA_MARKETING_SEND_NEW_ACCOUNT_CREATION_EVENT_JSON_EXCEPTION,
            StartUpEventType.KOCHAVA_MARKETING_SEND_NEW_ACCOUNT_CREATION_EVENT_START
        ).apply {
            logStart(authID)
            Tracker.sendEvent(
                KochavaEvent.NEW_ACCOUNT.eventName,
                createGenericPayload().toString()
            )
            logFinish()
        }
    }

    fun sendExistingUserLoginEvent(authID: String) {
        EventLogger(
            StartUpEventType.KOCHAVA_MARKETING_SEND_EXISTING_USER_LOGIN_EVENT_PARSING_SUCCESS,
            StartUpEventType.KOCHAVA_MARKETING_SEND_EXISTING_USER_LOGIN_EVENT_JSON_EXCEPTION,
            StartUpEventType.KOCHAVA_MARKETING_SEND_EXISTING_USER_LOGIN_EVENT_START
        ).apply {
            logStart(authID)
            Tracker.sendEvent(
                KochavaEvent.EXISTING_USER_LOGIN.eventName,
                createGenericPayload().toString()
            )
            logFinish()
        }
    }

    fun sendReLoginEvent(authID: String) {
        EventLogger(
            StartUpEventType.KOCHAVA_MARKETING_SEND_RE_LOGIN_EVENT_PARSING_SUCCESS,
            StartUpEventType.KOCHAVA_MARKETING_SEND_RE_LOGIN_EVENT_JSON_EXCEPTION,
            StartUpEventType.KOCHAVA_MARKETING_SEND_RE_LOGIN_EVENT_START
        ).apply {
            logStart(authID)
            Tracker.sendEvent(KochavaEvent.RE_LOGIN.eventName, createGenericPayload().toString())
            logFinish()
        }
    }

    fun sendCompleteEvent(authID: String, orderID: String?) {
        EventLogger(
            StartUpEventType.KOCHAVA_MARKETING_SEND_COMPLETE_EVENT_PARSING_SUCCESS,
            StartUpEventType.KOCHAVA_MARKETING_SEND_COMPLETE_EVENT_JSON_EXCEPTION,
            StartUpEventType.KOCHAVA_MARKETING_SEND_COMPLETE_EVENT_START
        ).apply eventLogger@{
            logStart(authID)
            // A null orderID makes JSONObject.put remove the key, so the payload then holds only
            // event_value.
            val payload = createGenericPayload().apply {
                putWithLogger(this, KochavaPayloadKey.ORDER_ID.key, orderID, this@eventLogger)
            }
            Tracker.sendEvent(KochavaEvent.COMPLETE.eventName, payload.toString())
            logFinish()
        }
    }

    /**
     * Sends the same COMPLETE event name as sendCompleteEvent, with payment type and product name
     * added. A failed put goes to the EventLogger, and the event is still sent.
     */
    fun sendRTCompleteEvent(authID: String, orderID: String?, paymentType: String?, productName: String?) {
        EventLogger(
            StartUpEventType.KOCHAVA_MARKETING_SEND_RT_COMPLETE_EVENT_PARSING_SUCCESS,
            StartUpEventType.KOCHAVA_MARKETING_SEND_RT_COMPLETE_EVENT_JSON_EXCEPTION,
            StartUpEventType.KOCHAVA_MARKETING_SEND_RT_COMPLETE_EVENT_START
        ).apply eventLogger@{
            logStart(authID)
            val payload = createGenericPayload().apply {
                putWithLogger(this, KochavaPayloadKey.ORDER_ID.key, orderID, this@eventLogger)
                putWithLogger(this, KochavaPayloadKey.PAYMENT_TYPE.key, paymentType, this@eventLogger)
                putWithLogger(this, KochavaPayloadKey.PRODUCT_NAME.key, productName, this@eventLogger)
            }
            Tracker.sendEvent(KochavaEvent.COMPLETE.eventName, payload.toString())
            logFinish()
        }
    }

    fun sendGenericEvent(eventName: String, eventData: Map<String, String>) {
        if (!AnalyticsUtil.isIsEnabled())
            return

        // Map entries are written after event_value, so a map key of "event_value" overwrites the
        // default.
        val payload = createGenericPayload().apply {
            eventData.forEach {
                silentPut(it.key, it.value)
            }
        }
        Tracker.sendEvent(
                eventName, payload.toString())
    }

    /**
     * An explicit null value overrides the default argument, and put with null removes the key. A
     * null value therefore sends an empty object "{}".
     */
    fun sendGenericEvent(eventName: String, value: String?) {
        if (!AnalyticsUtil.isIsEnabled())
            return

        Tracker.sendEvent(
                eventName, createGenericPayload(value).toString())
    }

    fun sendGenericEvent(
        eventName: String,
        payloadKey: KochavaPayloadKey? = null,
        payloadValueCandidate: String? = null
    ) {
        if (!AnalyticsUtil.isIsEnabled())
            return

        // With no payloadKey, the value is sent as raw event data, not wrapped in JSON. With a
        // key, the payload becomes {key: value}.
        val payloadValue = payloadValueCandidate ?: KochavaPayloadValueDefault_TRUE

        if (payloadKey == null)
            Tracker.sendEvent(eventName, payloadValue)
        else {
            val payload = JSONObject().apply {
                put(payloadKey, payloadValue)
            }
            Tracker.sendEvent(eventName, payload.toString())
        }
    }

    /**
     * Every candidate key is first set to the false value. Each selected index inside the array
     * bounds then sets its key to true, and out-of-range indexes are dropped. Example: candidates
     * [a, b, c] with selections [2, 7] give a=false, b=false, c=true. Duplicate candidate strings
     * share one key.
     */
    fun sendFinancialPicture(selectedItemIndexes: List<Int>, payloadCandidates: Array<String>) {
        JSONObject().also { wholePayload ->

            for (stringKey in payloadCandidates) {
                wholePayload.silentPut(stringKey, KochavaPayloadValueDefault_FALSE)
            }
            selectedItemIndexes
                .filter { it in payloadCandidates.indices }
                .forEach { selectionIndex ->
                    wholePayload.silentPut(payloadCandidates[selectionIndex], KochavaPayloadValueDefault_TRUE)
                }

            // The named argument selects the three-parameter overload with no key, so the JSON
            // text itself is sent as the event data. When analytics is disabled, nothing is sent
            // even though the payload was built.
            sendGenericEvent(
                    KochavaEvent.ONBOARDING_FINANCIAL_INFO.eventName,
                    payloadValueCandidate = wholePayload.toString()
            )
        }
    }

    private fun createGenericPayload(eventValue: String? = KochavaPayloadValueDefault_TRUE) = JSONObject().apply {
        put(KochavaPayloadKey.EVENT_VALUE, eventValue)
    }

    /**
     * A JSONException is dropped, which leaves the object unchanged.
     */
    private fun JSONObject.silentPut(key: String, value: Any?) {
        try {
            put(key, value)
        } catch (ignore: JSONException) {
        }
    }

    /**
     * This extension overload takes the enum. The inner call resolves to JSONObject's own
     * put(String, Object) because the key is a String.
     */
    private fun JSONObject.put(payloadKey: KochavaPayloadKey, value: Any?) {
        try {
            put(payloadKey.key, value)
        } catch (ignore: JSONException) {
        }
    }

    /**
     * Unlike silentPut, a JSONException here is reported through errorLogger.logError with the
     * exception message.
     */
    private fun putWithLogger(
        json: JSONObject,
        key: String,
        value: Any?,
        errorLogger: EventLogger
    ) {
        try {
            json.put(key, value)
        } catch (e: JSONException) {
            errorLogger.logError("JSONException=" + e.message)
        }

    }
}
