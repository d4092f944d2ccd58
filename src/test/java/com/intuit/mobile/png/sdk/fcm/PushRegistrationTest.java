/*
 * Drives the push client through registration, token refresh and a refused registration against a
 * local gateway server, all in one test. The callback stores its result in outcome[0]: the
 * response map on success, or the integer code on failure. Each stage waits until that slot is
 * non-null, then checks the type or value. The token is set on the instance-id service before
 * registering, because the register body is expected to carry it. Setting a second token then
 * produces a refresh request that pairs the old token with the new one.
 */
package com.intuit.mobile.png.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.intuit.mobile.png.sdk.PushClient;
import com.intuit.mobile.png.sdk.callback.PushCallback;
import com.intuit.mobile.png.sdk.cbo.PushEnvironment;
import com.intuit.mobile.png.sdk.cbo.PushInstallation;
import com.intuit.mobile.png.sdk.cbo.PushRegister;
import com.intuit.mobile.png.sdk.cbo.internal.PushClientError;
import com.intuit.mobile.png.sdk.util.Util;
import com.intuit.platform.standin.PlatformStandInServer;
import com.intuit.platform.standin.PushGatewayResponder;
import com.intuit.utilities.Waits;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Push registration and FCM token refresh against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRegistrationTest {

    private PlatformStandInServer server;
    /**
     * One-slot holder the anonymous callback writes into. Null means no result yet, and it is
     * reset to null before the second registration.
     */
    private final Object[] outcome = new Object[1];

    private final PushCallback callback = new PushCallback() {
        public void onSuccess(Map<String, String> response) { outcome[0] = response; }
        // Only the code is kept on failure, so a failure shows as an Integer in outcome[0] and a
        // success as a Map.
        public void onFailure(PushClientError error, int code) { outcome[0] = code; }
    };

    @Before
    public void setUp() throws Exception {
        server = new PlatformStandInServer();
        server.respond("/png/v3/", new PushGatewayResponder());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registrationTokenRefreshAndRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushClient client = PushClient.getInstance(app);
        PushInstallation installation = new PushInstallation();
        installation.setEnvironment(PushEnvironment.E2E);
        installation.setOverrideURL(server.url(""));
        installation.setIntuitAppId("app.id");
        installation.setIntuitApiKey("api-key");
        client.initPush(installation);
        FCMInstanceIDListenerService service = Robolectric.setupService(FCMInstanceIDListenerService.class);
        service.setContext(app);
        service.setToken("token-1");
        // Confirms the token the service received is the current one before it is sent in the
        // registration.
        assertEquals("token-1", Util.getCurrentToken(app));

        PushRegister register = new PushRegister();
        register.setBearerToken("bearer-1");
        register.addGroup("RegisteredUsers");
        // The property is expected under metadata in the register body as the integer 2024,
        // checked below.
        client.setPushProperty("taxYear", 2024, null);
        client.registerPush(register, callback);
        PlatformStandInServer.Request request = Waits.take(server);
        assertEquals("/png/v3/register", request.path);
        assertEquals("Bearer bearer-1", request.header("Authorization"));
        JSONObject body = new JSONObject(request.bodyText());
        assertEquals("token-1", body.getString("gcmRegistrationId"));
        assertEquals("RegisteredUsers", body.getJSONArray("groups").getString(0));
        assertEquals(2024, body.getJSONObject("metadata").getInt("taxYear"));
        Waits.until("the registration result", () -> outcome[0] != null);
        assertTrue(outcome[0] instanceof Map);

        // A second token triggers a refresh request with no explicit client call. Its body pairs
        // the previous token-1 with token-2.
        service.setToken("token-2");
        request = Waits.take(server);
        assertEquals("/png/v3/tokenrefresh", request.path);
        body = new JSONObject(request.bodyText());
        assertEquals("token-1", body.getString("oldDeviceToken"));
        assertEquals("token-2", body.getString("newDeviceToken"));
        // The stored token may change after the refresh request is sent, so it is polled rather
        // than checked at once.
        Waits.until("the new token to be kept", () -> "token-2".equals(Util.getCurrentToken(app)));

        // A registration the gateway refuses (no credentials: 401) is not retried with back-off: it fails with the
        // backend code.
        PushInstallation bare = new PushInstallation();
        // This installation has only the server URL: no environment, app id or API key.
        bare.setOverrideURL(server.url(""));
        client.initPush(bare);
        // Cleared so the wait below sees only the second registration's result.
        outcome[0] = null;
        client.registerPush(new PushRegister(), callback);
        Waits.take(server);
        Waits.until("the refusal", () -> outcome[0] != null);
        assertEquals(2001, outcome[0]);
    }
}
