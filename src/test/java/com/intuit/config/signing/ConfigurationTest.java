/*
 * Tests signed remote configuration: a SignedConfigPublisher serves each profile's JSON and its
 * signature file from a PlatformStandInServer under /app/, and load() points the Configuration
 * singleton at it with the given verification secrets and starts a load. The callback writes into
 * one-element arrays so the assertions can read what it received. setUp creates a fresh server,
 * publisher and 2048-bit RSA key pair for each test, and pem() turns the public key into the text
 * form the client accepts as a secret. validate() skips the network and hands prebuilt responses
 * straight to a Validator, to check which signature version is chosen and which error comes back.
 */
package com.intuit.config.signing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.intuit.config.signing.validation.ErrorType;
import com.intuit.config.signing.validation.Status;
import com.intuit.platform.standin.PlatformStandInServer;
import com.intuit.platform.standin.SignedConfigPublisher;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** The signed remote config, fetched from the stand-in and checked with v4, v2 and v1 signatures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {

    private static final String SECRET = "test-hmac-secret";

    private PlatformStandInServer server;
    private SignedConfigPublisher publisher;
    private KeyPair keys;
    private final Configuration.ConfigFailureType[] failure = new Configuration.ConfigFailureType[1];
    private final ErrorType[] error = new ErrorType[1];
    private final boolean[] success = new boolean[1];

    /**
     * The arrays keep their values across loads within one test; only failure[0] is reset, in
     * tamperedConfigIsRefused.
     */
    private final Configuration.IConfigurationCallBack callBack = new Configuration.IConfigurationCallBack() {
        public void onConfigSuccess() { success[0] = true; }
        public void onConfigFailure(Configuration.ConfigFailureType type, ErrorType errorType) { failure[0] = type; error[0] = errorType; }
    };

    @Before
    public void setUp() throws Exception {
        server = new PlatformStandInServer();
        publisher = new SignedConfigPublisher(server, "/app/");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String pem() {
        // Wraps the DER-encoded X.509 public key in PEM markers as a single base64 line; the
        // client receives it in the same secrets array as the HMAC secret.
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeBase64String(keys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----";
    }

    /**
     * Each string in secrets is verification material: the PEM for RSA-signed profiles and SECRET
     * for HMAC-signed ones.
     */
    private void load(String... secrets) throws Exception {
        ConfigContext context = new ConfigContext();
        context.configHostName = publisher.host();
        context.branch = "";
        context.appId = "app";
        // Profiles are layered in this order, with later ones overriding keys of earlier ones, as
        // verifiedProfilesAreLayeredInOrder shows.
        context.profiles = new String[] {"android", "android_3.1.2"};
        context.secrets = secrets;
        Configuration.getInstance().setUp(context);
        // The assertions follow at once, so the tests rely on the callback having run by the time
        // loadConfig returns.
        Configuration.getInstance().loadConfig(0, callBack);
    }

    @Test
    public void verifiedProfilesAreLayeredInOrder() throws Exception {
        // android is signed only with the RSA key and android_3.1.2 only with the HMAC secret, so
        // both kinds of verification must pass for success.
        publisher.publish("android", "{\"showMyDocs\":true,\"appCurrentTaxYear\":2020,\"userGroup\":\"a\"}", keys.getPrivate(), null, false);
        publisher.publish("android_3.1.2", "{\"appCurrentTaxYear\":2024}", null, SECRET, false);

        load(pem(), SECRET);

        assertEquals(true, success[0]);
        // 2024 comes from android_3.1.2 and overrides 2020 from android, while userGroup and
        // showMyDocs exist only in android and come through unchanged.
        assertEquals(2024, Configuration.getInstance().getInt("appCurrentTaxYear", 0));
        assertEquals("a", Configuration.getInstance().getString("userGroup", null));
        assertEquals(true, Configuration.getInstance().getBoolean("showMyDocs", false));
    }

    @Test
    public void tamperedConfigIsRefused() throws Exception {
        publisher.publish("android", "{\"userGroup\":\"a\"}", keys.getPrivate(), SECRET, true);
        publisher.publish("android_3.1.2", "{}", keys.getPrivate(), null, false);
        // The served data is replaced after signing, so the fetched bytes no longer match the
        // published signatures.
        server.put("/app/android.json", PlatformStandInServer.Response.json(200, "{\"userGroup\":\"b\"}"));

        load(pem(), SECRET);

        assertEquals(Configuration.ConfigFailureType.ValidationFailed, failure[0]);
        assertEquals(ErrorType.SignatureMismatch, error[0]);

        // A signature file holding only the plain hash, which anyone can work out for the swapped data, is refused too.
        failure[0] = null;
        publisher.publish("android", "{\"userGroup\":\"b\"}", null, null, true);

        load(pem(), SECRET);

        assertEquals(false, success[0]);
        assertEquals(Configuration.ConfigFailureType.ValidationFailed, failure[0]);
    }

    private ValidationResponse validate(String data, String signatureJson, SignatureMaterielList keyList) throws Exception {
        // Both responses are built as if fetched with status 200, with the text and the bytes
        // taken from the same string.
        ValidationResponseState primary = new ValidationResponseState(new URL("http://h/d"), RequestType.Data);
        primary.httpStatusCode = 200;
        primary.stringData = data;
        primary.data = data.getBytes(StandardCharsets.UTF_8);
        ValidationResponseState signature = new ValidationResponseState(new URL("http://h/s"), RequestType.Signature);
        signature.httpStatusCode = 200;
        signature.stringData = signatureJson;
        signature.data = signatureJson.getBytes(StandardCharsets.UTF_8);
        return new Validator(keyList, true).process(primary, signature, 0);
    }

    @Test
    public void signatureVersionsAreCheckedByPrecedence() throws Exception {
        String data = "{\"a\":1}";
        Signer signer = new Signer();
        // The HMAC uses SECRET as key, while sha is a plain SHA-256 of the same data that needs no
        // key to compute.
        String hmac = signer.hmac(data.getBytes(StandardCharsets.UTF_8), SECRET.getBytes(StandardCharsets.UTF_8), HashType.SHA256);
        String sha = signer.hash(data, HashType.SHA256);
        SignatureMaterielList secretOnly = new SignatureMaterielList(new String[] {SECRET});

        // Only the secret is supplied, so the 4.0.0 entry cannot be the one that matches; the
        // expected result is Verified through 2.0.0.
        ValidationResponse v2 = validate(data, "{\"4.0.0\":\"00\",\"2.0.0\":\"" + hmac + "\"}", secretOnly);
        assertEquals(Status.Verified, v2.status);
        assertEquals(SignatureType.V_2_0_0, v2.matchedSignature.signatureType);

        // The same HMAC checked with a different secret gives SignatureMismatch rather than
        // NoKeys.
        ValidationResponse wrongSecret = validate(data, "{\"2.0.0\":\"" + hmac + "\"}", new SignatureMaterielList(new String[] {"other"}));
        assertEquals(ErrorType.SignatureMismatch, wrongSecret.errorType);

        // The expected result is a match on the 1.0.0 plain hash when that is the only entry and
        // the key list holds a secret.
        ValidationResponse v1 = validate(data, "{\"1.0.0\":\"" + sha + "\"}", secretOnly);
        assertEquals(SignatureType.V_1_0_0, v1.matchedSignature.signatureType);

        // An empty key list gives NoKeys even for the 1.0.0 plain hash.
        assertEquals(ErrorType.NoKeys, validate(data, "{\"1.0.0\":\"" + sha + "\"}", new SignatureMaterielList()).errorType);
        // A signature file that is not JSON is reported before any signature is compared.
        assertEquals(ErrorType.SignatureJSONConversionError, validate(data, "not json", secretOnly).errorType);
    }
}
