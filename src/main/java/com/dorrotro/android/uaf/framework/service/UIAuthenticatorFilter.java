/*
 * Narrows a list of authenticators to the user's choice. When more than one is offered and no
 * policy check is requested, it shows a registered AsmSelectionUI or, if none is registered,
 * starts SelectAuthenticatorActivity through ActivityStarter with a 60000 timeout argument. The
 * returned index becomes the result: null or -1 marks the operation canceled, -2 marks it canceled
 * by the system, and any other value keeps only that authenticator.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Intent;

import com.dorrotro.android.client.appsdk.AsmSelectionUI;
import com.dorrotro.android.client.appsdk.AsmSelectionUIFactory;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class UIAuthenticatorFilter implements IAuthenticatorFilter {
    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams params) {
        Integer selectedIndex;
        List remaining;
        // With zero or one authenticator, or when checkPolicy is set, the list passes through
        // unchanged and no UI is shown.
        if (params.authenticators.size() <= 1 || params.checkPolicy) {
            remaining = params.authenticators;
        } else {
            if (AsmSelectionUIFactory.getInstance() != null) {
                // Reg maps to Reg; every other operation type is shown as Auth.
                selectedIndex = AsmSelectionUIFactory.getInstance().createAsmSelectionUIInstance().openUI(params.context, params.authenticators, params.operationType.equals(IAuthenticatorFilter.OperationType.Reg) ? AsmSelectionUI.OperationType.Reg : AsmSelectionUI.OperationType.Auth, params.showWhenLocked);
            } else {
                Intent intent = new Intent(params.context, SelectAuthenticatorActivity.class);
                if (!(params.context instanceof Activity)) {
                    // NEW_TASK is needed to start an activity from a context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                intent.putExtra("KEY_SHOW_WHEN_LOCKED", params.showWhenLocked);
                // The authenticator list is handed to ActivityStarter along with the intent, and
                // the result is cast to an Integer index.
                selectedIndex = (Integer) ActivityStarter.startActivityForResult(params.context, intent, params.authenticators, 60000);
            }
            if (selectedIndex == null || selectedIndex.intValue() == -1) {
                return new AuthenticatorFilterOutParams().setOperationCanceled(true);
            }
            // For example, an index of 2 yields a one-element list holding the third
            // authenticator.
            if (selectedIndex.intValue() != -2) {
                remaining = new ArrayList();
                remaining.add(params.authenticators.get(selectedIndex.intValue()));
            } else {
                return new AuthenticatorFilterOutParams().setOperationSystemCanceled(true);
            }
        }
        return new AuthenticatorFilterOutParams().setAuthenticators(remaining);
    }
}
