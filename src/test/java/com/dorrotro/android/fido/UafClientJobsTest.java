/*
 * Runs registration, authentication and deregistration end to end through AppSDK2 with a UAF
 * instance against FidoStandInServer. Each SDK call runs on FidoTestDevice's worker while the test
 * thread answers the biometric prompt through FidoBiometricPromptShadow. Every test starts from a
 * reset device and a new server, activity and SDK. Most tests register first and then act on that
 * registration. The last test instead calls LocationTracker directly, to check that a permission
 * request survives recreation of the helper activity.
 */
package com.dorrotro.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.util.Base64;

import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKFactory;
import com.dorrotro.android.client.appsdk.Extension;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.extension.LocationTracker;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.helperActivity;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import standin.fido.FidoStandInServer;
import standin.fido.SoftwareKeyStoreProvider;

/**
 * The UAF jobs as the sign-in's NnlAdapter drives them: AppSDK2 over the in-process UAF client,
 * the ASM, the fingerprint authenticator (biometric prompt) and the Java authenticator kernel,
 * against the FIDO server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = FidoBiometricPromptShadow.class)
public class UafClientJobsTest {
    /**
     * Policy name sent to the server for both registration and authentication.
     */
    private static final String POLICY = "AndroidFingerprint";

    private FidoStandInServer server;
    private Activity activity;
    private AppSDK2 sdk;
    /**
     * Shared RP data; tests that need other extensions replace its extension list before calling
     * the SDK.
     */
    private AppSDK2.RPData rp;

    @Before
    public void setUp() {
        FidoTestDevice.setUp();
        server = new FidoStandInServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new AppSDK2(activity).addAppSDK(AppSDKFactory.createInstance(ProtocolType.UAF));
        rp = new AppSDK2.RPData();
        rp.callerActivity = activity;
        rp.channelBindings = new HashMap<>();
        Extension ext = new Extension();
        ext.id = "dorrotro.auth.biometric_options";
        ext.data = "{ confirmationRequired: false }";
        ext.fail_if_unknown = false;
        // Every request carries biometric_options with confirmationRequired false unless a test
        // replaces rp.extensions.
        rp.extensions = new ExtensionList(Collections.singletonList(ext));
    }

    /**
     * The init message goes to the server, the server's request goes back into process, and the
     * response goes to finishReg. A failed assertion inside surfaces through run, and the prompt
     * is always accepted.
     */
    private FidoStandInServer.Registration register() throws Exception {
        return FidoTestDevice.run(() -> {
            AppSDK2.ResponseData init = sdk.initOperation(AppSDK2.Operation.REG, rp);
            assertEquals(ResultType.SUCCESS, init.status);
            String request = server.initReg(POLICY, init.message, "user");
            AppSDK2.ResponseData response = sdk.process(rp, request);
            assertEquals(ResultType.SUCCESS, response.status);
            return server.finishReg(POLICY, response.message);
        }, FidoBiometricPromptShadow::succeed);
    }

    /**
     * No status is checked here, so tests can inspect success, cancel, no-match or key-loss
     * responses.
     */
    private AppSDK2.ResponseData authenticate(String pseudonym, Runnable onPrompt) throws Exception {
        return FidoTestDevice.run(() -> {
            AppSDK2.ResponseData init = sdk.initOperation(AppSDK2.Operation.AUTH, rp);
            return sdk.process(rp, server.initAuth(pseudonym, POLICY, init.message));
        }, onPrompt);
    }

    @Test
    public void register_storesAKeyTheServerAccepts() throws Exception {
        FidoStandInServer.Registration reg = register();

        assertEquals("4e4e#4010", reg.aaid);
        // The server records a 32-byte key ID for the registration.
        assertEquals(32, reg.keyId.length);
        // one signing key for the registration, plus the wrapping key of the authenticator store
        assertEquals(2, SoftwareKeyStoreProvider.ENTRIES.size());
    }

    @Test
    public void authenticate_signsWithTheRegisteredKey() throws Exception {
        FidoStandInServer.Registration reg = register();

        AppSDK2.ResponseData response = authenticate(reg.pseudonym, FidoBiometricPromptShadow::succeed);

        assertEquals(ResultType.SUCCESS, response.status);
        assertTrue(server.finishAuth(reg.pseudonym, response.message).startsWith("code-"));
    }

    @Test
    public void deregister_removesLocalKeysSoAuthenticationFindsNone() throws Exception {
        FidoStandInServer.Registration reg = register();

        FidoTestDevice.run(() -> {
            // Clears local registrations for the server's app ID; the callable returns null only
            // because run needs a value.
            sdk.clearLocalRegistrations(activity, FidoStandInServer.APP_ID, null);
            return null;
        }, FidoBiometricPromptShadow::succeed);

        // Only the authenticator store's wrapping key remains once the registration's signing key
        // is removed.
        assertEquals(1, SoftwareKeyStoreProvider.ENTRIES.size());
        AppSDK2.ResponseData response = authenticate(reg.pseudonym, FidoBiometricPromptShadow::succeed);
        // With no local registration left, authentication finds nothing to match.
        assertEquals(ResultType.NO_MATCH, response.status);
    }

    @Test
    public void authenticate_userCancelAtThePrompt_isCanceledAndSendsNothing() throws Exception {
        FidoStandInServer.Registration reg = register();

        AppSDK2.ResponseData response = authenticate(reg.pseudonym,
                () -> FidoBiometricPromptShadow.error(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED));

        assertEquals(ResultType.CANCELED, response.status);
        // A cancelled prompt yields no message for the server.
        assertFalse(response.message != null);
    }

    @Test
    public void authenticate_keyInvalidatedOnTheDevice_reportsKeyDisappearedAndDropsTheRegistration() throws Exception {
        FidoStandInServer.Registration reg = register();
        // Invalidates every alias, which includes the wrapping key as well as the signing key.
        for (String alias : SoftwareKeyStoreProvider.ENTRIES.keySet()) {
            SoftwareKeyStoreProvider.invalidate(alias);
        }

        AppSDK2.ResponseData first = authenticate(reg.pseudonym, FidoBiometricPromptShadow::succeed);
        AppSDK2.ResponseData second = authenticate(reg.pseudonym, FidoBiometricPromptShadow::succeed);

        // The first attempt reports the loss; the second finding no match shows the registration
        // was removed locally.
        assertEquals(ResultType.KEY_DISAPPEARED_PERMANENTLY, first.status);
        assertEquals(ResultType.NO_MATCH, second.status);
    }

    @Test
    public void authenticate_afterARegistrationWithACustomPrompt_showsTheDefaultPrompt() throws Exception {
        Extension prompt = new Extension();
        prompt.id = "dorrotro.prompt";
        // The prompt extension's data is the text in URL-safe Base64 without padding or line
        // breaks.
        prompt.data = Base64.encodeToString("Confirm your new key".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        prompt.fail_if_unknown = false;
        rp.extensions = new ExtensionList(Arrays.asList(prompt));
        FidoStandInServer.Registration reg = register();
        // description survives reset, so it can be read after register has finished.
        assertEquals("Confirm your new key", String.valueOf(FidoBiometricPromptShadow.description));

        // The empty list also drops biometric_options for this authentication.
        rp.extensions = new ExtensionList();
        AppSDK2.ResponseData response = authenticate(reg.pseudonym, FidoBiometricPromptShadow::succeed);

        assertEquals(ResultType.SUCCESS, response.status);
        // Authentication must fall back to the default prompt text rather than reuse the
        // registration's custom text.
        assertEquals(activity.getString(com.dorrotro.android.client.asm.authui.fps.R.string.nnl_asm_auth_default_prompt),
                String.valueOf(FidoBiometricPromptShadow.description));
    }

    @Test
    public void locationPermission_screenRotatedWhileAsked_waitsForTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With sendLocation set to always, starting the tracker is expected to ask for location
        // permission.
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.sendLocation, new JsonPrimitive("always"));
        LocationTracker tracker = new LocationTracker(app);
        HashMap<IExtensionProcessor.ExtProcParamKey, String> facetParams = new HashMap<>();
        facetParams.put(IExtensionProcessor.ExtProcParamKey.EXT_OP_TYPE, IExtensionProcessor.ExtensionOpType.protocol.name());
        // start is expected to block until the permission is answered, so it runs on the worker.
        Future<?> start = FidoTestDevice.WORKER.submit(() -> tracker.start(new ExtensionList(), facetParams));
        Intent asking = null;
        // Polls for up to 10 seconds for the activity the tracker starts to ask for permission.
        for (long deadline = System.currentTimeMillis() + 10000; asking == null && System.currentTimeMillis() < deadline; Thread.sleep(5)) {
            asking = shadowOf(app).getNextStartedActivity();
        }
        ActivityController<helperActivity> helper = Robolectric.buildActivity(helperActivity.class, asking).setup();

        // recreate destroys and rebuilds the helper activity, as a screen rotation does.
        helper.recreate();
        try {
            start.get(500, TimeUnit.MILLISECONDS);
        } catch (TimeoutException stillAsking) {
            // the request is still open for the user's answer
        }
        // start must still be waiting after the recreation.
        assertFalse(start.isDone());

        // The permission is granted and the result is delivered to the recreated helper with
        // request code 0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        helper.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        start.get(5, TimeUnit.SECONDS);
        // Once the answer arrives, the tracker must not report that the app lacks permission.
        assertNotEquals(LocationTracker.StatusCode.NO_APP_PERMISSION, tracker.status);
    }
}
