/*
 * Chooses authenticator groups for Auth operations by reusing the group picked before, which is
 * stored as a set of AAIDs in the SelectAndRemember shared preferences. When that does not apply,
 * it asks UIAuthenticatorFilter and saves the new pick. Any other operation type goes straight to
 * UIAuthenticatorFilter.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectAndRemember implements IAuthenticatorFilter {

    /**
     * Counts Auth calls on this instance; the stored choice is applied only on the first, and
     * later calls always go to the UI.
     */
    public int authCount = 0;
    public SharedPreferences prefs;

    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams p) {
        if(!p.operationType.equals(OperationType.Auth))
            return new UIAuthenticatorFilter().process(p);
        authCount++;
        List<List<AuthenticatorInfo>> outAuthenticators = null;
        prefs = p.context.getSharedPreferences("SelectAndRemember", Context.MODE_PRIVATE);
        List<List<AuthenticatorInfo>> authenticators = p.authenticators;
        Set<String> aaidSet = prefs.getStringSet("aaid",new HashSet<String>());
        for(List<AuthenticatorInfo> aig : authenticators)
        {
            boolean match = true;
            // A group matches only if its AAID set equals the stored one: with {A, B} stored,
            // groups [A] and [A, C] fail and [B, A] matches.
            if(aig.size()==aaidSet.size())
            {
                Set<String> candAaidSet = new HashSet<String>();
                for(AuthenticatorInfo ai : aig)
                {
                    candAaidSet.add(ai.aaid);
                }
                match = aaidSet.equals(candAaidSet);
            }
            else
                match = false;

            if(match) // Found match
            {
                outAuthenticators = new ArrayList<List<AuthenticatorInfo>>();
                outAuthenticators.add(aig);
                break;
            }
        }

        AuthenticatorFilterOutParams out = null;
        // Without a match, or from the second Auth call on, the UI result is used, and the AAIDs
        // of its first group replace the stored set.
        if(outAuthenticators!=null && authCount==1) {
            out = new AuthenticatorFilterOutParams().setAuthenticators(outAuthenticators);
        }
        else
        {
            out = new UIAuthenticatorFilter().process(p);
            List<AuthenticatorInfo> aig = out.mAuthenticators.get(0);
            Set<String> candAaidSet = new HashSet<String>();
            for(AuthenticatorInfo ai : aig)
                candAaidSet.add(ai.aaid);
            SharedPreferences.Editor editor = prefs.edit();
            // clear removes every key in this preferences file before the new set is written, so
            // only the latest choice remains.
            editor.clear();
            editor.putStringSet("aaid",candAaidSet).apply();
        }
        return out;
    }
}
