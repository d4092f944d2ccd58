/*
 * Wraps the BaseMetricUtils performance timers behind the SHELL_INTERNAL_TIMING feature flag. With
 * the flag off, every public function returns at once, and the name helpers return an empty map.
 * Timers are keyed by event name. When a timer ends, its info map gets a NetworkType label taken
 * from the ConfigManager app context, and then it is published to the chosen providers. The name
 * helpers turn web and hydration configs into small label maps.
 */
package com.intuit.intuitappshelllib

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.intuitappshelllib.Enum.Feature
import com.intuit.intuitappshelllib.WebApp.IWebConfig
import com.intuit.intuitappshelllib.WebApp.WebAppConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.hydration.HydrationConfig
import com.intuit.intuitappshelllib.hydration.WebSessionConfig
import com.intuit.intuitappshelllib.hydration.WebShellConfig
import java.util.concurrent.ConcurrentHashMap

object MetricUtils {
    /**
     * These are raw subtype numbers that getNetworkClass matches next to the TelephonyManager
     * constants: 19 is reported as 4G and 20 as 5G.
     */
    private const val NETWORK_TYPE_4G = 19
    private const val NETWORK_TYPE_5G = 20

    /**
     * Holds the map that BaseMetricUtils.startTimerHashMap returned when this object was
     * initialized. It is read once, not on every access.
     */
    internal val startTimerHashMap: ConcurrentHashMap<String, Long> = BaseMetricUtils.startTimerHashMap

    fun startPerformanceTimer(eventName: String) {
        // With the flag off, no start time is stored for this event.
        if (!isShellInternalTimingEnabled()) {
            return
        }
        BaseMetricUtils.startPerformanceTimer(eventName)
    }

    @JvmOverloads
    fun endPerformanceTimerWithPublishAndLog(eventName: String, info: MutableMap<String, String>? = mutableMapOf<String, String>(), sandbox: ISandbox? = AppShell.getInstance().mobileSandbox) {
        if (!isShellInternalTimingEnabled()) {
            return
        }
        // Works like endPerformanceTimer, but publishes to both the performance and logging
        // providers instead of logging only.
        endPerformanceTimer(eventName, info, sandbox, listOf(
                BaseMetricUtils.Provider.PERFORMANCE,
                BaseMetricUtils.Provider.LOGGING)
        )
    }

    @JvmOverloads
    fun endPerformanceTimer(eventName: String, info: MutableMap<String, String>? = mutableMapOf<String, String>(), sandbox: ISandbox? = AppShell.getInstance().mobileSandbox, providers: List<BaseMetricUtils.Provider> = listOf(BaseMetricUtils.Provider.LOGGING)) {
        if (!isShellInternalTimingEnabled()) {
            return
        }

        // A null info map is replaced by a new empty one. A non-null map is changed in place, so
        // the caller's map gains the NetworkType key.
        val endTimerInfo = if (info != null) info else mutableMapOf<String, String>();
        // The network label reflects the connection when the timer ends, not when it started.
        endTimerInfo.put("NetworkType", getNetworkType(ConfigManager.getInstance().appContext));
        // This handles a null sandbox passed explicitly, which the default argument alone does not
        // cover.
        val mobileSandbox = sandbox ?: AppShell.getInstance().mobileSandbox
        BaseMetricUtils.endPerformanceTimer(eventName, endTimerInfo, mobileSandbox, providers)
    }

    fun getWebConfigAndHydrationNames(webSessionConfig: WebSessionConfig?): MutableMap<String, String?> {
        if (!isShellInternalTimingEnabled()) {
            return HashMap()
        }
        // A null session config yields an empty map. Otherwise the call goes to the two-argument
        // overload with the session's web and hydration configs.
        return if (webSessionConfig != null) {
            getWebConfigAndHydrationNames(webSessionConfig.webConfig, webSessionConfig.hydrationConfig)
        } else {
            HashMap()
        }
    }

    fun getWebConfigAndHydrationNames(
            webConfig: IWebConfig?,
            hydrationConfig: HydrationConfig?
    ): MutableMap<String, String?> {
        // Keys are added only for non-null inputs. For example, a WebShellConfig with a hydration
        // config whose strategy is null gives a map holding only the WebShell key.
        val map = HashMap<String, String?>()
        if (!isShellInternalTimingEnabled()) {
            return map
        }
        if (webConfig != null) {
            // A web config of any other type still adds the WebShell key, but with a null value.
            val webConfigName = when (webConfig) {
                is WebShellConfig -> webConfig.webShellType.name
                is WebAppConfig -> webConfig.webAppName
                else -> null
            }
            map["WebShell"] = webConfigName
        }
        if (hydrationConfig != null) {
            // A null hydrationStrategy leaves the Hydration key out entirely, unlike the web case.
            hydrationConfig.hydrationStrategy?.let { map["Hydration"] = it.name }
        }
        return map
    }

    private fun isShellInternalTimingEnabled(): Boolean {
        // The flag is read on every call, so a change to it applies from the next call on.
        return AppShell.getFeatureFlag().isEnabled(Feature.SHELL_INTERNAL_TIMING)
    }

    private fun getNetworkType(context: Context?): String {
        // A null context yields Unknown without querying any system service.
        context ?: return "Unknown"

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // A network that is present but not connected reports NotConnected, the same as having no
        // network.
        return if (activeNetwork != null && activeNetwork.isConnected) {
            getNetworkClass(activeNetwork.type, activeNetwork.subtype)
        } else {
            "NotConnected"
        }
    }

    // Maps a connectivity type and mobile subtype to a network generation label
    internal fun getNetworkClass(networkType: Int, subtype: Int): String {
        // Wi-Fi returns Wifi whatever the subtype; the subtype is checked only for mobile
        // connections.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return "Wifi"
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            when (subtype) {
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_GSM
                -> return "2G"

                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                TelephonyManager.NETWORK_TYPE_HSPAP
                -> return "3G"

                // IWLAN is counted as 4G here, alongside LTE.
                NETWORK_TYPE_4G,
                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_IWLAN
                -> return "4G"

                NETWORK_TYPE_5G -> return "5G"
            }
        }
        // Reached for connection types other than Wi-Fi and mobile, and for mobile subtypes not
        // listed above.
        return "Unknown"
    }
}
