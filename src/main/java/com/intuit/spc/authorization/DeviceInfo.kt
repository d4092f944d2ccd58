/*
 * Gives the device a stable id. The id is the SHA-256 hash of ANDROID_ID, Base64-encoded in
 * URL-safe form, with a random UUID used when that id can't be built. The result is cached in the
 * object until resetDeviceId clears it.
 */
package com.intuit.spc.authorization

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.DeviceInfoException
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

/**
 * Fetches and stores info regarding the current device.
 */
object DeviceInfo {
    /**
     * Null until the first getDeviceId call and again after resetDeviceId.
     */
    private var deviceId: String? = null

    /**
     * API to retrieve the Device Id associated with the device.
     * Falls back to a random GUID when the id can't be created.
     */
    fun getDeviceId(androidContext: Context?): String {
        Logger.getInstance().logMethod()
        val id =
            deviceId ?: try {
                getDeviceIdInternal(androidContext)
            } catch (e: Exception) {
                // The fallback UUID is cached as well, so later calls return the same random id
                // until a reset.
                fallbackDeviceId(e)
            }
        deviceId = id

        return id.also {
            Logger.getInstance().logSensitive("deviceId - $deviceId")
        }
    }

    private fun fallbackDeviceId(exception: Exception? = null): String =
        UUID.randomUUID().toString().also {
            // Logs the exception's message when there is one, else the default text.
            Logger.getInstance().logError(exception?.localizedMessage ?: "Unable to create a device id, fallback to GUID")
        }


    @SuppressLint("HardwareIds")
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class, DeviceInfoException::class)
    private fun getDeviceIdInternal(androidContext: Context?): String {
        val androidIdentifier: String? = Settings.Secure.getString(
            androidContext?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // A null or empty ANDROID_ID throws here, and getDeviceId turns that into the UUID
        // fallback.
        if (androidIdentifier.isNullOrEmpty()) {
            throw DeviceInfoException()
        }
        val digestValue = MessageDigest.getInstance("SHA-256")
        digestValue.update(androidIdentifier.toByteArray(StandardCharsets.UTF_8))
        // digest(bytes) adds the bytes once more after the update above, so the hash covers the
        // identifier twice in a row; changing this changes every id.
        val digest = digestValue.digest(androidIdentifier.toByteArray(StandardCharsets.UTF_8))
        // The 32-byte digest encodes to 44 characters, the last of which is one '=' pad.
        val base64Encoded = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP)
        return formatDeviceId(base64Encoded)
    }
    private fun formatDeviceId(id: String): String {
        // Example: the trailing '=' of the 44-character string becomes '-'.
        return id.replace("=", "-");
    }

    /**
     * Forces the next getDeviceId call to compute the id again.
     */
    fun resetDeviceId() {
        deviceId = null
    }
}
