/*
 * Wraps one shared static PushClient so the rest of the app can set up push, register the device
 * or signed-in user into groups, send user properties, report opened notifications and replay
 * beacons queued before launch. initPushNotificationSDK must run first, because every other call
 * checks pushClient for null and skips its SDK work while it is null. registerUser compares the
 * incoming id with the persisted id to decide whether to register. processRegisterRequest's
 * success callback stores the id it registered, which is what the next registerUser call compares
 * against. Outcomes go to startup event records or to Logger.
 */
package ca.selviza.turbotaxuniversal.appshell.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ca.selviza.turbotax.mobile.TTUGcmListenerService;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel;
import ca.selviza.turbotaxuniversal.di.KoinHelper;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.startup.beacons.GCMNotificationBeacon;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.png.sdk.PushClient;
import com.intuit.mobile.png.sdk.callback.PushCallback;
import com.intuit.mobile.png.sdk.cbo.PushEnvironment;
import com.intuit.mobile.png.sdk.cbo.PushInstallation;
import com.intuit.mobile.png.sdk.cbo.PushRegister;
import com.intuit.mobile.png.sdk.cbo.PushRemoveUsersFromGroup;
import com.intuit.mobile.png.sdk.cbo.internal.PushClientError;
import com.intuit.mobile.png.sdk.exception.PNGClientException;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PushnotificationManager
{
    /**
     * Stays null until initPushNotificationSDK obtains an instance; if getInstance throws, it
     * keeps whatever value it had before.
     */
    private static PushClient     pushClient                = null;
    /**
     * Property names meant for the setPushProperties overloads; every key carries the same "_2"
     * suffix.
     */
    public  static String         PUSH_PROP_FIRST_NAME      = "first_name_2";
    public  static String         PUSH_PROP_TAX_YEAR        = "tax_year_2";
    public  static String         PUSH_PROP_HAVE_JOB        = "have_job_2";
    public  static String         PUSH_PROP_LIFE_CHANGE     = "life_change_2";
    public  static String         PUSH_PROP_OWN_BUSINESS    = "own_business_2";
    public  static String         PUSH_PROP_SELF_EMPLOYED   = "self_employed_2";
    public  static String         PUSH_PROP_AUTH            = "auth_2";
    public  static String         PUSH_PROP_APP_LAUNCH      = "app_launch_2";
    public  static String         PUSH_PROP_WANT_CPA        = "want_cpa_2";
    public  static String         PUSH_PROP_START_SKU       = "start_sku_2";
    public  static String         PUSH_PROP_COMPLETED_SKU   = "completed_sku_2";
    public  static String         PUSH_PROP_TALK_TO_SPECIALIST = "talk_to_specialist_2";
    public  static String         PUSH_PROP_VIEW_SKU_SELECTOR = "view_sku_selector_2";
    public  static String         LOG_TAG                    = "PushNotification";


    /**
     * Runs in two guarded stages: get the client, then configure and start it. A failure in the
     * first stage is recorded as a startup event, while a failure in initPush is only logged.
     */
    public static void initPushNotificationSDK(Context context)
    {
        // Every addEventRecord call in this class passes the new event first and a related earlier
        // event second; here that is the wait for bootstrap.
        TurboTaxUniversalApp.getInstance().addEventRecord(
                StartupEvents.StartUpEventType.INIT_PUSH_NOTIFICATION_SDK_STARTED,
                StartupEvents.StartUpEventType.ENTER_WAITING_FOR_BOOTSTRAP_TO_COMPLETE);

        try
        {
            // Init PNG SDK
            pushClient = PushClient.getInstance(context.getApplicationContext());
        }
        catch(PNGClientException e)
        {
            TurboTaxUniversalApp.getInstance().addEventRecord(
                    StartupEvents.StartUpEventType.INIT_PUSH_NOTIFICATION_SDK_EXCEPTIONED,
                    StartupEvents.StartUpEventType.INIT_PUSH_NOTIFICATION_SDK_STARTED,
                    e.getMessage());
        }

        // Without an instance there is nothing to configure, so initPush is never attempted.
        if(pushClient != null)
        {
            PushInstallation pushInstallation = new PushInstallation();

            // For example, a non-production build selects the E2E environment, while the gateway
            // URL override is applied in every build.
            pushInstallation.setEnvironment(TTUGeneralUtil.isProd() ? PushEnvironment.PRODUCTION: PushEnvironment.E2E);
            pushInstallation.setEnableLogging(true);
            pushInstallation.setOverrideURL(Configuration.getPushGatewayUrl());

            try
            {
                // If this throws, pushClient stays assigned, so later calls still reach a client
                // whose initialization failed.
                pushClient.initPush(pushInstallation);
            }
            catch(PNGClientException e)
            {
                Logger.e(Logger.Type.ALL, LOG_TAG, "PNGClientException", e);
            }
        }
    }

    /**
     * Example for a user with no id: no persisted id gives a device-id registration into
     * UnregisteredUsers. Example for a signed-in user: if the persisted id equals the device id
     * "d1" and userId is "u1", d1 is first removed from UnregisteredUsers, then u1 is registered
     * into RegisteredUsers and NotFiledUsers. startupEventType only becomes the related event of
     * the first record.
     */
    public static void registerUser(final String userId, final Context ctx, final StartupEvents.StartUpEventType startupEventType)
    {
        AppDataModel appDataModel = KoinHelper.INSTANCE.getAppDataModel();
        TurboTaxUniversalApp.getInstance().addEventRecord(
                StartupEvents.StartUpEventType.PUSH_REGISTRATION_STARTED,
                startupEventType);

        // StringUtils.isEmpty treats both null and "" as no user.
        boolean unRegisteredUser = StringUtils.isEmpty(userId);

        // Handle UnregisteredUsers group
        String persistedUserId = SharedPreferencesUtil.getPersistedUserId(ctx);

        if(unRegisteredUser)
        {
            // After a device-id registration succeeds, the device id becomes the persisted id, so
            // later launches without a user take the skip branch unless the force flag is set.
            if (persistedUserId == null || persistedUserId.length() == 0 || SharedPreferencesUtil.isForcePushForUnregisteredUsers(ctx))
            {
                processRegisterRequest(ctx, appDataModel.getDeviceId(), new String[]{"UnregisteredUsers"});

                // Cleared as soon as the request is issued, whatever the asynchronous callback
                // later reports.
                SharedPreferencesUtil.disableForcePushForUnregisteredUsers(ctx);
            }
            else
            {
                TurboTaxUniversalApp.getInstance().addEventRecord(
                        StartupEvents.StartUpEventType.PUSH_REGISTRATION_SKIPPED_FOR_NEW_USER,
                        StartupEvents.StartUpEventType.PUSH_REGISTRATION_STARTED);
            }

        }
        else
        {
            // The same user with no force flag falls through silently, with no request and no
            // event record.
            if (persistedUserId == null || !persistedUserId.equals(userId) || SharedPreferencesUtil.isForcePush(ctx))
            {
                // Previously registered by device id: remove it from the UnregisteredUsers group first
                if (persistedUserId != null && persistedUserId.equals(appDataModel.getDeviceId()))
                {
                    TurboTaxUniversalApp.getInstance().addEventRecord(
                            StartupEvents.StartUpEventType.PUSH_UNREGISTER_PERSISTED_USER,
                            StartupEvents.StartUpEventType.PUSH_REGISTRATION_STARTED);

                    PushRemoveUsersFromGroup pushRemoveUsersFromGroup = new PushRemoveUsersFromGroup();
                    pushRemoveUsersFromGroup.addUser(persistedUserId);
                    pushRemoveUsersFromGroup.setDestinationGroup("UnregisteredUsers");

                    // With no client the removal is skipped, but the registration below still runs
                    // its own null check.
                    if (pushClient != null)
                    {
                        // The removal is issued and the registration follows immediately, without
                        // waiting for this callback.
                        pushClient.removeUserFromGroup(pushRemoveUsersFromGroup, new PushCallback() {
                            @Override
                            public void onSuccess(Map<String, String> map)
                            {
                                TurboTaxUniversalApp.getInstance().addEventRecord(
                                        StartupEvents.StartUpEventType.PUSH_UNREGISTER_PERSISTED_USER_SUCCESSFUL,
                                        StartupEvents.StartUpEventType.PUSH_UNREGISTER_PERSISTED_USER);
                            }

                            @Override
                            public void onFailure(PushClientError pushClientError, int errorCode)
                            {
                                // A null error object produces no failure record; statusMessage is
                                // built but only the event types are recorded.
                                if (pushClientError != null)
                                {

                                    String statusMessage = String.format("Received error from PNG.\nError code= %s, description= %s, category= %s, pngStatusCode= %s",
                                            pushClientError.getCode(),
                                            pushClientError.getDescription(),
                                            pushClientError.getCategory(),
                                            errorCode);

                                    TurboTaxUniversalApp.getInstance().addEventRecord(
                                            StartupEvents.StartUpEventType.PUSH_UNREGISTER_PERSISTED_USER_FAILED,
                                            StartupEvents.StartUpEventType.PUSH_UNREGISTER_PERSISTED_USER);
                                }
                            }
                        });
                    }
                }

                // Signed-in users are placed in two groups at once.
                processRegisterRequest(ctx, userId, new String[]{"RegisteredUsers", "NotFiledUsers"});

                // Like the unregistered path, the force flag is cleared before the outcome is
                // known.
                SharedPreferencesUtil.disableForcePush(ctx);
            }
        }
    }

    /**
     * Builds one PushRegister carrying a bearer token and every listed group. On success it
     * records the gateway status and persists userId, which registerUser reads on its next call.
     * Failures record the error details, and nothing is persisted.
     */
    private static void processRegisterRequest(Context ctx, final String userId, String[] groups)
    {
        PushRegister pushRegister = new PushRegister();

        //Add the bearer token to authenticate the request
        pushRegister.setBearerToken(TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient().getSecureData().getAccessToken());

        // Groups are added in array order; an empty array sends a registration with no groups.
        for(String groupName : groups)
        {
            pushRegister.addGroup(groupName);
        }

        //Register the Intuit user with PNG
        if (pushClient != null)
        {
            pushClient.registerPush(pushRegister, new PushCallback() {
                @Override
                public void onSuccess(Map<String, String> map)
                {
                    // The success event is recorded only when a result map arrives; persisting
                    // below does not depend on it.
                    if (map != null)
                    {
                        String statusMessage = map.get("pushClientStatus");

                        TurboTaxUniversalApp.getInstance().addEventRecord(
                                StartupEvents.StartUpEventType.PUSH_REGISTRATION_SUCCESSFUL,
                                StartupEvents.StartUpEventType.PUSH_REGISTRATION_STARTED,
                                " Status=" + statusMessage);
                    }

                    // Only a non-empty id is stored, so an empty id leaves the earlier persisted
                    // value in place.
                    if (!userId.isEmpty())
                        SharedPreferencesUtil.setPersistedUserId(ctx, userId);
                }

                @Override
                public void onFailure(PushClientError pushClientError, int errorCode)
                {
                    if (pushClientError != null)
                    {
                        String statusMessage = String.format("Received error from PNG.\nError code= %s, description= %s, category= %s, pngStatusCode= %s",
                                pushClientError.getCode(),
                                pushClientError.getDescription(),
                                pushClientError.getCategory(),
                                errorCode);

                        TurboTaxUniversalApp.getInstance().addEventRecord(
                                StartupEvents.StartUpEventType.PUSH_REGISTRATION_FAILED,
                                StartupEvents.StartUpEventType.PUSH_REGISTRATION_STARTED,
                                statusMessage);
                    }
                }
            });
        }
    }

    /**
     * Returns null until initialization has produced a client.
     */
    public static PushClient getPushClient()
    {
        return pushClient;
    }

    /**
     * String values use the SDK's two-argument setter. The Boolean, Integer and Date overloads
     * pass null as the third argument. Every overload is a no-op without a client, and the values
     * go to the server through sendPushProperties.
     */
    public static void setPushProperties(String name, String value)
    {
        if(pushClient != null)
        {
            pushClient.setPushProperty(name, value);
        }
    }

    public static void setPushProperties(String name, Boolean value)
    {
        if(pushClient != null)
        {
            pushClient.setPushProperty(name, value, null);
        }
    }

    public static void setPushProperties(String name, Integer value)
    {
        if(pushClient != null)
        {
            pushClient.setPushProperty(name, value, null);
        }
    }

    public static void setPushProperties(String name, Date value)
    {
        if(pushClient != null)
        {
            pushClient.setPushProperty(name, value, null);
        }
    }

    /**
     * Sends whatever properties have been set on the client. On success the client's properties
     * are cleared so the next batch starts empty. On failure they are only logged and not cleared.
     */
    public static void sendPushProperties()
    {
        if (pushClient != null) {
            pushClient.sendPushProperties(new PushCallback() {
                @Override
                public void onSuccess(Map<String, String> map)
                {
                    if (map != null)
                    {
                        String statusMessage = map.get("pushClientStatus");

                        Logger.d(Logger.Type.CONSOLE, LOG_TAG, "Push property sent successfully:" + statusMessage);
                    }
                    // Clearing happens even when the success map is null.
                    pushClient.clearPushProperties();
                }

                @Override
                public void onFailure(PushClientError pushClientError, int errorCode) {
                    if (pushClientError != null) {
                        String statusMessage = String.format("Received error from PNG.\nError code= %s, description= %s, category= %s, pngStatusCode= %s",
                                pushClientError.getCode(),
                                pushClientError.getDescription(),
                                pushClientError.getCategory(),
                                errorCode);

                        // Failures go to the console log and also, at info level, to the server
                        // log.
                        Logger.d(Logger.Type.CONSOLE, LOG_TAG, "Push property sent failed: "+ statusMessage);
                        Logger.i(Logger.Type.SERVER, LOG_TAG, "Push property sent failed " + statusMessage);

                    }
                }
            });
        }
    }

    /**
     * Passes the opened notification's extras to the client; both outcomes are only logged, with
     * nothing recorded or persisted.
     */
    public static void pushOpened(Bundle extras)
    {

        if (pushClient != null)
        {
            pushClient.pushOpened(extras, new PushCallback()
            {
                @Override
                public void onSuccess(Map<String, String> map)
                {
                    if (map != null)
                    {
                        String statusMessage = map.get("pushClientStatus");

                        Logger.d(Logger.Type.CONSOLE, LOG_TAG, "Push opended successful status:" + statusMessage);
                    }
                }

                @Override
                public void onFailure(PushClientError pushClientError, int errorCode)
                {
                    if (pushClientError != null)
                    {
                        String statusMessage = String.format("Received error from PNG.\nError code= %s, description= %s, category= %s, pngStatusCode= %s",
                                pushClientError.getCode(),
                                pushClientError.getDescription(),
                                pushClientError.getCategory(),
                                errorCode);

                        Logger.d(Logger.Type.CONSOLE, LOG_TAG, "Push opened failed: "+ statusMessage);
                        Logger.i(Logger.Type.SERVER, LOG_TAG, "Push notification open failed " + statusMessage);

                    }
                }
            });
        }
    }

    /**
     * Replays notification beacons queued in the app data model while the app was not running.
     * Delivered and opened bundles each fire their beacon with the push, recipe and test ids;
     * opened bundles also carry the campaign fields. Each sent entry is then cleared in the model
     * and removed from the list.
     */
    private static void sendPreLaunchBeaconIfAny()
    {
        AppDataModel appDataModel = KoinHelper.INSTANCE.getAppDataModel();
        List<Bundle> preLaunchBeaconList = appDataModel.getPreLaunchBeacon();
        if(preLaunchBeaconList != null && !preLaunchBeaconList.isEmpty())
        {
            // App is in closed state, enable tracking before sending beacon
            if(!TurboTaxUniversalApp.getInstance().isAppInActiveState())
            {
                DataCapture.enableTracking();
            }

            // An explicit Iterator is needed so entries can be removed while looping without a
            // ConcurrentModificationException.
            Iterator<Bundle> preLaunchBeaconIter = preLaunchBeaconList.iterator();
            while(preLaunchBeaconIter.hasNext())
            {
                Bundle preLaunchBeaconBundle = preLaunchBeaconIter.next();

                String beaconType = preLaunchBeaconBundle.getString("STARTUP_PRELAUNCH_BEACON_TYPE");
                // Bundles without a type, or with any other type, are left in the list untouched.
                if (TextUtils.isEmpty(beaconType))
                    continue;

                if (TextUtils.equals(beaconType, GCMNotificationBeacon.GCM_NOTIFICATION_BEACON_DELIVERED))
                {
                    GCMNotificationBeacon gcmNotificationBeacon = new GCMNotificationBeacon();
                    gcmNotificationBeacon.beaconPushNotificationDelivered(
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_PUSH_ID),
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_RECIPE_ID),
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_TEST_ID));
                    // The model entry is cleared by beacon type, and the iterator also drops this
                    // bundle from the list returned by getPreLaunchBeacon.
                    appDataModel.clearPreLaunchBeacon(GCMNotificationBeacon.GCM_NOTIFICATION_BEACON_DELIVERED);
                    preLaunchBeaconIter.remove();
                }
                else if (TextUtils.equals(beaconType, GCMNotificationBeacon.GCM_NOTIFICATION_BEACON_OPENED))
                {
                    GCMNotificationBeacon gcmNotificationBeacon = new GCMNotificationBeacon();
                    gcmNotificationBeacon.beaconPushNotificationOpened(
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_PUSH_ID),
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_RECIPE_ID),
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_TEST_ID),
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_CAMPAIGN_ID),
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_CAMPAIGN_NAME),
                            preLaunchBeaconBundle.getString(TTUGcmListenerService.INTENT_EXTRA_PNG_CAMPAIGN_APP_ID));
                    appDataModel.clearPreLaunchBeacon(GCMNotificationBeacon.GCM_NOTIFICATION_BEACON_OPENED);
                    preLaunchBeaconIter.remove();
                }
            }

            // If prevously the app was in closed state, disable tracking
            if(!TurboTaxUniversalApp.getInstance().isAppInActiveState())
            {
                DataCapture.disableTracking();
            }
        }
    }
}
