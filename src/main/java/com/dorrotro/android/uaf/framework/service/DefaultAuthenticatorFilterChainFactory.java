/*
 * Builds the ordered list of filters that narrow the authenticator groups. A fixed head of
 * disallowed, duplicate and title-based filters is followed by a tail chosen from the JSON options
 * string.
 */
package com.dorrotro.android.uaf.framework.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.utils.AuthenticatorFilterChainFactory;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class DefaultAuthenticatorFilterChainFactory extends AuthenticatorFilterChainFactory {
    @Override
    public List<IAuthenticatorFilter> createFilterChain(String processOpParams) {
        List<IAuthenticatorFilter> filters = new ArrayList<IAuthenticatorFilter>();
        filters.add(new DisallowedAuthenticatorFilter(IAuthenticatorFilter.OperationType.Auth));
        filters.add(new DuplicateAuthenticatorFilter());
        filters.add(new TitleBasedAuthenticatorFilter());
        filters.add(new DisallowedAuthenticatorFilter(IAuthenticatorFilter.OperationType.Reg));

        // With null options neither branch below applies, so the chain ends with the UI filter.
        if(processOpParams != null) {
            JsonObject auth = new JsonParser().parse(processOpParams).getAsJsonObject();
            if (auth.has("criteria"))
                filters.add(new CriteriaAuthenticatorFilter(auth.get("criteria").getAsJsonArray()));

            // Only the key's presence is checked. When it is there, the chain ends with the retry
            // and select-and-remember filters, and the UI filter is not added.
            if (auth.has("selectAndRemember")) {
                filters.add(new RetryAuthenticatorFilter());
                filters.add(new SelectAndRemember());
                return filters;
            }
        }

        filters.add(new UIAuthenticatorFilter());
        return filters;
    }
}
