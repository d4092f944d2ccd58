/*
 * Receives broadcast intents and writes each one to the app logger under a single tag. A
 * registration-failure action is logged as an error with its five string extras, while any other
 * action is logged at debug level, prefixed by the text given to the constructor.
 */
package ca.selviza.turbotaxuniversal.appshell.auth.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import ca.selviza.turbotaxuniversal.logging.Logger

private const val LOG_TAG = "IUS_EVENT"

class LogReceiver(private val eventPrefix: String) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // getStringExtra returns null for an absent extra, so that field then shows as "[null]" in
        // the message.
        if (intent.action == "ACTION_ON_REGISTRATION_FAIL") {
            val exception = intent.getStringExtra("KEY_EXCEPTION")
            val identityServerErrorType = intent.getStringExtra("KEY_IDENTITY_SERVER_ERROR_TYPE")
            val identityServerErrorMessage = intent.getStringExtra("KEY_IDENTITY_SERVER_ERROR_MESSAGE")
            val nnlResultType = intent.getStringExtra("KEY_NNL_RESULT_TYPE")
            val nnlResultMessage = intent.getStringExtra("KEY_NNL_RESULT_MESSAGE")
            Logger.e(Logger.Type.ALL, LOG_TAG,
                "Fido Registration Failed: exception=[$exception], identityServerErrorType=[$identityServerErrorType], identityServerErrorMessage=[$identityServerErrorMessage], nnlResultType=[$nnlResultType], nnlResultMessage=[$nnlResultMessage]")
        } else {
            // For example, prefix "Auth" and action "X" log "Auth X", and a null action prints as
            // "null".
            Logger.d(Logger.Type.ALL, LOG_TAG, "$eventPrefix ${intent.action}")
        }
    }
}
