package com.intuit.analytics;

import android.os.AsyncTask;

/**
 * Runs one execution body off the calling thread; only params[0] is read.
 */
public class IAGenericAsyncTask extends AsyncTask<IAGenericAsyncTask.Params, Void, Void> {

    public static class Params {
        public ExecutionBody executionBody;
    }

    public interface ExecutionBody {
        void execute();
    }

    @Override
    protected Void doInBackground(Params... params) {
        try {
            // An empty params array or a null body throws here; the catch below logs it instead of
            // letting it escape.
            params[0].executionBody.execute();
        } catch (Exception e) {
            IALogger.logError("Async task failed: " + e);
        }
        return null;
    }
}
