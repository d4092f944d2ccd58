package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;

public class DefaultRestClientFactory extends RestClientFactory {
    /**
     * This method provides a factory method to create a REST client for use by the AppSDKPlus library.
     * Use this method if you want to use OOB implementation of REST client that uses JSON pay load.
     * Implement similar methods in a {@link RestClientFactory} sub class if you want other implementations of REST
     * i.e. session data in cookie, etc.
     * @param context application context
     * @param authMethod name of an {@link AuthType} constant, or null for the default client
     * @return REST client
     */
    @Override
    public IRestClient createRestClient(Context context, String authMethod)
    {
        if (authMethod == null) {
            return new DefaultRestClient(context.getApplicationContext());
        } else {
            HashMap<String, Pair<DefaultRestClient.SessionType, DefaultRestClient.SessionType>> map = new HashMap<>();
            // selected by the AuthType constant
            switch(AuthType.valueOf(authMethod)) {
                case JSON:
                    return new DefaultRestClient(context.getApplicationContext());
                case COOKIE:
                    map.put("default", new Pair<>(DefaultRestClient.SessionType.COOKIE, DefaultRestClient.SessionType.COOKIE));
                    return new DefaultRestClient(context.getApplicationContext(), map);
                case OIDC_HEADER:
                    // HEADER sending with JSON receiving is the one pair that needs
                    // OidcRestClient, since the base class sends nothing for HEADER.
                    map.put("default", new Pair<>(DefaultRestClient.SessionType.HEADER, DefaultRestClient.SessionType.JSON));
                    return new OidcRestClient(context.getApplicationContext(), map);
                case JSON_BODY:
                    return new DefaultRestClient(context.getApplicationContext());
                case OIDC:
                    map.put("default", new Pair<>(DefaultRestClient.SessionType.HEADER, DefaultRestClient.SessionType.JSON));
                    return new OidcRestClient(context.getApplicationContext(), map);
            }
        }
        // Reached when the constant has no case; a name that is not an AuthType constant throws
        // IllegalArgumentException earlier, from valueOf.
        throw new IllegalArgumentException();
    }
}
