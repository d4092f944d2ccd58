/*
 * Processes the Intent that started this screen on a background task and reports the outcome
 * through ActivityTracker instead of setting the result directly. On a fresh start, onCreate takes
 * a new id, registers this instance with the tracker, starts a request on IntentQueue and runs
 * UafProcessorTask on that queue's executor. After recreation, it restores the id from the saved
 * state and registers again. When the task ends, it finishes the request and hands a result code
 * and Intent to the tracker under that id.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrotro.android.client.utils.ActivityTracker;
import com.dorrotro.android.client.utils.IntentQueue;
import com.dorrotro.android.client.utils.Logger;

public class MfacIntentActivity extends Activity {

    public static final String TAG = MfacIntentActivity.class.getSimpleName();

    /**
     * Key that ties this instance, and any instance recreated from its saved state, to the tracker
     * entry that the background task updates.
     */
    public int activityId;

    static {
        try {
            // Sets the BuildInfo flag at class load if it is still false; any Throwable is
            // swallowed, so loading the class cannot fail at this point.
            if (!BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef) {
                BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef = true;
            }
        } catch (Throwable e) {}
    }

    /**
     * Keeps only the id for delivering its result, so onPostExecute addresses the tracker entry
     * rather than the activity that launched the task.
     */
    private static class UafProcessorTask extends AsyncTask<MfacIntentActivity, Void, Intent> {

        public final int mActivityId;

        public UafProcessorTask(int activityId) {
            this.mActivityId = activityId;
        }

        @Override
        public Intent doInBackground(MfacIntentActivity... arg) {
            Logger.i(TAG, "Starting doInBackground");
            Activity activity = arg[0];
            UafIntentProcessor processor = new UafIntentProcessor();
            // Reads the Intent from the activity passed as the first argument; a null return is
            // later treated as a cancel.
            return processor.processIntent(activity.getIntent(), activity, false);
        }


        @Override
        public void onPostExecute(Intent result) {
            super.onPostExecute(result);
            Logger.i(TAG, "Starting onPostExecute");
            IntentQueue.finishRequest();
            // A null Intent gives RESULT_CANCELED; any other Intent gives RESULT_OK with that
            // Intent as data.
            ActivityTracker.SetResultUpdater updater = new ActivityTracker.SetResultUpdater(result == null ?
                    RESULT_CANCELED : RESULT_OK, result);
            ActivityTracker.getActivityTracker().updateActivity(mActivityId, updater);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the task; a recreated instance registers under the restored
        // id and relies on the task the earlier instance started.
        if (savedInstanceState == null) {
            activityId = ActivityTracker.getActivityTracker().generateActivityId();
            ActivityTracker.getActivityTracker().onCreateActivity(activityId, this);
            // startRequest here and finishRequest in onPostExecute keep the two IntentQueue calls
            // paired for each task.
            IntentQueue.startRequest();
            new UafProcessorTask(activityId).executeOnExecutor(IntentQueue.getExecutor(),this);
        } else {
            activityId = savedInstanceState.getInt("activityId");
            ActivityTracker.getActivityTracker().onCreateActivity(activityId, this);
        }

    }

    @Override
    public void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
        ActivityTracker.getActivityTracker().onDestroyActivity(activityId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back on recreation.
        outState.putInt("activityId", activityId);
    }

    // Blocking "Back" button
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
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
}
