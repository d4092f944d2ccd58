/*
 * Caches, per token, the authenticator list from an ASM GetInfo request, so lookups within two
 * seconds skip the request. getAuthenticatorsInfo serves a cached entry while fresh; once the
 * shared timestamp ages past the timeout it reloads every cached token, resets the clock, then
 * loads the requested token if still absent.
 */
package com.dorrotro.android.uaf.framework.service;

import com.google.gson.Gson;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.GetInfoOut;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthnrInfoMgnr {
    public final static String TAG = "AuthnrInfoMgnr";
    private final static long CACHE_TIMEOUT_MILLI = 2 * 1000;

    /**
     * Set at construction, so an empty cache still counts as fresh for its first two seconds.
     */
    public long lastRefreshTime = System.currentTimeMillis();
    public final Map<String, ArrayList<AuthenticatorInfo>> infoCache =
            new ConcurrentHashMap<String, ArrayList<AuthenticatorInfo>>();

    public AuthnrInfoMgnr() {
    }

    public final boolean isCacheFresh() {
        return (System.currentTimeMillis() - lastRefreshTime) < CACHE_TIMEOUT_MILLI;
    }

    public ArrayList<AuthenticatorInfo> getAuthenticatorsInfo(String token) {
        try {
            if (infoCache.containsKey(token) && isCacheFresh()) {
                return infoCache.get(token);
            } else {
                // A stale cache reloads every known token, not just the requested one.
                if (!isCacheFresh()) {
                    for (Iterator<String> tokens = infoCache.keySet().iterator(); tokens.hasNext(); ) {
                        String aToken = tokens.next();
                        loadAuthenticatorsInfo(aToken);
                    }
                    lastRefreshTime = System.currentTimeMillis();
                }

                if (!infoCache.containsKey(token))
                    loadAuthenticatorsInfo(token);
            }
        }
        catch (AsmException e) {
            // An exception mid-loop skips the timestamp reset, so the next call retries the
            // refresh; the cached entry, or null if this token never loaded, is still returned.
            Logger.w(TAG, "getAuthenticatorsInfo failed", e);
        }
        return infoCache.get(token);
    }

    public final void loadAuthenticatorsInfo(String token) {
        // Create request
        ASMRequest request = new ASMRequest();
        request.requestType = ASMRequest.RequestType.GetInfo;
        request.asmVersion  = new Version((short)1, (short)0);

        // Send request
        ASMResponse response = AuthenticatorManager.executeAsmRequest(request, token);

        // Read the authenticator info
        Gson gson = JsonObjectAdapter.GsonBuilder().create();
        // responseData is parsed as GetInfoOut JSON using the project's Gson setup.
        GetInfoOut out = gson.fromJson(response.responseData, GetInfoOut.class);
        ArrayList<AuthenticatorInfo> list = (ArrayList<AuthenticatorInfo>) out.Authenticators;
        // A null or empty list stores nothing, so any earlier entry for the token stays cached.
        if ((list != null) && (list.size() > 0)) {
            infoCache.put(token, list);
        } else {
            Logger.e(TAG, "getAuthenticatorsInfo failed to getInfo ");
        }
    }
}
