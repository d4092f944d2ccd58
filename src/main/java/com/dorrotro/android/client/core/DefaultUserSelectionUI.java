package com.dorrotro.android.client.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrotro.android.client.utils.UserSelectionUI;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Username picker: a list dialog over the caller activity. Without an activity it reports a system
 * cancel (-2); dismissing the list is a user cancel (-1).
 */
public class DefaultUserSelectionUI extends UserSelectionUI {

    @Override
    public int openUI(final Context context, final ArrayList<String> usernames, boolean showWhenLocked) {
        if (!(context instanceof Activity)) {
            return -2;
        }
        // Stays -1 when the list is dismissed without a pick, which reports a user cancel.
        final int[] selected = {-1};
        final Semaphore done = new Semaphore(0);
        // The dialog is built on the main thread while this thread blocks until it is dismissed,
        // so openUI must not be called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setItems(usernames.toArray(new String[0]), (d, which) -> selected[0] = which)
                        .setOnDismissListener(d -> done.release())
                        .show();
            }
        });
        // Released by the dismiss listener, which also fires after an item is picked.
        done.acquireUninterruptibly();
        return selected[0];
    }
}
