/*
 * Turns sign-in broadcast actions into calls on AuthorizationManager: success goes to its static
 * handler, back, cancel and bail-out all become a sign-in cancel, and a sign-up request is
 * forwarded to the action callback. Every received broadcast is first recorded as a startup event.
 */
package ca.selviza.turbotaxuniversal.startup.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.startup.task.AuthorizationManager;

public class SignInBroadcastReceiver extends BroadcastReceiver {

	// kinds of broadcast this receiver understands
	private enum IntentID {
		SIGN_IN_SUCCESS_BROADCAST,
		SIGN_IN_BACK_BROADCAST,
		SIGN_IN_CANCEL_BROADCAST,
		SIGN_IN_BAILOUT_BROADCAST,
		SIGN_UP_REQUESTED_BROADCAST,
		UNKNOWN_INTENT
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	
    	// Recorded before dispatch, so unknown actions are logged as well.
    	TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.SIGN_IN_BROADSCAST_RECEIVED, null, "action="+intent.getAction());
    	
    	String action =intent.getAction();
    	
    	// The handled flag is ignored here; it is returned only for tests.
    	handleOnReceive(action);

	 
    }

	/**
	 * separated as package-private method for unit test
	 * @return whether the action was handled
	 */
	boolean handleOnReceive(final String action) {
		IntentID intentID;
		// Switching on a String throws NullPointerException when the action is null.
		switch(action){
		case "ACTION_ON_SIGN_IN_SUCCESS":
			intentID = IntentID.SIGN_IN_SUCCESS_BROADCAST;
			break;
		case "ACTION_ON_SIGN_IN_BACK_BUTTON":
			intentID = IntentID.SIGN_IN_BACK_BROADCAST;
			break;
		case "ACTION_ON_SIGN_IN_CANCEL":
			intentID = IntentID.SIGN_IN_CANCEL_BROADCAST;
			break;
		case "ACTION_ON_SIGN_IN_BAILOUT":
			intentID = IntentID.SIGN_IN_BAILOUT_BROADCAST;
			break;
		case "ACTION_ON_SIGN_UP_REQUESTED":
			intentID = IntentID.SIGN_UP_REQUESTED_BROADCAST;
			break;
		default:
			intentID = IntentID.UNKNOWN_INTENT;
		}

		// Stays true for every recognised action; only UNKNOWN_INTENT sets it false.
		boolean intentHandled = true;

		switch (intentID) {
		case SIGN_IN_SUCCESS_BROADCAST:{
			// pass back to the manager
			AuthorizationManager.onAuthorizationSignInSuccess();
			break;
		}
		// Back, cancel and bail-out fall through to one shared cancel callback.
		case SIGN_IN_BACK_BROADCAST:
		case SIGN_IN_CANCEL_BROADCAST:
		case SIGN_IN_BAILOUT_BROADCAST:{
			AuthorizationManager.getAuthorizationActionCallback().onSignInCancel();
			break;
		}
		case SIGN_UP_REQUESTED_BROADCAST:
		{ 
			AuthorizationManager.getAuthorizationActionCallback().onSignUpRequested();
	    	break;
		}
		case UNKNOWN_INTENT:
		{
			// Unknown actions trigger no callback, just a false return.
			intentHandled = false;
			break;
		}
		} // end of switch


		return intentHandled;
	}
}
