/*
 * Single process-wide sink for widget analytics: trackUploadEvent and trackListEvent prefix the
 * event name, and trackEvent renames each data key with the fdp_ prefix and attaches a widget id
 * and version context. It then hands everything to the delegate installed with setDelegate. The
 * delegate is shared mutable state on a singleton, so setDelegate must run before events are
 * tracked; until then events are only logged. The constants supply the event names, parameter
 * keys, and screen, source and upload values that callers pass in.
 */
package com.intuit.smartdocs.helpers

import com.intuit.appshellwidgetinterface.sandbox.IAnalyticsDelegate

object AnalyticsHelper {

    /**
     * Receives every tracked event. It stays null until setDelegate is called, and while it is
     * null each event is dropped after being logged.
     */
    private var analyticsDelegate: IAnalyticsDelegate? = null

    // Screen Values
    const val docListScreen = "doc_list"
    const val docDetailsScreen = "doc_details"
    const val docPreviewScreen = "doc_preview"

    // Upload Event Values
    const val valuePhotoLibrary = "Photo Library"
    const val valueCamera = "Camera"
    const val valueCloud = "Cloud"

    //Source Event Values
    const val downloadKeySource: String = "download"
    const val editKeySource: String = "edit"
    const val deleteKeySource: String = "delete"

    // Event Names
    const val eventScreenLoaded = "ScreenLoaded"
    const val eventWidgetLoaded = "WidgetLoaded"
    const val eventUploadOptionSelected = "UploadOptionSelected"
    const val eventUploadOptionsPresented = "UploadOptionsPresented"
    const val eventUploadOptionsCancelled = "UploadOptionsCancelled"
    const val eventUploadCancelled = "UploadCancelled"
    const val eventUploadFailed = "UploadFailed"
    const val eventUploadStarted = "UploadStarted"
    const val eventUploadSucceed = "UploadSucceed"
    const val eventDocumentSelected = "DocumentSelected"
    const val eventListLoaded = "ListLoadedSuccess"
    const val eventListFailed = "ListLoadingFailed"
    const val kebabMenuPressed = "KebabMenuPressed"
    const val tapRowToDocDetails = "TapRowToOpenDetails"
    const val docEdited = "DocumentEdited"
    const val docEditSuccess = "DocumentEditedSuccess"
    const val docEditFailed = "DocumentEditFailed"
    const val documentDeleted = "DocumentDeleted"
    const val documentDeleteCancelled = "DocumentDeletionCancelled"
    const val documentDeletionFailed = "DocumentDeletionFailed"
    const val eventChannelPresented = "ChannelPresented"
    const val eventChannelCancelled = "ChannelCancelled"

    // Common Params
    const val keySource = "Source"
    const val keyCount = "Count"
    const val keyScreen = "Screen"

    const val errorCode = "ErrorCode"
    const val paramWidgetId = "widgetId"
    const val paramWidgetVersion = "widgetVersion"

    // Internal Constants
    const val eventNamePrefixList = "SmartDocs.List."
    const val eventNamePrefixUpload = "SmartDocs.Upload."
    const val fdpKeyPrefix = "fdp_"

    /**
     * Passing null detaches the current delegate, so later events are only logged.
     */
    fun setDelegate(delegate: IAnalyticsDelegate?) {
        analyticsDelegate = delegate
    }

    /**
     * Builds the prefixed payload and the context, forwards them, then logs whether the event went
     * out.
     */
    private fun trackEvent(eventName: String, eventData: Map<String, Any>?, widgetId: String, widgetVersion: String) {
        var params: Map<String, Any> = mapOf()
        // Null eventData leaves params as the empty map; otherwise each key is copied with fdp_
        // prepended, so {Count=2} becomes {fdp_Count=2}.
        eventData?.let {
            val tempParams = mutableMapOf<String, Any>()
            eventData.entries.map { ent ->
                val key = ent.key
                val `val` = ent.value
                tempParams[fdpKeyPrefix + key] = `val`
            }
            params = tempParams
        }
        val context = createContext(widgetId, widgetVersion)
        analyticsDelegate?.trackEvent(eventName, params, context)
        // The log shows the original eventData without the fdp_ prefixes.
        LoggerHelper.logInfo(if (analyticsDelegate != null) "Analytics event $eventName triggered, eventData $eventData" else "Analytics Delegate was null")
    }

    /**
     * @param eventName Upload flow event name
     * @param eventData Specific params for the event
     */
    fun trackUploadEvent(eventName: String, eventData: Map<String, Any>? = null) {
        // For example, UploadStarted is sent as SmartDocs.Upload.UploadStarted with the
        // smartdocs/upload widget id.
        trackEvent(eventNamePrefixUpload + eventName, eventData, "smartdocs/upload", "1.3.0")
    }

    /**
     * @param eventName List flow event name
     * @param eventData Specific params for the event
     */
    fun trackListEvent(eventName: String, eventData: Map<String, Any>? = null) {
        // Same as trackUploadEvent, but with the SmartDocs.List. prefix and the smartdocs/list
        // widget id.
        trackEvent(eventNamePrefixList + eventName, eventData, "smartdocs/list", "1.3.0")
    }

    /**
     * Inject widget ID and version
     */
    private fun createContext(widgetId: String, widgetVersion: String): Map<String, Any> {
        // Keys are widgetId and widgetVersion, kept separate from the fdp_-prefixed event data.
        return mapOf(
            paramWidgetId to widgetId,
            paramWidgetVersion to widgetVersion,
        )
    }
}
