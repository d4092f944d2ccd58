/*
 * Checks that, after sign-in, the app registers the device with the push gateway named by the
 * ttu.pushGatewayUrl system property. The test starts three servers: a gateway, an identity server
 * holding one user, and a user-data server backed by that identity server. It points the four
 * PRODTAX base-URL properties at the identity server. It then drives push setup, an FCM token,
 * sign-in and the welcome screen's sign-in button. The register request must carry the signed-in
 * user's access token and the FCM token. The finally block clears every property and stops all
 * three servers whether or not the assertions pass.
 */
package com.intuit.mobile.png.sdk.fcm;

import static org.junit.Assert.assertEquals;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.utils.PushnotificationManager;
import ca.selviza.turbotaxuniversal.welcome.WelcomeActivity;

import com.intuit.platform.standin.PlatformStandInServer;
import com.intuit.platform.standin.PushGatewayResponder;
import com.intuit.spc.authorization.AuthTestSupport;
import com.intuit.utilities.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.app.AppStandInServer;
import standin.identity.IdentityServerStandIn;

/** The app's push registration after sign-in, sent to the gateway its setting names (its own class: the push client is a process singleton). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTurboTaxUniversalApp.class)
public class PushAfterSignInTest {

    @Test
    public void signedInUserIsRegisteredAtTheGatewaySetting() throws Exception {
        TurboTaxUniversalApp app = (TurboTaxUniversalApp) RuntimeEnvironment.getApplication();
        PlatformStandInServer gateway = new PlatformStandInServer();
        gateway.respond("/png/v3/", new PushGatewayResponder());
        IdentityServerStandIn identity = IdentityServerStandIn.start(0);
        identity.addUser("jane", "jane@example.com", "+16135550100", "Secret12");
        AppStandInServer userData = AppStandInServer.start(identity);
        // All four base URLs resolve to the one identity server. They are process-wide system
        // properties, so they stay set for later tests unless cleared in finally.
        String[] keys = {"authorization_server_base_url_PRODTAX", "access_server_base_url_PRODTAX", "accounts_server_base_url_PRODTAX",
                "configuration_server_base_url_PRODTAX"};
        for (String key : keys) System.setProperty(key, identity.baseUrl());
        System.setProperty("ttu.pushGatewayUrl", gateway.url(""));
        try {
            // The app's start sets up push; FCM hands its token to the instance-id service; the user is signed in
            // and taps "Sign in" on the welcome screen, which goes on to the user data.
            PushnotificationManager.initPushNotificationSDK(app);
            Robolectric.setupService(FCMInstanceIDListenerService.class).setToken("fcm-token");
            AuthTestSupport.INSTANCE.signIn(app.getDefaultAuthorizationClient(), "jane", "Secret12");
            Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.sign_in).performClick();

            // Waits.take returns the next request the gateway received, and the first one must be
            // the registration.
            PlatformStandInServer.Request request = Waits.take(gateway);
            assertEquals("/png/v3/register", request.path);
            // The expected header is read back from the authorization client after sign-in, so it
            // matches whatever access token the identity server issued.
            assertEquals("Bearer " + app.getDefaultAuthorizationClient().getSecureData().getAccessToken(), request.header("Authorization"));
            assertEquals("fcm-token", new JSONObject(request.bodyText()).getString("gcmRegistrationId"));
        } finally {
            for (String key : keys) System.clearProperty(key);
            System.clearProperty("ttu.pushGatewayUrl");
            userData.stop();
            identity.stop();
            gateway.stop();
        }
    }
}
