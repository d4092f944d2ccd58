/*
 * A helper Activity that runs one UAF request started through ActivityStarter and reports a
 * FidoOut back through the launching Intent. ActivityStarter keeps a state for that Intent (New,
 * Started or Completed), and onCreate uses it. A fresh launch registers the activity and passes a
 * copy of the extras to UafAppSdkIntent. A recreated activity that is still waiting registers
 * again. One that is already completed just finishes. onActivityResult turns the result code and
 * data into a FidoOut and stores it with ActivityStarter.setResult. onDestroy also stores a
 * CANCELED result, and Back is ignored.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkIntent;

public class IntentHelperActivity extends Activity {

    static {
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef) {
                BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("IntentHelperActivity", "IntentHelperActivity onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")");

        //
        // Close this Activity and update the state in its corresponding Intent object
        //
        finish();

        if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.Started) {
            FidoOut fidoOut = null;
            // Both OK and CANCELED results are parsed from the returned Intent. Any other code
            // becomes PROTOCOL_ERROR without reading data.
            if ((resultCode == Activity.RESULT_OK) || (resultCode == Activity.RESULT_CANCELED)) {
                fidoOut = UafIntentParser.parseUafResponseIntent(data);
                // Only a parsed FAILURE changes to CANCELED when the result was canceled. A parsed
                // success in a canceled result is kept.
                if (fidoOut.fidoStatus.equals(ResultType.FAILURE) &&
                    (resultCode == Activity.RESULT_CANCELED)) {

                    //
                    // Override the failure due to canceled in report
                    //
                    fidoOut.fidoStatus = ResultType.CANCELED;
                }
            }
            else {
                fidoOut = new FidoOut();
                fidoOut.fidoStatus = ResultType.PROTOCOL_ERROR;
            }
            Logger.i("IntentHelperActivity", "return from onActivity Result");
            ActivityStarter.setResult(getIntent(), fidoOut);

        } else if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.New) {
            throw new IllegalStateException("Illegal AsctivityStarter state, should call AsctivityStarter.setActivity first");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This and the other lifecycle overrides report the event to the instrumentation callbacks
        // before calling super.
        InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
        super.onConfigurationChanged(newConfig);
        Logger.d("IntentHelperActivity", "IntentHelperActivity onConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        switch (ActivityStarter.getState(intent)) {
            case New:
                ActivityStarter.setActivity(this, intent);
                Logger.d("IntentHelperActivity", "IntentHelperActivity onCreate");

                // The copy carries only the extras, not the component that setClass put on the
                // original Intent.
                Intent copy = new Intent();
                copy.putExtras(intent);
                Outcome outcome = UafAppSdkIntent.instance().processUAFMessage(this, copy);

                // Only NOT_INSTALLED is handled here. For any other outcome, the result is
                // expected to come through onActivityResult.
                if (outcome == Outcome.NOT_INSTALLED) {
                    Logger.i("IntentHelperActivity", "Return not installed error");
                    finish();

                    FidoOut fidoOut = new FidoOut();
                    fidoOut.fidoResponse = null;
                    fidoOut.fidoStatus = ResultType.fromOutcome(outcome);
                    ActivityStarter.setResult(getIntent(), fidoOut);
                }
                break;
            // The activity was recreated, for example after a configuration change, while the
            // request was running, so it registers again without sending the request a second
            // time.
            case Started:
                ActivityStarter.setActivity(this, intent);
                break;
            case Completed:
                Logger.e("IntentHelperActivity", "Activity had been recreated in Completed state and will be finished.");
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        FidoOut fidoOut = new FidoOut();
        fidoOut.fidoStatus = ResultType.CANCELED;
        ActivityStarter.setResult(getIntent(), fidoOut);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Not calling super stops Back from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // Back button is ignored so this Activity is not closed by it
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
