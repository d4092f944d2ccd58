/*
 * Trims groups that repeat a configured set of AAIDs, keeping only the first such group. The sets
 * come from the duplicateAuthenticatorSets entry of the configuration held by the Mfac instance;
 * with no entry, the groups pass through unchanged. Each configuration object with an "aaid" array
 * runs one pass over the groups, and each pass works on the output of the previous one.
 */
package com.dorrotro.android.uaf.framework.service;

import com.garletra.android.framework.service.Mfac;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class DuplicateAuthenticatorFilter implements IAuthenticatorFilter {


    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams params) {
        JsonElement config = Mfac.Instance().getConfig().get(AppSDKConfig.Key.duplicateAuthenticatorSets);
        List<List<AuthenticatorInfo>> authenticators = params.authenticators;
        if (config != null) {
            JsonArray dup = config.getAsJsonArray();
            for (int i = 0; i < dup.size(); i++) {
                JsonObject dupObj = dup.get(i).getAsJsonObject();
                if (dupObj.has("aaid")) {
                    JsonArray aaids = dupObj.getAsJsonArray("aaid");
                    List<List<AuthenticatorInfo>> filteredAuthenticators = new ArrayList<List<AuthenticatorInfo>>();
                    // Cleared by the first matching group and shared by every set in this object,
                    // so one group is kept per object, not per set. With sets [[A,B],[C]] and
                    // groups [A,B], [C], [B,A], only [A,B] remains.
                    boolean uiFound = true;

                    // Keep only the first group that matches one of the duplicate sets
                    for (List<AuthenticatorInfo> authenticatorList : authenticators) {
                        int j;
                        boolean duplicate = false;
                        for (j = 0; j < aaids.size(); j++) {
                            JsonArray duplicateAuthenticators = aaids.get(j).getAsJsonArray();
                            // A group matches a set only if the sizes agree and each of its AAIDs
                            // appears in the set. Membership is checked per item, so [A, A] also
                            // matches [A, B].
                            if (authenticatorList.size() != duplicateAuthenticators.size())
                                continue;
                            for (AuthenticatorInfo authenticatorInfo : authenticatorList) {
                                if (!duplicateAuthenticators.contains(new JsonPrimitive(authenticatorInfo.aaid))) {
                                    duplicate = false;
                                    break;
                                }
                                // An empty group never reaches this line, so it stays
                                // non-duplicate and is always kept.
                                duplicate = true;
                            }
                            if (duplicate) {
                                break;
                            }
                        }
                        if (!duplicate)
                            filteredAuthenticators.add(authenticatorList);
                        else {
                            if (uiFound) {
                                uiFound = false;
                                filteredAuthenticators.add(authenticatorList);
                            }
                        }

                    }
                    authenticators = filteredAuthenticators;
                }
            }
        }
        return new AuthenticatorFilterOutParams().setAuthenticators(authenticators);
    }
}
