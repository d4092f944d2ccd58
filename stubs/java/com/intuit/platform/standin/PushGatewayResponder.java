// Stand-in (platform part) for the push notification gateway: answers /png/v3/* with the gateway's
// {"result":{"success":..,"error":..}} reply, computed from what the client sent: a registration needs a
// registration token and an Authorization header, a token refresh needs the old and new tokens and the
// app id and API key headers.
package com.intuit.platform.standin;

import org.json.JSONObject;

public class PushGatewayResponder implements PlatformStandInServer.Responder {

    @Override
    public PlatformStandInServer.Response respond(PlatformStandInServer.Request request) {
        String missing = null;
        try {
            JSONObject body = request.body.length == 0 ? new JSONObject() : new JSONObject(request.bodyText());
            if (request.path.startsWith("/png/v3/register")) {
                if (body.optString("gcmRegistrationId").isEmpty()) {
                    missing = "gcmRegistrationId";
                } else if (request.header("Authorization") == null) {
                    return PlatformStandInServer.Response.json(401, "{}");
                }
            } else if (request.path.startsWith("/png/v3/tokenrefresh")) {
                if (body.optString("newDeviceToken").isEmpty() || body.optString("oldDeviceToken").isEmpty()) {
                    missing = "device tokens";
                } else if (request.header("intuit_appid") == null || request.header("Authorization") == null) {
                    return PlatformStandInServer.Response.json(401, "{}");
                }
            }
        } catch (Exception e) {
            missing = "a JSON body";
        }
        if (missing != null) {
            return PlatformStandInServer.Response.json(200, "{\"result\":{\"success\":false,\"error\":{\"code\":\"400\",\"category\":\"VALIDATION\",\"description\":\"missing "
                    + missing + "\"}}}");
        }
        return PlatformStandInServer.Response.json(200, "{\"result\":{\"success\":true}}");
    }
}
