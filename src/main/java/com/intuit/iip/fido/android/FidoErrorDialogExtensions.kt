/*
 * Shows an error dialog for a failed FIDO operation, choosing its title and message from the
 * exception's identity-server error type. Only an IUSServiceException with ACCESS_DENIED or
 * CHALLENGE_TOKEN_INVALID gets a specific message. Every other case falls back to a generic dialog
 * that shows the throwable's localized message. When a testing configuration asks for it, the
 * invalid-challenge case instead shows the app's signing key hash, computed by the private helper,
 * together with a button to copy it.
 */
package com.intuit.iip.fido.android

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.Signature
import android.util.Base64
import android.widget.Toast

import com.intuit.iip.common.DialogWrapper
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.TestingConfiguration
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.util.AppSignatureHelper

import java.security.MessageDigest

internal fun DialogWrapper.showFidoErrorDialog(
    throwable: Throwable,
    testingConfiguration: TestingConfiguration?,
    onDismiss: (() -> Unit)?
) {
    val errorDialog =
        if (throwable is IUSServiceException) {
            // Unmatched error types yield null here, so the elvis fallback below supplies the
            // generic dialog.
            when (throwable.errorType) {
                IdentityServerException.IdentityServerErrorType.ACCESS_DENIED -> {
                    getDialogBuilder(
                        title = context.getString(R.string.sign_in_failure),
                        message = context.getString(R.string.suspicious_behavior)
                    )
                }

                IdentityServerException.IdentityServerErrorType.CHALLENGE_TOKEN_INVALID -> {
                    // Only an explicit true shows the hash; a null configuration or a null flag
                    // takes the plain message.
                    if (testingConfiguration?.displayKeyHashOnFidoError == true) {
                        val keyHash = getKeyHash(context)
                        getDialogBuilder(
                            title = context.getString(R.string.default_error),
                            message = String.format(context.getString(R.string.sorry_it_looks_like_this_feature_is_not_enabled_for_this_app), keyHash)
                        ).apply {
                            // The copy button is added only when a hash was computed.
                            keyHash?.let {
                                setNeutralButton(context.getString(R.string.copy_to_clipboard)) { _, _ ->
                                    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    val clipData = ClipData.newPlainText("", it)
                                    clipboardManager.setPrimaryClip(clipData)
                                    Toast.makeText(context, "Key hash copied to clipboard", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } else {
                        getDialogBuilder(
                            title = context.getString(R.string.default_error),
                            message = context.getString(R.string.sorry_this_feature_cannot_be_enabled_at_this_time)
                        )
                    }
                }

                else -> null
            }
        } else {
            null
        } ?: getDialogBuilder(
            title = context.getString(R.string.default_error),
            message = throwable.localizedMessage
        )

    errorDialog.show(onDismiss)
}

/**
 * Returns the Base64 SHA-1 hash of the first signing signature, or null when there is no signature
 * or any step throws.
 */
private fun getKeyHash(context: Context): String? {
    return try {
        val packageName = context.applicationContext.packageName
        val packageManager = context.packageManager
        val signatures: Array<Signature> = AppSignatureHelper.getSignatures(packageManager, packageName)
        signatures.firstOrNull()?.let { signature ->
            val md = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            val hashKey = String(Base64.encode(md.digest(), Base64.DEFAULT))
            // SHA-1 yields 20 bytes, which encode to 27 characters plus one padding '=' and, under
            // the DEFAULT flags, a trailing newline; dropping the last two characters removes the
            // newline and the padding.
            hashKey.substring(0, hashKey.length - 2)
        }
    } catch (e: Exception) {
        null
    }
}
