/*
 * Drives AKProcessor with a KsUafAuthenticatorKernel built over FakeCrypto and a KgAuthDescriptor.
 * Register, sign and deregister commands go in as request objects, and the tests check outcomes,
 * assertions and which keys FakeCrypto still holds. The register and sign helpers share one
 * 32-byte access token, and the key handles passed to sign are decoded from the Base64 that
 * register stores. A separate test checks TLVCommandEncoder's byte layout directly. Each test gets
 * a fresh FakeCrypto, so aliases start again from key0.
 */
package com.dorrotro.android.fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.keyguard.KgAuthDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel.AKDataKeys;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.AKProcessor.AKRequestParams;
import com.dorrotro.android.uaf.asmcore.AKProcessor.AKResponseParams;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.Tlv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The UAF authenticator command encoding and the Java kernel's rules, over a crypto layer whose
 * keys are plain names (wrapping is the identity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TlvKernelTest {

    /** Crypto layer double: records keys by alias, signs with a fixed pattern. */
    static class FakeCrypto implements ICryptoLayer {
        /**
         * Aliases of keys that currently exist: generateKey adds one, removeKey drops one, and
         * signData signs only for aliases present here.
         */
        final Set<String> keys = new HashSet<>();
        /**
         * Alias counter: the first key is key0, the next key1, and so on.
         */
        int next = 0;
        /**
         * Any value other than SUCCESS makes verifyUser return null instead of a success result.
         */
        Outcome verify = Outcome.SUCCESS;

        @Override public String getLabel() { return "NNL_KS_UAF"; }

        @Override
        public OutParams verifyUser(byte[] user, boolean register, Map<AKDataKeys, Object> data) {
            return verify == Outcome.SUCCESS ? new OutParams(IMatcher.RESULT.SUCCESS, null, null) : null;
        }

        @Override
        public byte[] signData(byte[] key, byte[] data, Map<AKDataKeys, Object> collector, Signature signature) {
            // Reads the key bytes as an alias string: a known alias gets 64 zero bytes as its
            // signature, any other gets null.
            return keys.contains(new String(key)) ? new byte[64] : null;
        }

        @Override public byte[] unwrapObject(byte[] wrapped) { return wrapped; }
        @Override public int wrapGetLength(int length) { return length; }
        @Override public int unwrapGetLength(int length, byte usage) { return length; }
        @Override public byte[] exportPublicKey(byte[] key) { return new byte[65]; }
        @Override public byte[] wrapObject(byte[] object) { return object; }

        @Override
        public byte[] generateKey(Map<AKDataKeys, Object> collector) {
            // The output is alias length + 3 bytes: byte 0 holds alias length + 1, byte 1 is zero,
            // the alias starts at byte 2, and the last byte is zero. For key0 that is {5, 0, 'k',
            // 'e', 'y', '0', 0}.
            String alias = "key" + (next++);
            keys.add(alias);
            byte[] out = new byte[alias.length() + 3];
            out[0] = (byte) (alias.length() + 1);
            System.arraycopy(alias.getBytes(), 0, out, 2, alias.length());
            return out;
        }

        @Override public void removeKey(byte[] key) { keys.remove(new String(key)); }
    }

    private final FakeCrypto crypto = new FakeCrypto();
    private final AKProcessor ak = new AKProcessor(
            new KsUafAuthenticatorKernel(crypto, new KgAuthDescriptor(RuntimeEnvironment.getApplication())));
    /**
     * Access token shared by register and the accepted sign calls; a sign with a different token
     * (33 bytes below) is refused.
     */
    private final byte[] token = new byte[32];

    private AKResponseParams register(String user) {
        // Always asks for attestation type 0x3E08, the only type getAKInfo lists as supported.
        return ak.processAK(new AKRequestParams().setCmd((short) 0x3402).setFinalChallenge(new byte[32])
                .setUserName(user.getBytes()).setAttestationType((short) 0x3E08).setKHAccessToken(token));
    }

    /**
     * Takes any number of raw key handles and copies them into a mutable list for the request.
     */
    private AKResponseParams sign(byte[] accessToken, byte[]... handles) {
        return ak.processAK(new AKRequestParams().setCmd((short) 0x3403).setFinalChallenge(new byte[32])
                .setKHAccessToken(accessToken).setKeyHandles(new ArrayList<>(Arrays.asList(handles))));
    }

    private static byte[] handle(AKResponseParams reg) {
        // Turns the Base64 key handle that register leaves in regToBeStored back into the raw
        // bytes sign expects.
        return android.util.Base64.decode(reg.regToBeStored.keyHandle, AKProcessor.URL_SAFE_FLAGS);
    }

    @Test
    public void tlv_nestsLittleEndianAndRejectsBadLengths() {
        byte[] inner = new TLVCommandEncoder.Writer().putShort((short) 0x2808, (short) 0x0102).toByteArray();
        byte[] outer = new TLVCommandEncoder.Writer().put((short) 0x3602, inner).toByteArray();

        // Traced byte by byte: tag 0x3602 is written low byte first as 02 36, then length 6 as 06
        // 00. The inner item follows: tag 08 28, length 02 00, value 0x0102 as 02 01.
        assertArrayEquals(new byte[]{0x02, 0x36, 0x06, 0x00, 0x08, 0x28, 0x02, 0x00, 0x02, 0x01}, outer);
        // decode returns the top-level items, and children parses the outer item's value, yielding
        // the 0x2808 item.
        Tlv status = TLVCommandEncoder.decode(outer).get(0).children().get(0);
        assertEquals(0x0102, TLVCommandEncoder.readShort(status.value));
        // The first input declares a 5-byte value but holds only 1 byte; the second cuts the
        // length field to a single byte.
        assertThrows(IllegalArgumentException.class, () -> TLVCommandEncoder.decode(new byte[]{0x08, 0x28, 0x05, 0x00, 1}));
        assertThrows(IllegalArgumentException.class, () -> TLVCommandEncoder.decode(new byte[]{0x08, 0x28, 0x00}));
    }

    @Test
    public void getInfo_reportsTheLabelsAlgorithmAndKeyguardVerification() {
        AuthenticatorInfo info = ak.getAKInfo("4e4e#4020").generalInfo;

        assertEquals("4e4e#4020", info.aaid);
        assertEquals(1, info.authenticationAlgorithm);
        // These are the kernel's fixed values for this AAID; 0x86 matches the userVerification
        // given to 4e4e#4020 in AuthenticatorFilterTest.
        assertEquals(6, info.keyProtection);
        assertEquals(0x86, info.userVerification);
        assertEquals("UAFV1TLV", info.assertionScheme);
        assertEquals(List.of((short) 0x3E08), info.attestationTypes);
        assertEquals("text/plain", info.tcDisplayContentType);
    }

    @Test
    public void register_thenSignRules() {
        AKResponseParams alice = register("alice");
        AKResponseParams bob = register("bob");
        assertEquals(Outcome.SUCCESS, alice.getOutcome());
        // Unwraps twice: Base64 to bytes, the first top-level item's value, then that value's
        // first item, whose tag is checked.
        Tlv krd = TLVCommandEncoder.decode(TLVCommandEncoder.decode(android.util.Base64.decode(alice.assertion,
                AKProcessor.URL_SAFE_FLAGS)).get(0).value).get(0);
        // The mask reads the short tag as unsigned, so the comparison also holds for tags at or
        // above 0x8000.
        assertEquals(0x3E03, krd.tag & 0xffff);

        // one handle: signed; two handles: the user must choose, nothing is signed
        assertTrue(sign(token, handle(alice)).assertion != null);
        AKResponseParams choice = sign(token, handle(alice), handle(bob));
        assertNull(choice.assertion);
        // Usernames come back in the order the handles were passed.
        assertEquals(Arrays.asList("alice", "bob"), Arrays.asList(choice.usernames.get(0).username, choice.usernames.get(1).username));
        // a handle made for another app (access token) is not usable
        assertEquals(Outcome.ACCESS_DENIED, sign(new byte[32 + 1], handle(alice)).getOutcome());
        // a cancelled user verification fails the command and signs nothing
        crypto.verify = Outcome.CANCELED;
        // verifyUser now returns null, and the kernel reports that as FAILURE, not CANCELED.
        assertEquals(Outcome.FAILURE, sign(token, handle(alice)).getOutcome());
    }

    @Test
    public void register_withAnotherAttestationType_isRefusedAndMakesNoKey() {
        AKResponseParams reg = ak.processAK(new AKRequestParams().setCmd((short) 0x3402).setFinalChallenge(new byte[32])
                .setUserName("u".getBytes()).setAttestationType((short) 0x3E07).setKHAccessToken(token));

        assertEquals(Outcome.ATTESTATION_NOT_SUPPORTED, reg.getOutcome());
        // Nothing remains in FakeCrypto, so the refused register leaves no key behind.
        assertTrue(crypto.keys.isEmpty());
    }

    @Test
    public void deregister_removesOnlyTheKeyOfTheKeyId() {
        AKResponseParams alice = register("alice");
        register("bob");
        // The key ID comes from alice's stored registration; the request also carries her handle
        // and the shared token.
        byte[] keyId = android.util.Base64.decode(alice.regToBeStored.keyID, AKProcessor.URL_SAFE_FLAGS);

        AKResponseParams out = ak.processAK(new AKRequestParams().setCmd((short) 0x3404).setKeyID(keyId)
                .setKHAccessToken(token).setKeyHandles(new ArrayList<>(Arrays.asList(handle(alice)))));

        assertEquals(Outcome.SUCCESS, out.getOutcome());
        // alice's key was key0 and bob's was key1, so only key1 is left.
        assertEquals(new HashSet<>(List.of("key1")), crypto.keys);
    }
}
