/*
 * An Activity that takes a request string from the "message" extra, processes it off the main
 * thread through the shared ASM instance, and hands the response back as the activity result. It
 * only accepts callers that used `startActivityForResult`. The result goes through
 * `ActivityTracker` by `activityId`, not by a direct reference. The id is saved in the instance
 * state so a recreated activity is registered under the same id. Lifecycle methods also forward to
 * `InstrumentationCallbacks`.
 */
package com.dorrotro.android.client.asm.core.uaf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrotro.android.client.utils.ActivityTracker;
import com.dorrotro.android.client.utils.Logger;

public class AsmActivity extends Activity {

    public static final String TAG = AsmActivity.class.getSimpleName();
    /**
     * Key under which this activity is registered in `ActivityTracker`. The background task
     * carries the same value, so its result can find the activity.
     */
    public int activityId;

    static {
        // Runs once when the class loads. Any `Throwable` is swallowed so that setting the flag
        // can never stop class initialisation.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef) {
                BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        final String message = getIntent().getStringExtra("message");
        // Android returns null here unless the activity was started for a result, which lets the
        // next check reject other kinds of launch.
        final ComponentName callingActivity = this.getCallingActivity();
        final String packageName = callingActivity != null ? callingActivity.getPackageName() : null;
        // A null or empty package ends the activity at once with `RESULT_CANCELED` and the error
        // text in "message"; no task is started.
        if (packageName == null || packageName.equals("")) {
            final String error = "Cannot obtain calling package name. ASM must be called via startActivityForResult.";
            Logger.e(TAG, error);
            final Intent data = new Intent();
            data.putExtra("message", error);
            Logger.i(TAG, String.format("Send response back via Intent (result=%s): %s", RESULT_CANCELED, error));
            setResult(RESULT_CANCELED, data);
            finish();
        } else {
            Logger.i(TAG, String.format("Received request via Intent: %s", message));
            // A null saved state means this is a first creation: a new id is generated and one
            // task is started. On recreation the saved id is restored and re-registered, and no
            // second task is started.
            if (savedInstanceState == null) {
                activityId = ActivityTracker.getActivityTracker().generateActivityId();
                ActivityTracker.getActivityTracker().onCreateActivity(activityId, this);
                // `THREAD_POOL_EXECUTOR` lets requests run in parallel instead of queuing on the
                // default serial executor.
                new MessageProcessorTask(message, packageName, activityId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            } else {
                activityId = savedInstanceState.getInt("activityId");
                ActivityTracker.getActivityTracker().onCreateActivity(activityId, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
        // Unregisters this id; a recreated instance registers again in `onCreate` with the saved
        // id.
        ActivityTracker.getActivityTracker().onDestroyActivity(activityId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activityId", activityId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored.
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    public static final class MessageProcessorTask extends AsyncTask<AsmActivity, Void, String> {
        /**
         * Static, so the SDK version is logged only by the first task run in the process.
         */
        public static boolean firstRun = true;
        public final String message;
        public final String packageName;
        public final int activityId;

        public MessageProcessorTask(final String message, final String packageName, final int activityId) {
            this.message = message;
            this.packageName = packageName;
            this.activityId = activityId;
        }

        @Override
        public String doInBackground(final AsmActivity... params) {
            // The activity is used for its application context and is passed on to `process`.
            final Activity orchestrator = params[0];
            if(firstRun) {
                Logger.i("ConfigReporter", String.format("ASMSDK Version : %s", "6.0.3.302"));
                firstRun = false;
            }
            String result = null;
            try {
                result = AsmFactory.createAsmInstance(orchestrator.getApplicationContext()).process(message, orchestrator, packageName);
            } catch (final Exception e) {
                Logger.e(TAG, String.format("Asm request processing failed on request: %s", message), e);
            }
            return result;
        }

        @Override
        public final void onPostExecute(final String message) {
            super.onPostExecute(message);
            final Intent data = new Intent();
            if (message != null) {
                data.putExtra("message", message);
            }
            Logger.i(TAG, "Send response back via Intent (result = RESULT_OK)");
            // The result is delivered by id through the tracker rather than to the activity that
            // started the task.
            final ActivityTracker.SetResultUpdater setResultUpdater = new ActivityTracker.SetResultUpdater(RESULT_OK, data);
            ActivityTracker.getActivityTracker().updateActivity(activityId, setResultUpdater);
        }
    }
}
