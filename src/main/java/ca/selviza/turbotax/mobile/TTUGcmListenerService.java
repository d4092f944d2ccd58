/*
 * Turns incoming Firebase pushes into a local notification and reports their delivery.
 * onMessageReceived reads the message id and the recipeID, testID and campaign keys from the data
 * map, each defaulting to an empty string. Only when the message has a notification body does it
 * post a notification that opens PushNotificationActivity with those values as extras. It then
 * calls PushClient.getInstance and records a delivered beacon, either at once through
 * GCMNotificationBeacon when AnalyticsUtil reports analytics initialised, or by passing a Bundle
 * of the same values to addPreLaunchBeacon. initChannels runs first so the channel exists on
 * Android O and later.
 */
package ca.selviza.turbotax.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.TextUtilsKt;
import ca.selviza.turbotaxuniversal.di.KoinHelper;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.activity.PushNotificationActivity;
import ca.selviza.turbotaxuniversal.startup.beacons.GCMNotificationBeacon;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.png.sdk.PushClient;
import com.intuit.mobile.png.sdk.exception.PNGClientException;

import java.util.Map;

public class TTUGcmListenerService extends FirebaseMessagingService {

    public static final String INTENT_EXTRA_LAUNCH_FROM_PNG = "LAUNCH_FROM_PNG";
    public static final String INTENT_EXTRA_PNG_PUSH_ID = "PNG_PUSH_ID";
    public static final String INTENT_EXTRA_PNG_RECIPE_ID = "PNG_RECIPE_ID";
    public static final String INTENT_EXTRA_PNG_TEST_ID = "PNG_TEST_ID";
    public static final String INTENT_EXTRA_PNG_CAMPAIGN_APP_ID = "PNG_CAMPAIGN_APP_ID";
    public static final String INTENT_EXTRA_PNG_CAMPAIGN_ID = "PNG_CAMPAIGN_ID";
    public static final String INTENT_EXTRA_PNG_CAMPAIGN_NAME = "PNG_CAMPAIGN_NAME";

    /**
     * Keys read from the data map; the INTENT_EXTRA_ constants above are the names under which the
     * same values are passed on in the intent and the beacon bundle.
     */
    public static final String PNG_CAMPAIGN_APP_ID = "campaignAppId";
    public static final String PNG_CAMPAIGN_ID = "campaignId";
    public static final String PNG_CAMPAIGN_NAME = "campaignName";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FCM", "Received onMessage call. Will now display a notification");
        Log.e("FCM", "Detailed data:" + remoteMessage.getData());
        Map<String, String> data = remoteMessage.getData();

        RemoteMessage.Notification notificationDetails = remoteMessage.getNotification();
        data.keySet();
        // data-only messages carry no notification part
        String message = (notificationDetails != null) ? notificationDetails.getBody() : null;

        Log.e("FCM", "Detailed data:" + message);

        // Every id falls back to an empty string, so the extras and the beacon below never carry
        // null for a key that is absent.
        String pushID = (remoteMessage.getMessageId() != null) ? remoteMessage.getMessageId() : "";
        String recipeID = (data.containsKey("recipeID")) ? data.get("recipeID") : "";
        String testID = (data.containsKey("testID")) ? data.get("testID") : "";
        String campaignId = (data.get(PNG_CAMPAIGN_ID) != null) ? data.get(PNG_CAMPAIGN_ID) : "";
        String campaignName = (data.get(PNG_CAMPAIGN_NAME) != null) ? data.get(PNG_CAMPAIGN_NAME) : "";
        String campaignAppId = (data.get(PNG_CAMPAIGN_APP_ID) != null) ? data.get(PNG_CAMPAIGN_APP_ID) : "";

        // Only the notification body decides this; a data-only message, even one with campaign
        // keys, is logged below and yields no notification and no beacon.
        if (message != null) {
            Context context = getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            initChannels(context, notificationManager);

            Intent intent = new Intent(context, PushNotificationActivity.class);
            // Intents that differ only in extras count as equal when PendingIntents are matched,
            // so a distinct action per campaign keeps FLAG_UPDATE_CURRENT from overwriting another
            // campaign's extras; without a campaign id the current time in milliseconds is used.
            intent.setAction(TextUtilsKt.isNotEmpty(campaignId) ? campaignId : String.valueOf(System.currentTimeMillis()));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(INTENT_EXTRA_LAUNCH_FROM_PNG, true);
            intent.putExtra(INTENT_EXTRA_PNG_PUSH_ID, pushID);
            intent.putExtra(INTENT_EXTRA_PNG_RECIPE_ID, recipeID);
            intent.putExtra(INTENT_EXTRA_PNG_TEST_ID, testID);
            intent.putExtra(INTENT_EXTRA_PNG_CAMPAIGN_ID, campaignId);
            intent.putExtra(INTENT_EXTRA_PNG_CAMPAIGN_NAME, campaignName);
            intent.putExtra(INTENT_EXTRA_PNG_CAMPAIGN_APP_ID, campaignAppId);

            // Every request code is 0, so the action is what separates these PendingIntents;
            // FLAG_IMMUTABLE stops the receiver from filling in the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, /* Request code */ intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.news_channel_id));

            // The body serves as both the title and the expanded text; the title in the
            // notification part is not read.
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_msg1).setContentTitle(message)
                    .setContentText(context.getString(R.string.push_notification_title))
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(3)
                    .setAutoCancel(true);

            Notification notification = notificationBuilder.build();
            notification.defaults = Notification.DEFAULT_ALL;

            // TTUGcmKochavaListenerService uses the same fixed id 1001, so a push from either
            // service replaces one from the other that is still showing.
            notificationManager.notify(1001, notification);

            try {
                // The returned instance is discarded; a PNGClientException is only logged at info
                // level, and the beacon step below still runs.
                PushClient.getInstance(context);
            } catch (PNGClientException e) {
                Logger.i(Logger.Type.SERVER, "PushNotification", "Push notification SDK init registration failed " + e.getMessage());
            }

            if (AnalyticsUtil.isAnalalticsIniatilzed()) {
                // Tracking is switched on just around the beacon call and switched off again right
                // after it, in that order.
                DataCapture.enableTracking();
                GCMNotificationBeacon gcmNotificationBeacon = new GCMNotificationBeacon();
                gcmNotificationBeacon.beaconPushNotificationDelivered(pushID, recipeID, testID);
                DataCapture.disableTracking();

            } else {
                // Without initialised analytics the delivery is recorded as a Bundle tagged with
                // the delivered beacon type; unlike the direct call above, this bundle also
                // carries the three campaign values.
                Bundle beaconBundle = new Bundle();
                beaconBundle.putString("STARTUP_PRELAUNCH_BEACON_TYPE", GCMNotificationBeacon.GCM_NOTIFICATION_BEACON_DELIVERED);
                beaconBundle.putString(INTENT_EXTRA_PNG_PUSH_ID, pushID);
                beaconBundle.putString(INTENT_EXTRA_PNG_RECIPE_ID, recipeID);
                beaconBundle.putString(INTENT_EXTRA_PNG_TEST_ID, testID);
                beaconBundle.putString(INTENT_EXTRA_PNG_CAMPAIGN_ID, campaignId);
                beaconBundle.putString(INTENT_EXTRA_PNG_CAMPAIGN_NAME, campaignName);
                beaconBundle.putString(INTENT_EXTRA_PNG_CAMPAIGN_APP_ID, campaignAppId);
                KoinHelper.INSTANCE.getAppDataModel().addPreLaunchBeacon(beaconBundle);
            }
        } else {
            Logger.d(Logger.Type.SERVER, "PushNotification", "Recieved push notification with empty message");
        }
    }

    /**
     * Matches the channel setup in TTUGcmKochavaListenerService, so both services post to the same
     * channel id with the same importance, red light and vibration pattern; devices below Android
     * O return early.
     */
    private void initChannels(Context context, NotificationManager mNotificationManager) {

        if (!TTUGeneralUtil.isApiSupportedByDevice(Build.VERSION_CODES.O)) {
            return;
        }

        String channelId = context.getString(R.string.news_channel_id);
        String channelName = context.getString(R.string.news_channel_name);

        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(context.getString(R.string.news_channel_description));

        mChannel.enableLights(true); // LED Color
        mChannel.setLightColor(Color.RED);
        // Vibration
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 100});

        mNotificationManager.createNotificationChannel(mChannel);

    }
}
