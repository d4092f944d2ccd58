/*
 * Removes duplicate authenticator groups, keeping the first group of each kind and preserving the
 * input order.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class TitleBasedAuthenticatorFilter implements IAuthenticatorFilter {

    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams p) {
        List<List<AuthenticatorInfo>> outAuthenticators = new ArrayList<List<AuthenticatorInfo>>();
        List<List<AuthenticatorInfo>> authenticators = p.authenticators;
        for(List<AuthenticatorInfo> aig : authenticators)
        {
            boolean match = false;
            for(List<AuthenticatorInfo> addedAig : outAuthenticators)
            {
                // A candidate can only match a kept group of the same size, and only if every kept
                // authenticator finds one in the candidate with the same title and the same AAID
                // text before the first #.
                if(addedAig.size() != aig.size())
                    continue;
                // An empty group never counts as a duplicate
                match = !addedAig.isEmpty();
                for(AuthenticatorInfo addedAi : addedAig)
                {
                    boolean aiSubmatch =  false;
                    for(AuthenticatorInfo ai : aig)
                    {
                        // For example, kept {title Face, aaid X#1} and candidate {title Face, aaid
                        // X#2} both compare as X, so the candidate is dropped; a different title
                        // would keep it.
                        if(addedAi.title.equals(ai.title) && addedAi.aaid.split("#")[0].equals(ai.aaid.split("#")[0]))
                        {
                            aiSubmatch = true;
                            break;
                        }
                    }
                    if(!aiSubmatch)
                    {
                        match = false;
                        break;
                    }
                }
                if(match)
                    break;
            }
            // Kept groups go into the output list itself, so later candidates are compared against
            // them too.
            if(!match) // Can not find match
                outAuthenticators.add(aig);
        }
        return new AuthenticatorFilterOutParams().setAuthenticators(outAuthenticators);
    }
}
