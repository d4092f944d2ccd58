/*
 * Forwards a request to another app's component and relays its reply. The launching intent names
 * the target component and carries the input under IN_PARAM. onCreate sends that input as a
 * "message" extra with action FIDO_OPERATION and type application/fido.uaf_asm+json.
 * onActivityResult reads the reply's "message" extra and returns it through ActivityStarter, then
 * the activity finishes. ActivityStarter's state, kept on the intent, decides what onCreate does,
 * so recreating the activity does not send the request again. Each lifecycle override reports to
 * InstrumentationCallbacks before calling super.
 */
package com.garletra.android.framework.tm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;

/**
 * The Class AsmIntentHelperActivity.
 */
public class AsmIntentHelperActivity extends Activity {

	// Marks the build as instrumented by the AppDynamics agent
	static {
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef) {
				BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef = true;
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Finish with result.
	 *
	 * @param result the result
	 */
	public final void finishWithResult(String result) {
		// Only a Started request has its result set. New throws because the activity was never
		// registered. Completed skips setting a result and just finishes.
		if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.Started) 
			ActivityStarter.setResult(getIntent(), result);
		else if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.New)
			throw new IllegalStateException("Illegal AsctivityStarter state, should call AsctivityStarter.setActivity first");

		finish();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("AsmIntentHelperActivity", "AsmIntentHelperActivity onActivityResult" + (resultCode==RESULT_CANCELED? " RESULT_CANCELED" : ""));
		String out = null;
		// A cancel, any other result code or a missing intent all yield a null result.
		if (resultCode == RESULT_OK && data != null) {
			out = data.getStringExtra("message");
		}
		finishWithResult(out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
		super.onConfigurationChanged(newConfig);
		Logger.d("AsmIntentHelperActivity", "AsmIntentHelperActivity onConfigurationChanged");
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The state lives on the intent, so it survives recreation. After a rotation onCreate sees
		// Started and only re-registers, without a second startActivityForResult.
		ActivityStarter.State s = ActivityStarter.getState(intent);
		switch (s) {
		case New:
			// Registration has to come before the launch, because finishWithResult in the catch
			// below throws while the state is still New.
			ActivityStarter.setActivity(this, intent);
			Logger.d("AsmIntentHelperActivity", "AsmIntentHelperActivity onCreate");
			Intent i = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
			i.setComponent((ComponentName) intent.getParcelableExtra("COMPONENT_NAME"));
			i.setType("application/fido.uaf_asm+json");
			i.putExtra("message", intent.getStringExtra("IN_PARAM"));
			try {
				// onActivityResult never checks the request code 0.
				startActivityForResult(i, 0);
			} catch (ActivityNotFoundException | SecurityException e) {
				// If no activity matches, or the launch is refused, the activity ends at once with
				// a null result.
				finishWithResult(null);
			}
			break;
		case Started:
			ActivityStarter.setActivity(this, intent);
			break;
		case Completed:
			Logger.e("AsmIntentHelperActivity", "Activity had been recreated in Completed state and will be finished.");
			finish();
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * The empty body keeps the back key from closing the activity while a reply is pending.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();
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
