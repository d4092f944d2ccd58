/*
 * Passes straight through: onCreate records a start event, optionally sends the opened beacon,
 * starts SplashScreenActivity and finishes. Each step is bracketed by startup event records, and
 * the end record passes the start event type as its second argument.
 */
package ca.selviza.turbotaxuniversal.startup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ca.selviza.turbotax.mobile.TTUGcmListenerService;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.startup.beacons.GCMNotificationBeacon;

/**
 * Opened from a push notification: reports the "opened" beacon with the push ids the notification
 * carries, then starts the app from its splash screen and goes away.
 */
public class PushNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TurboTaxUniversalApp app = TurboTaxUniversalApp.getInstance();
        app.addEventRecord(StartupEvents.StartUpEventType.PUSH_NOTIFICATION_ACTIVITY_CREATE_START, null);

        Intent pushIntent = getIntent();
        // The beacon fires only for intents flagged as launched from a push; any id missing from
        // the extras is passed as null.
        if (pushIntent.getBooleanExtra(TTUGcmListenerService.INTENT_EXTRA_LAUNCH_FROM_PNG, false)) {
            new GCMNotificationBeacon().beaconPushNotificationOpened(
                    pushIntent.getStringExtra(TTUGcmListenerService.INTENT_EXTRA_PNG_PUSH_ID),
                    pushIntent.getStringExtra(TTUGcmListenerService.INTENT_EXTRA_PNG_RECIPE_ID),
                    pushIntent.getStringExtra(TTUGcmListenerService.INTENT_EXTRA_PNG_TEST_ID),
                    pushIntent.getStringExtra(TTUGcmListenerService.INTENT_EXTRA_PNG_CAMPAIGN_ID),
                    pushIntent.getStringExtra(TTUGcmListenerService.INTENT_EXTRA_PNG_CAMPAIGN_NAME),
                    pushIntent.getStringExtra(TTUGcmListenerService.INTENT_EXTRA_PNG_CAMPAIGN_APP_ID));
        }

        app.addEventRecord(StartupEvents.StartUpEventType.PUSH_NOTIFICATION_ACTIVITY_LAUNCH_STARTUP, null);
        Intent startup = new Intent(this, SplashScreenActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the splash screen open as the root of a task or bring its
        // existing task forward.
        startup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startup);
        app.addEventRecord(StartupEvents.StartUpEventType.PUSH_NOTIFICATION_ACTIVITY_CREATE_END,
                StartupEvents.StartUpEventType.PUSH_NOTIFICATION_ACTIVITY_CREATE_START);
        // Finishing right away keeps this activity out of the back stack, so pressing Back in the
        // app does not return to it.
        finish();
    }
}
