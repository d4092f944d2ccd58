/*
 * Supplies the app shell with context about the host app, device, server and user, drawing on
 * AppDataModel, build constants and the app config from ConfigManager. The extra context map is
 * rebuilt on each request and handed back at once through the callback. No realm or widget info is
 * given: the sync getters return null and the async realm getter always reports a MissingDelegate
 * failure. User info falls back to empty strings when the auth model is absent, so the async user
 * getter reports success with that fallback.
 */
package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

import android.os.Build

import ca.selviza.turbotax.mobile.BuildConfig
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.AbstractContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.intuitappshelllib.config.ConfigManager

private const val TTU_ANDROID_NATIVE_LOGGER = "TTU_Android"

class TTUContextDelegate(private val appDataModel: AppDataModel) : AbstractContextDelegate() {

    override fun getAdditionalContextInfo(callback: ICompletionCallback<MutableMap<String, Any>>?) {

        // A new map on every call, so values such as network type match the moment of the request.
        val additionalContext = mutableMapOf<String, Any>()

        additionalContext["NativeLogger"] = TTU_ANDROID_NATIVE_LOGGER
        additionalContext["deviceId"] = appDataModel.getDeviceId()
        additionalContext["AndroidTtuAppVersion"] = BuildConfig.VERSION_NAME
        // Manufacturer and model are joined with an underscore, e.g. "Google" and "Pixel 7" give
        // "Google_Pixel 7".
        additionalContext["Device"] = "${android.os.Build.MANUFACTURER}_${Build.MODEL}"
        additionalContext["osVersion"] = android.os.Build.VERSION.RELEASE
        // The emulator flag is sent as the string "true" or "false", not as a Boolean.
        additionalContext["emu"] = TTUGeneralUtil.isEmulator().toString()
        additionalContext["Network"] = TTUGeneralUtil.networkType(TurboTaxUniversalApp.getInstance())

        // With a null callback the map is built but delivered nowhere.
        callback?.onSuccess(additionalContext)
    }

    override fun getHostAppInfo(): IContextDelegate.HostAppInfo {

        val appConfig = ConfigManager.getInstance().getAppConfig()

        // Arguments are positional; the last three are fixed literals rather than config values.
        return IContextDelegate.HostAppInfo(
            appConfig.appName,
            appConfig.appVersion,
            appConfig.appID,
            appConfig.appToken,
            appConfig.locale,
            "release",
            "",
            ""
        )
    }

    override fun getRealmInfo(): IContextDelegate.RealmInfo? {

        return null
    }

    override fun getRealmInfoAsync(callback: ICompletionCallback<IContextDelegate.RealmInfo>) {

        callback.onFailure(
            AppShellError(
                "com.intuit.IntuitShell.shell",
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.value,
                "DefaultContextDelegate used because no IContextDelegate delegate provided by application."
            )
        )
    }

    override fun getServerInfo(): IContextDelegate.ServerInfo {

        val appConfig = ConfigManager.getInstance().getAppConfig()
        // Uses the environment type's enum name, or an empty string when the config has no
        // environment type.
        return IContextDelegate.ServerInfo(appConfig.environmentType?.name ?: "")
    }

    override fun getUserInfo(): IContextDelegate.UserInfo {

        val authModel = appDataModel.authModel
        // A missing auth model or missing fields become empty strings, so a UserInfo is always
        // returned.
        return IContextDelegate.UserInfo(authModel?.getUserId() ?: "", authModel?.getEmailAddress() ?: "")
    }

    override fun getUserInfoAsync(callback: ICompletionCallback<Any>) {

        val userInfo = getUserInfo() ?: kotlin.run {
            callback.onFailure(
                AppShellError(
                    "Intuit.filing.turbotaxcanadaandroid",
                    AppShellErrorCodes.AppShellErrorCode.NetworkRequestError.value,
                    "Error fetching user info"
                )
            )
            return
        }

        callback.onSuccess(userInfo as Any)
    }

    override fun getWidgetInfo(): IContextDelegate.WidgetInfo? {

        return null
    }
}
