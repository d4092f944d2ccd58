/*
 * Reuses the sign-in bail-out dialog's title, message and OK behaviour, but overrides which dialog
 * id is removed on OK and which startup event is recorded when shown.
 */
package ca.selviza.turbotaxuniversal.startup.dialogs;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

public class GetUserDataErrorDialog extends SignInBailOutDialog {

	@Override
	int getDialogId() {
		return GET_USER_DATA_ERROR_DIALOG;
	}

	@Override
	void logDialogShownEvent() {
		TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_ERROR_DIALOG_SHOWN, null, "DialogType=GetUserDataErrorDialog");
	}

}
