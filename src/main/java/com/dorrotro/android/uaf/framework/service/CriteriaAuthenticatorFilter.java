/*
 * Keeps only the authenticator groups in which every member meets at least one criterion,
 * preserving their order. Criteria are ORed per authenticator and ANDed across a group, so one
 * failing member drops the whole group.
 */
package com.dorrotro.android.uaf.framework.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class CriteriaAuthenticatorFilter implements IAuthenticatorFilter {

    public final JsonArray criteria;

    public CriteriaAuthenticatorFilter(JsonArray criteria) {
        this.criteria = criteria;
    }

    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams params) {
        List<List<AuthenticatorInfo>> filteredAuthenticators = new ArrayList<List<AuthenticatorInfo>>();

        for (List<AuthenticatorInfo> authenticatorGroup : params.authenticators) {
            // An empty group skips the inner loop, keeps this true and is kept.
            boolean passed = true;
            for (AuthenticatorInfo a : authenticatorGroup) {
                // Reset for each authenticator; with an empty criteria array the loop below never
                // runs, so the authenticator passes.
                passed = true;
                // A numeric criterium is a user verification mask, anything else an AAID
                for (JsonElement criterium : criteria) {
                    try {
                        int uvMask = criterium.getAsInt();
                        // Every bit of the mask must be set: userVerification 6 passes mask 2 (6 &
                        // 2 = 2), while 4 fails it (4 & 2 = 0).
                        passed = (a.userVerification & uvMask) == uvMask;
                    } catch (NumberFormatException e) {
                        // AAID matching here ignores case.
                        passed = a.aaid.equalsIgnoreCase(criterium.getAsString());
                    }
                    if (passed)
                        break;
                }
                if (!passed)
                    break;
            }
            if (passed)
                filteredAuthenticators.add(authenticatorGroup);
        }
        return new AuthenticatorFilterOutParams().setAuthenticators(filteredAuthenticators);
    }
}
