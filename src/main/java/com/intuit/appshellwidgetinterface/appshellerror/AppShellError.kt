package com.intuit.appshellwidgetinterface.appshellerror

/**
 * Class that represents the details of an error due to a player event/behaviour
 */
 open class AppShellError {

    /**
     * The JvmField fields are exposed as plain Java fields, so Java callers read and write them
     * directly with no getters.
     */
    @JvmField
    var mErrorDomain: String
    @JvmField
    var mErrorCode: Int
    @JvmField
    var mMessage: String?
    @JvmField
    var mDetailMessage: String? = null
    @JvmField
    var mCausedBy: AppShellError? = null

    /**
     * Create a new error object
     * @param errorDomain Error Domain
     * @param errorCode Error Code
     * @param message Error message
     */
    constructor(errorDomain: String, errorCode: Int, message: String?) {
        this.mErrorDomain = errorDomain
        this.mErrorCode = errorCode
        this.mMessage = message
    }


    /**
     * Create a new error object
     * @param errorDomain Error Domain
     * @param errorCode Error Code
     * @param message Error message
     * @param detailedMessage Error Detailed Message
     */
    constructor(errorDomain: String, errorCode: Int, message: String?, detailedMessage: String?) {
        this.mErrorDomain = errorDomain
        this.mErrorCode = errorCode
        this.mMessage = message
        this.mDetailMessage = detailedMessage
    }


    /**
     * A null message or detail prints as the text "null", and the cause chain is printed
     * recursively on new lines.
     */
    override fun toString(): String {
        return "AppShellError {Error Domain: $mErrorDomain" +
                " Error Code: $mErrorCode" +
                " Error Message: ${mMessage ?: "null"}" +
                " Error Detailed Message: ${mDetailMessage ?: "null"}}" +
                "${mCausedBy?.let { "\nCaused by: $mCausedBy" } ?: ""}"

    }


    /**
     * The linked map keeps insertion order: domain, code, message, then detail.
     */
    fun toMap(): Map<String, String?> {
        return linkedMapOf<String, String?>().apply {
            put(KEY_ERROR_DOMAIN, mErrorDomain)
            put(KEY_ERROR_CODE, mErrorCode.toString())
            put(KEY_ERROR_MESSAGE, mMessage)
            // The detail key is only present when mDetailMessage is non-null, and the cause is
            // appended only there; with no detail, the cause is left out entirely.
            mDetailMessage?.let {
                put(KEY_ERROR_DETAILED_MESSAGE, it + "${mCausedBy?.let { " Caused by: $mCausedBy" } ?: ""}")
            }
        }
    }

    companion object {
        private const val KEY_ERROR_DOMAIN = "errorDomain"
        private const val KEY_ERROR_CODE = "errorCode"
        /**
         * Public, unlike the other keys, so outside code can read the message entry from toMap.
         */
        const val KEY_ERROR_MESSAGE = "errorMessage"
        private const val KEY_ERROR_DETAILED_MESSAGE = "errorDetailedMessage"
    }
}
