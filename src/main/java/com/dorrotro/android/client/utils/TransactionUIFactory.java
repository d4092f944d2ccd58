/*
 * Replaceable factory for the transaction-confirmation UI. getInstance installs a built-in factory
 * on first use unless setInstance already supplied one. The built-in UI runs on the calling worker
 * thread: it posts a dialog to the main thread and blocks until the dialog is dismissed, then
 * returns the outcome the buttons recorded.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class TransactionUIFactory {

    public static TransactionUIFactory instance;

    /**
     * The default UI shows text content in a dialog over the caller activity with confirm and
     * cancel buttons; without an activity it reports a system cancel.
     */
    public static TransactionUIFactory getInstance() {
        if (instance == null) {
            setInstance(new TransactionUIFactory() {
                @Override
                public TransactionUI createTransactionUIInstance() {
                    return new TransactionUI() {
                        @Override
                        public Outcome openUI(final Context context, String content, String contentType, Map<String, String> options) {
                            // Only "text/plain" is shown. Any other type, such as "image/png",
                            // returns SYSTEM_CANCELED without showing anything, as does a context
                            // that is not an Activity.
                            if (!(context instanceof Activity) || !"text/plain".equals(contentType)) {
                                return Outcome.SYSTEM_CANCELED;
                            }
                            // The content arrives base64url without padding. It is decoded with
                            // matching flags, then read as UTF-8 text.
                            final String text = new String(Base64.decode(content,
                                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charsets.utf8Charset);
                            // The default is CANCELED, so the cancel button, back or a tap outside
                            // all count as a cancel. Only the OK button changes the outcome to
                            // SUCCESS before the dismiss fires.
                            final Outcome[] outcome = {Outcome.CANCELED};
                            final Semaphore done = new Semaphore(0);
                            // Dialogs must be built and shown on the UI thread, so the work is
                            // posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(context)
                                            .setMessage(text)
                                            .setPositiveButton(android.R.string.ok, (d, w) -> outcome[0] = Outcome.SUCCESS)
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .setOnDismissListener(d -> done.release())
                                            .show();
                                }
                            });
                            // Blocks until the dismiss listener releases the semaphore. It must
                            // not be called on the main thread, since the posted dialog could then
                            // never run.
                            done.acquireUninterruptibly();
                            return outcome[0];
                        }
                    };
                }
            });
        }
        return instance;
    }

    public static void setInstance(TransactionUIFactory instance) {
        synchronized (TransactionUIFactory.class) {
            TransactionUIFactory.instance = instance;
        }
    }

    public abstract TransactionUI createTransactionUIInstance();
}
