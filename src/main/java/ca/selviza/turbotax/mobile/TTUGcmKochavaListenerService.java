/*
 * Handles Firebase Cloud Messaging callbacks for pushes that carry a kochava payload.
 * onMessageReceived drops messages without that key or with a silent key, reads campaign_id and
 * campaign from the payload's JSON, and posts a notification whose tap opens
 * PushNotificationActivity with those values as extras. initChannels registers the notification
 * channel on Android O and later before the notification is built against that channel's id.
 * onNewToken hands each refreshed token to the Kochava Tracker.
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

import androidx.core.app.NotificationCompat;

import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.TextUtilsKt;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.activity.PushNotificationActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.kochava.base.Tracker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTUGcmKochavaListenerService extends FirebaseMessagingService {
    public static final String TAG = "GCM_KOCHAVA";
    public static final String INTENT_EXTRA_LAUNCH_FROM_PNG = "LAUNCH_FROM_PNG";
    public static final String INTENT_EXTRA_PNG_CAMPAIGN_ID = "PNG_CAMPAIGN_ID";
    public static final String INTENT_EXTRA_PNG_CAMPAIGN_NAME = "PNG_CAMPAIGN_NAME";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.i(Logger.Type.SERVER, TAG, "Received onMessage call. Will now display a notification");
        Logger.i(Logger.Type.SERVER, TAG, "Detailed data:" + remoteMessage.getData());
        Map<String, String> data = remoteMessage.getData();

        String title = data.get("title");

        String message = data.get("message");

        String kochava = data.get("kochava");
        if( kochava == null ) { // no Kochava payload
            return;
        }

        String silent = data.get("silent"); // if the silent key is present
        // A silent message is logged and dropped before any parsing, so it never produces a
        // notification.
        if( silent != null ) {
            Logger.i(Logger.Type.ALL, TAG, "Uninstall reported by Kochava");
            return;
        }

        Context context = getApplicationContext();
        String campaignId = null;
        String campaignName = null;

        // getString throws when a key is missing, so a JSONException leaves campaignId,
        // campaignName or both null, yet the notification is still shown; any other exception
        // drops the message.
        try {
            JSONObject jsonObject = new JSONObject(kochava);
            campaignId = jsonObject.getString("campaign_id");
            campaignName = jsonObject.getString("campaign");
        } catch (JSONException e) {
            Logger.e(Logger.Type.ALL, TAG, "Parsing JSON exception.  Data: " + kochava);
            e.printStackTrace();
        } catch (Exception e) {
            return;
        }

        Intent intent = new Intent(context, PushNotificationActivity.class);
        // Intents that differ only in extras count as equal when PendingIntents are matched, so a
        // distinct action per campaign stops FLAG_UPDATE_CURRENT from overwriting another
        // campaign's extras; with no campaign id the current time in milliseconds is used.
        intent.setAction( TextUtilsKt.isNotEmpty(campaignId) ?campaignId: String.valueOf(System.currentTimeMillis()) );
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(INTENT_EXTRA_LAUNCH_FROM_PNG, true);
        intent.putExtra(INTENT_EXTRA_PNG_CAMPAIGN_ID, campaignId);
        intent.putExtra(INTENT_EXTRA_PNG_CAMPAIGN_NAME, campaignName);

        // Every request code is 0, so the action set above is what keeps these PendingIntents
        // apart; FLAG_IMMUTABLE stops the receiver from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, /* Request code */ intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later a notification posted to a channel that does not exist is not
        // shown; creating a channel whose id already exists does not duplicate it.
        initChannels(context, notificationManager);
        // title comes straight from the data map and is null when the message has no title key.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.news_channel_id));

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_msg1).setContentTitle(title)
                .setContentText(context.getString(R.string.push_notification_title))
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(3)
                .setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        // DEFAULT_ALL requests the default sound, vibration and lights; on Android O and later the
        // channel's settings govern these instead.
        notification.defaults = Notification.DEFAULT_ALL;

        // With the fixed id 1001, a new push replaces any earlier one still showing instead of
        // stacking.
        notificationManager.notify(1001, notification);
    }

    private void initChannels(Context context, NotificationManager mNotificationManager) {

        // NotificationChannel exists only from Android O, so older devices skip channel setup
        // entirely.
        if(!TTUGeneralUtil.isApiSupportedByDevice(Build.VERSION_CODES.O)) {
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
        // The pattern alternates pause and vibrate in milliseconds, starting with a pause: wait
        // 100, buzz 200, wait 300, buzz 400, wait 500, buzz 400, wait 300, buzz 200, wait 100.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 100});

        mNotificationManager.createNotificationChannel(mChannel);
    }

    @Override
    public void onNewToken(String token) {

        // Each refreshed token is handed to the Kochava Tracker straight away; nothing is stored
        // here.
        Tracker.addPushToken(token);

        Logger.d(Logger.Type.ALL, TAG,"Received new GCM token");
    }
}
