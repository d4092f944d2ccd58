/*
 * Removes authenticators whose AAID is on the request's disallowed list, but only when the
 * request's operation type equals the one this filter was built for. Otherwise the groups pass
 * through untouched.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DisallowedAuthenticatorFilter implements IAuthenticatorFilter {

    public final OperationType operationType;

    public DisallowedAuthenticatorFilter(OperationType operationType) {
        this.operationType = operationType;
    }

    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams params) {
        List<List<AuthenticatorInfo>> authenticators = params.authenticators;
        if (params.operationType.equals(operationType)) {
            List<String> disallowedAAIDs = params.disallowedAAIDs;
            List<List<AuthenticatorInfo>> allowedAuthenticators = new ArrayList<List<AuthenticatorInfo>>();
            for (List<AuthenticatorInfo> list : authenticators) {
                // Removal goes through the iterator, so the group lists inside
                // params.authenticators are edited in place rather than copied.
                for (Iterator<AuthenticatorInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                    AuthenticatorInfo ai = iterator.next();
                    // This is an exact, case-sensitive match on the AAID string.
                    if (disallowedAAIDs.contains(ai.aaid)) {
                        iterator.remove();
                    }
                }
                // A group emptied by the removals is dropped: with A disallowed, the group [A]
                // disappears while [A, B] becomes [B].
                if (!list.isEmpty())
                    allowedAuthenticators.add(list);
            }
            authenticators = allowedAuthenticators;
        }
        return new AuthenticatorFilterOutParams().setAuthenticators(authenticators);
    }
}
