/*
 * Asks the user to confirm their device lock screen credential and reports the outcome through
 * ActivityStarter. onCreate reads the prompt texts from the intent extras and, in the New state,
 * launches the system credential confirmation with request code 1. onActivityResult then maps that
 * result to a matcher RESULT. A back press and a finishing destroy also report results. Lifecycle
 * and touch callbacks are passed to the AppDynamics instrumentation before super is called.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrotro.android.client.asm.sdk.IMatcher.RESULT;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;

public class KgActivity extends Activity {
	public static final String TAG = KgActivity.class.getSimpleName();
	/**
	 * This field and the two below are filled from the intent extras in onCreate and only serve to
	 * choose the prompt text.
	 */
	public String transactionText = null;
	public String promptText = null;
	public boolean isRegOperation = false;
	
	public static final String KEY_IN_TRANSACTION_TEXT = "TRANSACTION_TEXT";
	public static final String KEY_PROMPT_TEXT = "KEY_PROMPT_TEXT";
	public static final String KEY_IS_REG_OPERATION = "KEY_IS_REG_OPERATION";

	// AppDynamics build marker
	static {
		// Sets the agent marker flag. Any Throwable is swallowed, so this static block cannot make
		// class loading fail.
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef) {
				BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef = true;
			}
		} catch (Throwable e) {}
	}
	
	/**
	 * Stores the result against the launching intent through ActivityStarter, then closes the
	 * activity.
	 */
	private void finishWithResult(RESULT result)
	{
		Logger.i(TAG, "Set result: " + result.toString());		
		ActivityStarter.setResult(getIntent(), result);
		finish();
	}		
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")");
		
		// This activity issues only request code 1, so any other code is reported as ERRORAUTH.
		// For code 1, OK becomes SUCCESS, cancelled becomes CANCEL and anything else becomes
		// ERRORAUTH.
		switch (requestCode) {
		case 1:
            switch (resultCode) {
            case RESULT_OK:
                finishWithResult(RESULT.SUCCESS);
                break;
            case RESULT_CANCELED:           
                finishWithResult(RESULT.CANCEL);
                break;
            default:
            	finishWithResult(RESULT.ERRORAUTH);
            }
		    break;
		default:
        	finishWithResult(RESULT.ERRORAUTH);
		}		
	}
	
	@Override
	public void onBackPressed() {
		Logger.v(TAG, "onBackPressed");
		// A back press counts as a user cancel.
		finishWithResult(RESULT.CANCEL);		
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		
		transactionText = getIntent().getStringExtra(KEY_IN_TRANSACTION_TEXT);
		promptText = getIntent().getStringExtra(KEY_PROMPT_TEXT);
		isRegOperation = getIntent().getBooleanExtra(KEY_IS_REG_OPERATION, false);
		
    	// The ActivityStarter state decides what this instance does. Only New launches the prompt.
    	// Started only attaches this instance to the pending request. Completed finishes without
    	// setting a result.
    	switch (ActivityStarter.getState(getIntent())) {
    	case New:    		
    		ActivityStarter.setActivity(this, getIntent());
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			
	        // Reported as USER_NOT_ENROLLED without launching anything.
	        if (!km.isKeyguardSecure()) {
	            // The user hasn't set up a lock screen.
	        	finishWithResult(RESULT.USER_NOT_ENROLLED);
	        	break;
	        }
	        
	        // createConfirmDeviceCredentialIntent exists only from API 21, so older versions fail
	        // with ERRORAUTH.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {        	
		        // Prompt order: a non-empty promptText first, then the registration default, then
		        // the transaction default when transaction text is present, and the authentication
		        // default otherwise.
		        Intent authIntent = km.createConfirmDeviceCredentialIntent(getString(R.string.nnl_kg_title),
		                (promptText != null && !promptText.isEmpty()) ? promptText : isRegOperation
		                                    ? getString(R.string.nnl_asm_reg_default_prompt)
		                                    : transactionText != null
		                                        ? getString(R.string.nnl_asm_trans_default_prompt)
		                                        : getString(R.string.nnl_asm_auth_default_prompt));
		        if (authIntent == null) {
		            // The user hasn't set up a lock screen.
		            finishWithResult(RESULT.USER_NOT_ENROLLED);
		            break;
		        }
		        // Request code 1 must match the case handled in onActivityResult.
		        startActivityForResult(authIntent, 1);
        	} else {
        		finishWithResult(RESULT.ERRORAUTH);
        	}
        	break;
		case Started:
			ActivityStarter.setActivity(this, getIntent());
			break;
		case Completed:
			Logger.e(TAG, "Activity had been recreated in Completed state and will be finished.");
			finish();
		default:
			break;    		
    	}    	
	}		
	
	@Override
	public void onDestroy() {
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();		
		// When the activity is being finished, it reports SYSTEM_CANCELED through the same result
		// path.
		if (isFinishing()) {
			finishWithResult(RESULT.SYSTEM_CANCELED);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
		super.onConfigurationChanged(newConfig);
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		InstrumentationCallbacks.dispatchTouchEventCalled(this, ev);
		return super.dispatchTouchEvent(ev);
	}	
	
}
