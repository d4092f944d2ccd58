/*
 * Runs the logging library against a local HTTP server on a low port, which answers /v2/log with a
 * 200 and an empty JSON object. config() builds a configuration JSON from the server's port, a
 * given level threshold and a one-second transmission interval. The first test logs one message
 * below WARN and one error. It then takes requests until both the log upload and the metrics
 * upload have arrived. The second test feeds malformed configurations and expects each one to
 * throw.
 */
package com.intuit.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.intuit.logging.config.ILConfiguration;
import com.intuit.platform.standin.PlatformStandInServer;
import com.intuit.utilities.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Remote logging and metrics upload, through the stand-in log endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntuitLoggingTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private PlatformStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformStandInServer.onLowPort();
        server.respond("/v2/log", request -> PlatformStandInServer.Response.json(200, "{}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String config(String level) {
        return "{\"oilVersion\":\"v2\",\"logging\":{\"appId\":\"app-id\",\"levels\":{\"atLevelAndHigher\":\"" + level + "\"},"
                + "\"providers\":{\"oil\":{\"type\":\"remote\",\"env\":\"qa\",\"endpoint\":{\"protocol\":\"http\",\"host\":\"127.0.0.1\","
                + "\"port\":" + server.hostAndPort().split(":")[1] + ",\"basepath\":\"/v2/log\",\"method\":\"POST\"},"
                + "\"reliableTransmission\":{\"intervalSeconds\":1}}}}}";
    }

    @Test
    public void messagesAndMetricsReachTheirEndpoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntuitLogging logging = IntuitLogging.init(app);
        // A one-second metrics interval lets the metrics report arrive while the test is still
        // taking requests.
        logging.setMetricsMonitorReportingIntervalSecs(1);
        logging.setConfiguration(ILConfiguration.getInstance().configurationFromJson(app, config("WARN")));

        logging.info("tag", "below the active levels");
        logging.error("tag", "disk full", new IllegalStateException("no space"));

        // Requests are taken in whatever order they arrive. The loop ends only once both paths
        // have been seen, and any other path fails the test.
        boolean log = false, metrics = false;
        while (!log || !metrics) {
            PlatformStandInServer.Request request = Waits.take(server);
            if (request.path.equals("/v2/log")) {
                log = true;
                assertEquals("application/gzip", request.header("Content-Type"));
                assertTrue(request.bodyText(), request.bodyText().contains("\"message\":\"disk full\""));
                assertTrue(request.bodyText().contains("\"text\":\"no space\""));
                // The info call is below the WARN threshold, so its text must be absent from the
                // upload.
                assertTrue(!request.bodyText().contains("below the active levels"));
            } else if (request.path.equals("/v2/log/message")) {
                metrics = true;
                assertTrue(request.bodyText(), request.bodyText().contains("\"eventType\":\"METRICS\""));
            } else {
                fail("unexpected " + request.path);
            }
        }
    }

    @Test
    public void configurationsOutsideTheSchemaAreRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Three shapes that must be refused: an object with only env, a provider whose type is not
        // remote, and a flat object holding appId, apiKey and env.
        String[] bad = {"{\"env\":\"qa\"}", "{\"logging\":{\"providers\":{\"oil\":{\"type\":\"carrier-pigeon\"}}}}",
                "{\"appId\":\"a\",\"apiKey\":\"k\",\"env\":\"staging\"}"};
        for (String json : bad) {
            try {
                ILConfiguration.getInstance().configurationFromJson(app, json);
                // fail throws AssertionError, which is not an Exception, so the catch below cannot
                // swallow an accepted configuration.
                fail("accepted " + json);
            } catch (Exception expected) {
                // refused
            }
        }
    }
}
