/*
 * Holds two separate checks. In the first, a data bundle fed to the messaging service must give
 * notification 1001, titled with the body text, and record one pre-launch beacon carrying the
 * message id. The notification's content intent must have the campaign id as its action, and
 * opening it in PushNotificationActivity must finish that activity and start the splash. In the
 * second, an install-referrer broadcast must resolve to MasterReferrerReceiver through the package
 * manager, and delivering it must record the matching startup event last.
 */
package ca.selviza.turbotaxuniversal.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ca.selviza.turbotax.mobile.TTUGcmListenerService
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.analytics.MasterReferrerReceiver
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.startup.StartupEvents.StartUpEventType
import ca.selviza.turbotaxuniversal.startup.activity.PushNotificationActivity
import ca.selviza.turbotaxuniversal.startup.activity.SplashScreenActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A push message becomes a notification that opens the app; the install referrer is forwarded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class PushAndReferrerTest {

    /**
     * A getter, so each use reads the application Robolectric has set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TurboTaxUniversalApp

    @Test
    fun messageBecomesNotificationThatOpensTheApp() {
        val service = Robolectric.setupService(TTUGcmListenerService::class.java)
        // The message is built from a raw Bundle of gcm.n.* notification keys and custom data
        // keys.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Your refund is on its way")
            putString("google.message_id", "m-1")
            putString("recipeID", "r-7")
            putString("campaignId", "spring")
        }))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The service must post under id 1001; any other id leaves null here, and the next line
        // fails.
        val notification = shadowOf(nm).getNotification(1001)
        assertEquals("Your refund is on its way", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // analytics not started yet: the delivered beacon waits for the next launch
        assertEquals("m-1", KoinHelper.appDataModel.preLaunchBeacon!!.single().getString(TTUGcmListenerService.INTENT_EXTRA_PNG_PUSH_ID))

        // savedIntent is the Intent the PendingIntent was created with.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals("spring", open.action)
        // setup() runs the activity through create, start and resume, and it must already be
        // finishing by then.
        val activity = Robolectric.buildActivity(PushNotificationActivity::class.java, open).setup().get()
        assertTrue(activity.isFinishing)
        // nextStartedActivity removes the intent it returns, so the splash must be the first
        // activity started since the last check.
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun installReferrerIsRecordedAndForwarded() {
        val intent = Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName).putExtra("referrer", "utm_source=test")
        // This checks only that the receiver is declared for the broadcast, and the next line
        // calls onReceive directly.
        assertTrue(app.packageManager.queryBroadcastReceivers(intent, 0).any { it.activityInfo.name == MasterReferrerReceiver::class.java.name })
        MasterReferrerReceiver().onReceive(app, intent)
        assertEquals(StartUpEventType.MASTER_INSTALL_REFERRER, KoinHelper.eventRecordLogger.lastEventRecorded.event)
    }
}
