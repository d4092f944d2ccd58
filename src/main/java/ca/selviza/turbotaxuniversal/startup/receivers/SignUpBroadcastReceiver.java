/*
 * Mirrors the sign-in receiver for the sign-up flow: each broadcast is recorded as a startup
 * event, its action string is mapped to an enum, and that drives one AuthorizationManager call.
 * Success goes to the static sign-up success handler, back, cancel and bail-out become a sign-up
 * cancel, and a sign-in request is forwarded to the action callback.
 */
package ca.selviza.turbotaxuniversal.startup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.startup.task.AuthorizationManager;

public class SignUpBroadcastReceiver extends BroadcastReceiver {

	// kinds of broadcast this receiver understands
	private enum IntentID {
		SIGN_UP_SUCCESS_BROADCAST,
		SIGN_UP_BACK_BROADCAST,
		SIGN_UP_CANCEL_BROADCAST,
		SIGN_UP_BAILOUT_BROADCAST,
		SIGN_IN_REQUESTED_BROADCAST,
		UNKNOWN_INTENT
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	
    	TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.SIGN_UP_BROADSCAST_RECEIVED, null, "action="+intent.getAction());
    	
    	String action =intent.getAction();
    	
    	// The returned handled flag is unused outside tests.
    	handleOnReceive(action);

	 
    }

	/**
	 * separated as package-private method for unit test
	 * 
	 * @param action received broadcast action
	 * @return whether the action was handled
	 */
	boolean handleOnReceive(final String action) {
		
		// Every action, recognised or not, is logged before it is mapped.
		Logger.e(Logger.Type.ALL, "AUTH_SIGN_UP", "Action "+action);
		
		IntentID intentID;
		// A null action makes this String switch throw NullPointerException.
		switch(action){
		case "ACTION_ON_SIGN_UP_SUCCESS":
			intentID = IntentID.SIGN_UP_SUCCESS_BROADCAST;
			break;
		case "ACTION_ON_SIGN_UP_BACK_BUTTON":
			intentID = IntentID.SIGN_UP_BACK_BROADCAST;
			break;
		case "ACTION_ON_SIGN_UP_CANCEL":
			intentID = IntentID.SIGN_UP_CANCEL_BROADCAST;
			break;
		case "ACTION_ON_SIGN_UP_BAILOUT":
			intentID = IntentID.SIGN_UP_BAILOUT_BROADCAST;
			break;
		case "ACTION_ON_SIGN_IN_REQUESTED":
			intentID = IntentID.SIGN_IN_REQUESTED_BROADCAST;
			break;
		default:
			intentID = IntentID.UNKNOWN_INTENT;
		}

		// Defaults to true; only the UNKNOWN_INTENT branch clears it.
		boolean intentHandled = true;

		switch (intentID) {
		case SIGN_UP_SUCCESS_BROADCAST:{
			// pass back to the manager
			AuthorizationManager.onAuthorizationSignUpSuccess();
			break;
		}
		// These three outcomes share one cancel path through the action callback.
		case SIGN_UP_BACK_BROADCAST:
		case SIGN_UP_CANCEL_BROADCAST:
		case SIGN_UP_BAILOUT_BROADCAST:{
			AuthorizationManager.getAuthorizationActionCallback().onSignUpCanceled();
			break;
		}
		case SIGN_IN_REQUESTED_BROADCAST:
		{ 
			// Lets the user switch from sign-up to sign-in through the same callback.
			AuthorizationManager.getAuthorizationActionCallback().onSignInRequested();
			break;
		}
		case UNKNOWN_INTENT:
		{
			intentHandled = false;
			break;
		}
		} // end of switch

		return intentHandled;
	}
}
