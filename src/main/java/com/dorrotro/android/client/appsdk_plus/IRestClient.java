package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;

/**
 * REST transport of AppSDKPlus: posts one JSON request to the server and returns its JSON reply.
 */
public interface IRestClient {
    JsonObject sendRequest(JsonObject jsonRequest, RestParams restParams);
}
