/*
 * Holds app-wide session state for startup and later use: device id, configuration status,
 * analytics setup, the auth model and client, the launch intent, and pending pre-launch beacon
 * bundles. Startup steps delegate to the injected managers. initDeviceId runs device id setup off
 * the main thread, initializeFromCaasConfig loads configuration and records start, success or
 * failure events, and initAnalyticsUtil takes the device id. Beacon bundles build up in a list
 * that is created on the first add and dropped by clear.
 */
package ca.selviza.turbotaxuniversal.appshell.model

import android.content.Intent
import android.os.Bundle

import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration.setIsLoaded
import ca.selviza.turbotaxuniversal.logging.EventRecordLogger
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.startup.StartupEvents.StartUpEventType

import com.google.gson.JsonSyntaxException
import com.intuit.config.signing.ConfigurationException
import com.intuit.spc.authorization.AuthorizationClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "AppDataModel"

class AppDataModel(
    private val deviceIdManager: DeviceIdManager,
    private val caasConfiguration: CaasConfiguration,
    private val analyticsUtil: AnalyticsUtil,
    private val eventRecordLogger: EventRecordLogger
) {
    var authModel: AuthModel? = null
    /**
     * Created on first read and cached, so every later read returns the same SkuInfo instance.
     */
    val skuInfo: SkuInfo
        get() = mSkuInfo ?: SkuInfo().apply { mSkuInfo = this }
    var launchIntent: Intent? = null
    var authorizationClient: AuthorizationClient? = null

    var selectedLifeEventsPositions: ArrayList<Int>? = null

    var por: String = ""

    val caasConfigurationsLoadedStatus: CaasConfiguration.Status get() = caasConfiguration.status

    private var mSkuInfo: SkuInfo? = null

    /**
     * holds any key/value pairs to be sent with the "PreLaunch" calls from Mobile SDK
     */
    private var mPreLaunchBeaconData: MutableList<Bundle>? = null

    private var pyScreenSelectedItemIndex: Int = -1


    fun getDeviceId(): String {
        return deviceIdManager.deviceId
    }

    /**
     * Returns the backing list itself, not a copy. It is null until the first addPreLaunchBeacon
     * call and again after clear.
     */
    val preLaunchBeacon: List<Bundle>?
        get() = mPreLaunchBeaconData

    fun fetchCaasConfiguration(completionHandler: CaasConfiguration.CompletionHandler?) {
        caasConfiguration.getCaasConfiguration(completionHandler)
    }

    /**
     * Switches to the IO dispatcher, so the caller suspends until deviceIdManager.init finishes,
     * then gets its result.
     */
    suspend fun initDeviceId() = withContext(Dispatchers.IO) { deviceIdManager.init() }

    fun initAnalyticsUtil(deviceId: String?) {
        analyticsUtil.init(deviceId)
    }

    /**
     * Returns whether configuration loaded and stores the same flag through setIsLoaded. Each
     * attempt first records a start event.
     */
    fun initializeFromCaasConfig(): Boolean {
        try {
            eventRecordLogger.addEventRecord(
                StartUpEventType.LOAD_CONFIGURATIONS,
                StartUpEventType.BOOTSTRAP_START,
                "configSource=CaaS"
            )

            val currentConfigSnapshot = caasConfiguration.initializeWithCaaS()
            val config = ("configSource=CaaS, status=$currentConfigSnapshot")
            setIsLoaded(currentConfigSnapshot)
            // The success event is recorded whenever initializeWithCaaS returns, even when it
            // returns false, for example "configSource=CaaS, status=false".
            eventRecordLogger.addEventRecord(
                StartUpEventType.LOAD_CONFIGURATIONS_SUCCESS,
                StartUpEventType.BOOTSTRAP_START,
                config
            )
            return currentConfigSnapshot
        } catch (e: NullPointerException) {
            Logger.e(Logger.Type.ALL, TAG, "Error initialize config NPE", e)
            eventRecordLogger.addEventRecord(
                StartUpEventType.INITIALIZE_WITH_CAAS_CONFIG_FAILED_NULL,
                StartUpEventType.BOOTSTRAP_START,
                e.message
            )
        } catch (e: IllegalStateException) {
            Logger.e(Logger.Type.ALL, TAG, "Error initialize config IllegalStateException", e)
            eventRecordLogger.addEventRecord(
                StartUpEventType.INITIALIZE_WITH_CAAS_CONFIG_FAILED_ILLEGAL,
                StartUpEventType.BOOTSTRAP_START,
                e.message
            )
        } catch (e: JsonSyntaxException) {
            Logger.e(Logger.Type.ALL, TAG, "Error initialize config JsonSyntaxException", e)
            eventRecordLogger.addEventRecord(
                StartUpEventType.INITIALIZE_WITH_CAAS_CONFIG_FAILED_JSON_SYNTAX,
                StartUpEventType.BOOTSTRAP_START,
                e.message
            )
        } catch (e: ConfigurationException) {
            Logger.e(Logger.Type.ALL, TAG, "Error initialize config ConfigurationException", e)
            eventRecordLogger.addEventRecord(
                StartUpEventType.INITIALIZE_WITH_CAAS_CONFIG_FAILED_CONFIG_EXCEPTION,
                StartUpEventType.BOOTSTRAP_START,
                e.message
            )
        }
        // Reached only after one of the four caught exceptions. Any other exception propagates
        // without updating the loaded flag.
        setIsLoaded(false)
        return false
    }

    fun addPreLaunchBeacon(data: Bundle) {
        if (null == mPreLaunchBeaconData) {
            mPreLaunchBeaconData = ArrayList()
        }
        mPreLaunchBeaconData?.add(data)
    }

    /**
     * Removes the first stored bundle equal to key. Nothing changes when the list was never
     * created or has no match.
     */
    fun clearPreLaunchBeacon(key: Any?) {
        if (null != mPreLaunchBeaconData) {
            mPreLaunchBeaconData!!.remove(key)
        }
    }

    /**
     * Resets only the selection index, the life event positions and the beacons. skuInfo,
     * authModel, launchIntent, authorizationClient and por keep their values.
     */
    fun clear() {
        pyScreenSelectedItemIndex = -1
        selectedLifeEventsPositions = null
        mPreLaunchBeaconData = null
    }
}
