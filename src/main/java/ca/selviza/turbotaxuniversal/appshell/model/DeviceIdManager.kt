/*
 * Resolves a persistent device identifier at startup and keeps it in deviceId. The id is read from
 * a JSON map held through SharedPreferencesHelper. Only when that map has none of the three known
 * keys is a new id made, from the Play Services advertising id or else a random UUID, and then
 * stored. Startup events are recorded as the lookup starts and when a new id is generated.
 * deviceId stays empty until init has run.
 */
package ca.selviza.turbotaxuniversal.appshell.model

import android.content.Context

import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.logging.EventRecordLogger
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.logging.Logger.Type.CONSOLE
import ca.selviza.turbotaxuniversal.startup.StartupEvents

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keys of the stored device-data map, in the order getDeviceIdOrLocalId checks them; the first one
 * present wins.
 */
private const val SHARED_PREFERENCE_TAG_KEY = "mdis_itag"
private const val SHARED_PREFERENCE_ADVERTISINGID_KEY = "advertising_id"
private const val SHARED_PREFERENCE_GUID_KEY = "guid"
private const val TAG = "DeviceId"

class DeviceIdManager(
    private val context: Context,
    private val sharedPreferencesHelper: SharedPreferencesHelper,
    private val eventRecordLogger: EventRecordLogger
) {
    var deviceId: String = ""
        private set

    suspend fun init() {
        eventRecordLogger.addEventRecord(
            StartupEvents.StartUpEventType.FETCH_DEVICE_ID_START,
            StartupEvents.StartUpEventType.BOOTSTRAP_START,
        )

        deviceId = getDeviceIdOrLocalId()
    }

    /**
     * Returns a stored id if there is one, else creates and stores one. Example: a stored map with
     * both advertising_id and guid but no tag yields the advertising_id value.
     */
    internal suspend fun getDeviceIdOrLocalId(): String {
        eventRecordLogger.addEventRecord(
            StartupEvents.StartUpEventType.FETCH_DEVICE_ID_START,
            StartupEvents.StartUpEventType.BOOTSTRAP_START,
        )
        val deviceDataDict = deserializeData(sharedPreferencesHelper.get(SharedPreferencesUtil::getDeviceData))

        return when {
            deviceDataDict[SHARED_PREFERENCE_TAG_KEY] != null -> {
                deviceDataDict[SHARED_PREFERENCE_TAG_KEY].toString()
            }
            deviceDataDict[SHARED_PREFERENCE_ADVERTISINGID_KEY] != null -> {
                deviceDataDict[SHARED_PREFERENCE_ADVERTISINGID_KEY].toString()
            }
            deviceDataDict[SHARED_PREFERENCE_GUID_KEY] != null -> {
                deviceDataDict[SHARED_PREFERENCE_GUID_KEY].toString()
            }
            else -> {
                // A non-null advertising id is paired with its key; when it is null, a random UUID
                // is paired with the guid key.
                val (deviceId, idType) = getAdvertisingID(context)?.let {
                    it to SHARED_PREFERENCE_ADVERTISINGID_KEY
                } ?: (UUID.randomUUID()
                    .toString() to SHARED_PREFERENCE_GUID_KEY)

                eventRecordLogger.addEventRecord(
                    StartupEvents.StartUpEventType.FETCH_DEVICE_ID_GENERATED,
                    StartupEvents.StartUpEventType.FETCH_DEVICE_ID_START,
                    "NewDeviceIdType=$idType",
                )
                // Writes the new id with its type key as the device data.
                sharedPreferencesHelper.set(
                    SharedPreferencesUtil::setDeviceData,
                    "{$idType:$deviceId}"
                )
                deviceId
            }
        }
    }

    /**
     * Runs the blocking Play Services call on Dispatchers.IO. Returns null when ad tracking is
     * limited, when there is no info, or on the three caught exceptions, each logged; other
     * exceptions reach the caller.
     */
    internal suspend fun getAdvertisingID(context: Context): String? {
        return try {
            var adInfo: AdvertisingIdClient.Info? = null
            withContext(Dispatchers.IO) { adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context) }
            // No advertising id when the user has limited ad tracking
            if (adInfo?.isLimitAdTrackingEnabled == true) {
                null
            } else adInfo?.id
        } catch (e: IOException) {
            Logger.e(CONSOLE, TAG, "IOException:", exception = e)
            null
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger.e(CONSOLE, TAG, "GooglePlayServicesNotAvailableException:", exception = e)
            null
        } catch (e: GooglePlayServicesRepairableException) {
            Logger.e(CONSOLE, TAG, "GooglePlayServicesRepairableException", exception = e)
            null
        }
    }

    /**
     * A parse failure is logged and, like a null result from Gson, gives an empty map, so the
     * caller goes on to generate a new id.
     */
    private fun deserializeData(deviceData: String?): Map<String, String> {
        val mapType = object : TypeToken<HashMap<String, String>>() {}.type
        val dataStack = try {
            Gson().fromJson<HashMap<String, String>>(deviceData, mapType)
        } catch (e: JsonParseException) {
            Logger.e(CONSOLE, TAG, e.localizedMessage ?: "DeviceId Deserialization failed", exception = e)
            null
        }
        return dataStack ?: HashMap()
    }
}
