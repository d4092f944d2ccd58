/*
 * Receives install-referrer broadcasts. It notes the event in the app's startup record when the
 * app instance exists, then hands the same context and intent to a ReferralReceiver.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

import com.kochava.base.ReferralReceiver;

public class MasterReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TurboTaxUniversalApp ttuApp = TurboTaxUniversalApp.getInstance();
        // The null check still lets the broadcast be forwarded when no app instance is available.
        if (ttuApp!=null) {
            ttuApp.addLastEventRecorded(StartupEvents.StartUpEventType.MASTER_INSTALL_REFERRER);
        }
        // A new ReferralReceiver is created for each broadcast.
        ReferralReceiver rr = new ReferralReceiver();
        rr.onReceive(context,intent);
    }

}
