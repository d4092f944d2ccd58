// Stand-in for the Kochava install-referrer receiver (com.kochava.base:tracker is not served); app part.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.d("KochavaReferral", "install referrer: " + referrer);
    }
}
