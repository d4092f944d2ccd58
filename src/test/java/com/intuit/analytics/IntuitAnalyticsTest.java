/*
 * Runs the analytics library under Robolectric against a local HTTPS PlatformStandInServer, which
 * setUp registers to answer /v1/events/ with 200 and an empty JSON body. setUp also swaps the
 * JVM-wide default HttpsURLConnection socket factory for one that accepts the server's freshly
 * generated certificate, and tearDown restores it and stops the server. The first test sends an
 * event through the analytics object and then a page view through DataCapture, flushing the
 * integration after each and reading the uploaded JSON back from the server. The second test
 * records what the integration listener reports for a failed flush and then a successful one.
 * configuration() builds the settings both tests share, pointing the integration at the server.
 */
package com.intuit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.intuit.analytics.intuitintegration.IAIntuitIntegration;
import com.intuit.analytics.intuitintegration.IAIntuitIntegrationListener;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mos.deviceinfo.DeviceInfo;
import com.intuit.platform.standin.PlatformStandInServer;
import com.intuit.utilities.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Events batched per topic and sent gzipped to the (https) upload stand-in; the DataCapture bridge
 * (MobileComponentEvent broadcast); the device info in the payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntuitAnalyticsTest {

    /**
     * Recreated by each setUp; configuration() reads its host and port, so it must exist before
     * any test builds a configuration.
     */
    private PlatformStandInServer server;
    /**
     * The default socket factory is static for the whole JVM, so it is kept here and restored in
     * tearDown; otherwise the test certificate would stay in force for later tests.
     */
    private SSLSocketFactory previousFactory;

    @Before
    public void setUp() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        server = new PlatformStandInServer(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext());
        // eachFlushIsReportedOnceOnTheMainThread replaces this handler with a 500 reply and later
        // restores the 200.
        server.respond("/v1/events/", request -> PlatformStandInServer.Response.json(200, "{}"));
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This is the client side of the handshake: HttpsURLConnection instances that set no
        // factory of their own now accept the certificate made above.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop();
    }

    @Test
    public void trackedAndBridgedEventsAreUploadedPerTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IAConfiguration configuration = configuration();
        // The same integration instance is handed to the analytics object, so the test can poll
        // and flush the store that receives the tracked events.
        final IAIntuitIntegration integration = new IAIntuitIntegration(app, configuration);
        IntuitAnalytics analytics = new IntuitAnalytics(app, configuration, integration, null);

        // The value equals the configuration's deviceId, so the device_id assertion holds
        // whichever of the two the payload takes it from.
        analytics.trackSessionProperty("ID", "device-1");
        analytics.trackEvent("Button_Clicked", new HashMap<String, Object>(Collections.singletonMap("screen", "home")), false);
        // The wait shows that storing is not immediate; a flush issued before the event is stored
        // could find nothing to send.
        Waits.until("the event to be stored", integration::hasEvents);
        integration.flush();

        // The upload path ends with the configured topic, app-topic.
        PlatformStandInServer.Request request = Waits.take(server);
        assertEquals("/v1/events/app-topic", request.path);
        // The body is a JSON array of batches; each batch holds an application object and a data
        // array of groups, each with its events and session.
        JSONObject payload = new JSONArray(request.bodyText()).getJSONObject(0);
        JSONObject application = payload.getJSONObject("application");
        assertEquals("app.id", application.getString("app_id"));
        assertEquals("device-1", application.getString("device_id"));
        // Pins the OS name Robolectric reports, then expects the os field to be name and version
        // joined by a comma and space, e.g. VANILLA_ICE_CREAM followed by ", " and the version.
        assertEquals("VANILLA_ICE_CREAM", DeviceInfo.osName());
        assertEquals(DeviceInfo.osName() + ", " + DeviceInfo.osVersion(), application.getString("os"));
        JSONObject data = payload.getJSONArray("data").getJSONObject(0);
        JSONObject event = data.getJSONArray("events").getJSONObject(0);
        assertEquals("Button_Clicked", event.getString("event_name"));
        assertEquals("device-1", data.getJSONObject("session").getJSONObject("properties").getString("ID"));
        // Waiting for the store to empty makes the later hasEvents wait see only the bridged page
        // view, not the event already sent.
        Waits.until("the sent events to be deleted", () -> !integration.hasEvents());

        DataCapture.initialize(app);
        // The test expects the last path segment of this URL, capture-topic, to become the upload
        // topic in place of the configured app-topic.
        DataCapture.setServerURL("https://clickstream.example/v1/capture-topic");
        DataCapture.setAppID("app.id");
        Map<String, String> properties = Collections.singletonMap("device_type", "smartphone");
        // DataCapture is never given the integration, so this page view can reach it only through
        // the bridge.
        DataCapture.trackPageView("Welcome", properties);
        Waits.until("the bridged event to be stored", integration::hasEvents);
        integration.flush();

        request = Waits.take(server);
        assertEquals("/v1/events/capture-topic", request.path);
        JSONObject bridged = new JSONArray(request.bodyText()).getJSONObject(0).getJSONArray("data").getJSONObject(0)
                .getJSONArray("events").getJSONObject(0);
        // The page view is uploaded as a PageView event, and the page name is expected somewhere
        // in its JSON, which also serves as the failure message.
        assertEquals("PageView", bridged.getString("event_name"));
        assertTrue(bridged.toString(), bridged.toString().contains("Welcome"));
    }

    @Test
    public void eachFlushIsReportedOnceOnTheMainThread() throws Exception {
        // Every upload now fails with 500, so the first flush must be reported as failed.
        server.respond("/v1/events/", request -> PlatformStandInServer.Response.json(500, "{}"));
        Application app = RuntimeEnvironment.getApplication();
        IAConfiguration configuration = configuration();
        final IAIntuitIntegration integration = new IAIntuitIntegration(app, configuration);
        // Synchronized because the listener and the polling test body both touch it; each
        // assertion copies it into an ArrayList before comparing.
        final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
        integration.setIntuitIntegrationListener(new IAIntuitIntegrationListener() {
            @Override
            public void flushRequired(IAIntuitIntegration iaIntuitIntegration, long eventCount) {
            }

            @Override
            public void flushCompleted(IAIntuitIntegration iaIntuitIntegration, boolean success) {
                // Each report combines the outcome and the thread, e.g. "failed on main", so a
                // single list comparison checks result, thread and number of reports together.
                reports.add((success ? "sent" : "failed") + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
            }
        });

        integration.trackEvent("Button_Clicked", new HashMap<String, Object>());
        integration.flush();
        // Waiting for the request first ensures the flush reached the server before its report is
        // awaited.
        Waits.take(server);
        Waits.until("the failed flush to be delivered", () -> reports.contains("failed on main"));
        // Exactly one entry is expected; a second report for the same flush would fail this.
        assertEquals(Collections.singletonList("failed on main"), new ArrayList<>(reports));

        // The second flush still produces a request, so the events from the failed flush were
        // kept; only after a 200 does hasEvents turn false.
        server.respond("/v1/events/", request -> PlatformStandInServer.Response.json(200, "{}"));
        integration.flush();
        Waits.take(server);
        Waits.until("the sent flush to be delivered", () -> reports.contains("sent on main"));
        assertEquals(Arrays.asList("failed on main", "sent on main"), new ArrayList<>(reports));
        assertEquals(false, integration.hasEvents());
    }

    private IAConfiguration configuration() {
        IAConfiguration configuration = new IAConfiguration();
        // Points the integration at the HTTPS server from setUp.
        configuration.intuitIntegrationHostname = server.hostAndPort();
        configuration.intuitIntegrationTopic = "app-topic";
        configuration.appId = "app.id";
        configuration.appName = "App";
        configuration.appVersion = "3.1.2";
        configuration.deviceId = "device-1";
        return configuration;
    }

    @Test(expected = IAException.class)
    public void configurationWithoutHostIsRefused() throws Exception {
        IAConfiguration configuration = new IAConfiguration();
        configuration.intuitIntegrationTopic = "topic";
        configuration.appId = "a";
        configuration.appName = "A";
        configuration.appVersion = "1";
        // Every other required field is set, so the expected IAException is attributed to the
        // missing intuitIntegrationHostname; this constructor is not given an integration.
        new IntuitAnalytics(RuntimeEnvironment.getApplication(), configuration);
    }
}
