package com.dorrotro.android.client.asm.sdk;

import java.util.EnumSet;
import java.util.Map;

/**
 * Authenticator kernel contract: takes a UAF authenticator command (TLV) and returns the TLV
 * response.
 */
public interface IAuthenticatorKernel {

    /**
     * Keys of the per-request data passed between the ASM, the kernel and the crypto layer.
     */
    enum AKDataKeys {
        KSATTESTATIONCHALLENGE,
        KSATTESTATIONX509,
        MATCHER_IN_PARAMS,
        MATCHER_TYPE,
        AUTHENTICATOR_DESCRIPTOR,
        EXTENSIONS
    }

    /**
     * UAF attachment hints with their registry values.
     */
    enum AttachmentHint {
        ATTACHMENT_HINT_INTERNAL(0x0001),
        ATTACHMENT_HINT_EXTERNAL(0x0002),
        ATTACHMENT_HINT_WIRED(0x0004),
        ATTACHMENT_HINT_WIRELESS(0x0008),
        ATTACHMENT_HINT_NFC(0x0010),
        ATTACHMENT_HINT_BLUETOOTH(0x0020),
        ATTACHMENT_HINT_NETWORK(0x0040),
        ATTACHMENT_HINT_READY(0x0080),
        ATTACHMENT_HINT_WIFI_DIRECT(0x0100);

        /**
         * Registry bit of the hint. Each value is a single distinct bit, so several hints combine
         * with OR.
         */
        public final long mValue;

        AttachmentHint(long value) {
            mValue = value;
        }

        /**
         * ORs the bits of the set. For example, INTERNAL and READY give 0x0001 | 0x0080 = 0x0081.
         * An empty set gives 0.
         */
        public static long getUafValue(EnumSet<AttachmentHint> set) {
            long value = 0;
            for (AttachmentHint hint : set) {
                value |= hint.mValue;
            }
            return value;
        }
    }

    EnumSet<AttachmentHint> getAttachmentHint();

    IAKDigestMethod getDigestMethod();

    boolean requiresKeyHandleForDereg();

    boolean postProcess();

    /**
     * additionalParams is shared both ways: the kernel may add entries during the call, such as
     * the key store attestation certificate that AKProcessor reads back afterwards.
     */
    byte[] processRequest(byte[] request, Map<AKDataKeys, Object> additionalParams) throws AuthenticatorException;
}
