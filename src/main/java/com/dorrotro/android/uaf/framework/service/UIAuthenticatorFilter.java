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

/**
 * Lets the user pick one authenticator when more than one is offered. It returns cancel flags when
 * no usable choice is made.
 */
public class UIAuthenticatorFilter implements IAuthenticatorFilter {
    @Override // com.dorrotro.android.client.utils.IAuthenticatorFilter
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams authenticatorFilterInParams) {
        Integer num;
        List arrayList;
        // With zero or one candidate, or when only checking policy, the list passes through
        // without showing any UI.
        if (authenticatorFilterInParams.authenticators.size() <= 1 || authenticatorFilterInParams.checkPolicy) {
            arrayList = authenticatorFilterInParams.authenticators;
        } else {
            if (AsmSelectionUIFactory.getInstance() != null) {
                num = AsmSelectionUIFactory.getInstance().createAsmSelectionUIInstance().openUI(authenticatorFilterInParams.context, authenticatorFilterInParams.authenticators, authenticatorFilterInParams.operationType.equals(IAuthenticatorFilter.OperationType.Reg) ? AsmSelectionUI.OperationType.Reg : AsmSelectionUI.OperationType.Auth, authenticatorFilterInParams.showWhenLocked);
            } else {
                Intent intent = new Intent(authenticatorFilterInParams.context, SelectAuthenticatorActivity.class);
                if (!(authenticatorFilterInParams.context instanceof Activity)) {
                    // 469762048 is NEW_TASK | CLEAR_TOP | SINGLE_TOP. NEW_TASK is needed to start
                    // an activity from a context that is not an Activity.
                    intent.addFlags(469762048);
                }
                intent.putExtra("KEY_SHOW_WHEN_LOCKED", authenticatorFilterInParams.showWhenLocked);
                // Blocks for up to 60000 ms waiting for the selected index. A timeout yields null,
                // which is treated as a user cancel.
                num = (Integer) ActivityStarter.startActivityForResult(authenticatorFilterInParams.context, intent, authenticatorFilterInParams.authenticators, 60000);
            }
            // -1 or no result means the user cancelled. -2 means the system cancelled. Any other
            // value is an index into the authenticators list.
            if (num == null || num.intValue() == -1) {
                return new AuthenticatorFilterOutParams().setOperationCanceled(true);
            }
            if (num.intValue() != -2) {
                arrayList = new ArrayList();
                arrayList.add(authenticatorFilterInParams.authenticators.get(num.intValue()));
            } else {
                return new AuthenticatorFilterOutParams().setOperationSystemCanceled(true);
            }
        }
        return new AuthenticatorFilterOutParams().setAuthenticators(arrayList);
    }
}
