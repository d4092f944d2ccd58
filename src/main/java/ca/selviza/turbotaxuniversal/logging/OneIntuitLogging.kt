package ca.selviza.turbotaxuniversal.logging

import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel

import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OneIntuitLogging : KoinComponent {
    /** Main access point to server logging mechanism */
    val logger by inject<DefaultLoggingDelegate>()
    private val appDataModel by inject<AppDataModel>()

    /**
     * Main logging mechanism
     */
    fun log(type: Logger.Level, tag: String, msg: String, params: Map<String, String>)  {

        // Empty messages are dropped before the auth id lookup. Caller params are added after
        // authid and TTUComponent, so a caller key with either name replaces that value.
        if(msg.isEmpty()) {
            return
        }

        // log level
        val logLevel = when (type) {

            // VERBOSE and INFO both fall through to info.
            Logger.Level.DEBUG ->  LogLevelType.debug

            Logger.Level.ERROR -> LogLevelType.error
            Logger.Level.WARNING -> LogLevelType.warn
            else -> LogLevelType.info
        }

        // auth id
        val authId = getAuthId()

        // component tag and auth id
        val eventParams:MutableMap<String, String> = mutableMapOf("authid" to authId,"TTUComponent" to tag)
        // add other parameters
        eventParams.putAll(params)

        // log
        logger.log(logLevel, msg, eventParams)
    }

    /**
     * Get auth id used for server logging. If auth id does not exist set it to -1.
     */
    private  fun getAuthId(): String {
        val authId = appDataModel.authModel?.userId

        // A missing auth model, a null user id and an empty user id all give "-1".
        return if (authId.isNullOrEmpty()) {
            "-1"
        } else {
            authId
        }
    }
}
