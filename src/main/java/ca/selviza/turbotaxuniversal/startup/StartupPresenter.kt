/*
 * Coordinates app startup by running the configuration fetch and the device id setup in parallel
 * when the view attaches, while the view plays an animation. Three flags record each prerequisite,
 * and delayedLaunchStartup launches the startup activity only when all three are set, so whichever
 * finishes last triggers the launch. The configuration callback retries failed fetches up to the
 * limit, then checks the minimum OS and app versions and reports failures to the view as error
 * dialog ids. The view reference is nullable, so calls made after detach are dropped.
 */
package ca.selviza.turbotaxuniversal.startup

import android.os.Build
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel
import ca.selviza.turbotaxuniversal.appshell.model.CaasConfiguration
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment
import ca.selviza.turbotaxuniversal.logging.AppMonitorAndCrashLogger
import ca.selviza.turbotaxuniversal.logging.EventRecordLogger
import ca.selviza.turbotaxuniversal.utils.CoroutineManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartupPresenter(
    private val turboTaxUniversalApp: TurboTaxUniversalApp,
    private val eventRecordLogger: EventRecordLogger,
    internal val appDataModel: AppDataModel,
    private val sharedPreferencesHelper: SharedPreferencesHelper,
    private val coroutineManager: CoroutineManager
) :
    StartupContract.Presenter,
    CaasConfiguration.CompletionHandler {

    /**
     * Set only when a fetch succeeds and both version checks pass; a failed fetch leaves it false
     * until a later success.
     */
    private var caasFetched = false
    /**
     * Counts callbacks of any status and is incremented before the retry check; with a limit of 3,
     * failures one and two retry and the third shows the error.
     */
    private var caasFetchTry = 0
    private var animationCompleted = false
    private var deviceIdFetched = false
    /**
     * Null before attach and after detach, which is why every view call uses the safe-call
     * operator.
     */
    private var view: StartupContract.View? = null

    override fun onCancel(dialogId: Int) {
    }

    override fun onNegativeButtonClick(dialogId: Int) {
    }

    /**
     * Only the configuration-unavailable dialog acts on its positive button, by exiting the app;
     * other ids are ignored.
     */
    override fun onPositiveButtonClick(dialogId: Int) {
        when (dialogId) {
            TTUDialogFragment.CONFIG_SERVICE_UNAVAILABLE -> view?.exitApp()
        }
    }

    override fun attachToView(view: StartupContract.View) {
        this.view = view
        coroutineManager.ioScope.launch {
            // coroutineScope suspends until both child launches finish, so the main-thread launch
            // check below runs only after fetchDeviceId has set its flag.
            coroutineScope {
                launch {
                    appDataModel.fetchCaasConfiguration(this@StartupPresenter)
                }
                launch {
                    fetchDeviceId()
                }
            }
            withContext(Dispatchers.Main) {
                delayedLaunchStartup()
            }
        }
    }

    override fun detachFromView() {
        // Pending work is cancelled before the view is dropped; any later callback finds a null
        // view, so its view calls do nothing.
        coroutineManager.cancel()
        view = null
    }

    override fun onCaasConfigurationFetchStatusChange(status: CaasConfiguration.Status) {
        var shouldFailDueToDataFetchErrors = false
        caasFetchTry++
        if (status == CaasConfiguration.Status.SUCCESSFUL) {
            // Initialize CaasConfig fields into corresponding models
            appDataModel.initializeFromCaasConfig()
        } else {
            // The retry reuses this presenter as the handler, so each new result comes back
            // through this method and raises the counter again.
            if (caasFetchTry < CAAS_RETRY_LIMIT) {
                coroutineManager.ioScope.launch {
                    appDataModel.fetchCaasConfiguration(this@StartupPresenter)
                }
            } else {
                view?.onError(TTUDialogFragment.CONFIG_SERVICE_UNAVAILABLE)
            }
            shouldFailDueToDataFetchErrors = true
        }

        if (!shouldFailDueToDataFetchErrors) {
            // Check whether the OS version is below the minimum supported one
            val ttuUnsupportedOSConfiguration = Configuration.getTTUUnsupportedOSConfiguration()

            // An unparsable value falls back to the current SDK level, which makes the comparison
            // below false, so the check passes.
            val unsupportedOSApiVersion = try {
                ttuUnsupportedOSConfiguration.minVersion.toInt()
            } catch (e: Exception) {
                Build.VERSION.SDK_INT
            }

            if (Build.VERSION.SDK_INT < unsupportedOSApiVersion) {
                view?.onError(1004)
                shouldFailDueToDataFetchErrors = true
            }
        }

        if (!shouldFailDueToDataFetchErrors) {
            // Check whether this app version (30102) is below the minimum required one
            val ttuMinVersionConfiguration = Configuration.getTTUMinVersionConfiguration()

            // If parsing fails, the fallback equals the literal compared below, so 30102 < 30102
            // is false and startup continues.
            val minVersion = try {
                ttuMinVersionConfiguration.minVersion.toInt()
            } catch (e: Exception) {
                30102
            }

            if (30102 < minVersion) {
                view?.onError(1005)
                shouldFailDueToDataFetchErrors = true
            }
        }

        // Reached only when the fetch succeeded and neither version check failed.
        if (!shouldFailDueToDataFetchErrors) {
            caasFetched = true
            delayedLaunchStartup()
        }
    }

    /**
     * Called when the startup animation completes
     */
    override fun notifyAnimationComplete() {
        // This if-block is required to make sure launchStartupActivity
        // is only called once
        if (!animationCompleted) {
            animationCompleted = true
            delayedLaunchStartup()
        }
    }

    /**
     * Fetch deviceId
     */
    internal suspend fun fetchDeviceId() {
        // Initialize the deviceId
        appDataModel.initDeviceId()
        // Retrieve the deviceId
        val deviceId = appDataModel.getDeviceId()

        // Add event record for device id
        eventRecordLogger.addEventRecord(
            StartupEvents.StartUpEventType.FETCH_DEVICE_ID_SUCCESS,
            StartupEvents.StartUpEventType.FETCH_DEVICE_ID_START,
            "deviceId = $deviceId"
        )

        AppMonitorAndCrashLogger.INSTANCE.sendUserData(DEVICE_ID, deviceId)

        // Initialize AnalyticsUtil with the deviceId
        appDataModel.initAnalyticsUtil(deviceId)
        turboTaxUniversalApp.setDeviceId(deviceId)

        // We set userId in the AnalyticsUtil if it is not null or empty
        appDataModel.authModel?.userId?.let {
            if (it.isNotEmpty()) {
                AnalyticsUtil.setUserId(it)
            }
        }
        // Set last, after the logging and analytics setup above, so the launch gate opens only
        // once that setup has run.
        deviceIdFetched = true
    }

    /**
     * Launch startup activity, but only if caas is fetched, the deviceId
     * is fetched and animation is completed
     */
    internal fun delayedLaunchStartup() {
        // Launches each time it is called while all three flags are true; it is called from the
        // attach job, the configuration callback and the animation callback, so the last
        // prerequisite to finish triggers it.
        if (caasFetched && deviceIdFetched && animationCompleted) {
            // isFirstLaunch is read through the shared preferences helper
            view?.launchStartupActivity(sharedPreferencesHelper.get(SharedPreferencesUtil::getIsFirstLaunch))
        }
    }
}
