/*
 * Builds and parses the little-endian tag-length-value bytes of UAF authenticator commands. Writer
 * appends elements to a byte stream and can wrap everything written so far under one outer tag.
 * The response builders use that to nest status, version and authenticator info inside a response
 * tag. decode splits a byte array into flat Tlv elements, Tlv.children goes one level deeper, and
 * find, value and values pick elements by tag. isGetInfo peeks at the first tag of a raw request.
 */
package com.dorrotro.android.uaf.asmcore;

import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.utils.Charsets;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * UAF authenticator command TLV encoding: a 2-byte tag, a 2-byte length and the value, all
 * little-endian. Tags with bit 0x1000 set are compound and hold further TLVs.
 */
public class TLVCommandEncoder {

    // Commands and their responses
    public static final short TAG_UAFV1_GETINFO_CMD = 0x3401;
    /**
     * Each command tag and its response tag differ only in bit 0x0200; for example 0x3402 pairs
     * with 0x3602.
     */
    public static final short TAG_UAFV1_REGISTER_CMD = 0x3402;
    public static final short TAG_UAFV1_SIGN_CMD = 0x3403;
    public static final short TAG_UAFV1_DEREGISTER_CMD = 0x3404;
    public static final short TAG_UAFV1_GETINFO_CMD_RESPONSE = 0x3601;
    public static final short TAG_UAFV1_REGISTER_CMD_RESPONSE = 0x3602;
    public static final short TAG_UAFV1_SIGN_CMD_RESPONSE = 0x3603;
    public static final short TAG_UAFV1_DEREGISTER_CMD_RESPONSE = 0x3604;

    // Command fields
    public static final short TAG_KEYHANDLE = 0x2801;
    public static final short TAG_USERNAME_AND_KEYHANDLE = 0x3802;
    public static final short TAG_USERVERIFY_TOKEN = 0x2803;
    public static final short TAG_APPID = 0x2804;
    public static final short TAG_KEYHANDLE_ACCESS_TOKEN = 0x2805;
    public static final short TAG_USERNAME = 0x2806;
    public static final short TAG_ATTESTATION_TYPE = 0x2807;
    public static final short TAG_STATUS_CODE = 0x2808;
    public static final short TAG_AUTHENTICATOR_METADATA = 0x2809;
    public static final short TAG_ASSERTION_SCHEME = 0x280A;
    public static final short TAG_TC_DISPLAY_PNG_CHARACTERISTICS = 0x280B;
    public static final short TAG_TC_DISPLAY_CONTENT_TYPE = 0x280C;
    public static final short TAG_AUTHENTICATOR_INDEX = 0x280D;
    public static final short TAG_API_VERSION = 0x280E;
    public static final short TAG_AUTHENTICATOR_ASSERTION = 0x280F;
    public static final short TAG_TRANSACTION_CONTENT = 0x2810;
    public static final short TAG_AUTHENTICATOR_INFO = 0x3811;
    public static final short TAG_SUPPORTED_EXTENSION_ID = 0x2812;
    public static final short TAG_TRANSACTION_CONFIRMATION_TOKEN = 0x2813;
    /**
     * Wrapped kernel state (the counters) that the ASM stores and passes back with each command.
     */
    public static final short TAG_AK_CONFIG = 0x2814;
    /**
     * Keystore alias of the key a key handle refers to (inside the wrapped key handle only).
     */
    public static final short TAG_KEY_ALIAS = 0x2815;

    // Assertion fields
    public static final short TAG_UAFV1_REG_ASSERTION = 0x3E01;
    public static final short TAG_UAFV1_AUTH_ASSERTION = 0x3E02;
    public static final short TAG_UAFV1_KRD = 0x3E03;
    public static final short TAG_UAFV1_SIGNED_DATA = 0x3E04;
    public static final short TAG_SIGNATURE = 0x2E06;
    public static final short TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
    public static final short TAG_KEYID = 0x2E09;
    public static final short TAG_FINAL_CHALLENGE_HASH = 0x2E0A;
    public static final short TAG_AAID = 0x2E0B;
    public static final short TAG_PUB_KEY = 0x2E0C;
    public static final short TAG_COUNTERS = 0x2E0D;
    public static final short TAG_ASSERTION_INFO = 0x2E0E;
    public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0F;
    public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;

    /**
     * Same value as TAG_ATTESTATION_BASIC_SURROGATE.
     */
    public static final short ATTESTATION_BASIC_SURROGATE = 0x3E08;

    /**
     * One decoded TLV element.
     */
    public static class Tlv {
        /**
         * Tags are compared as signed shorts; every tag constant here is below 0x8000, so all of
         * them are positive.
         */
        public final short tag;
        /**
         * Value bytes without the 4-byte header; for a compound tag they form a further TLV
         * sequence.
         */
        public final byte[] value;

        public Tlv(short tag, byte[] value) {
            this.tag = tag;
            this.value = value;
        }

        public List<Tlv> children() {
            // Only meaningful for compound tags; a value that is not a well-formed TLV sequence
            // throws IllegalArgumentException.
            return decode(value);
        }
    }

    /**
     * Builds a TLV sequence; put calls can be chained.
     */
    public static class Writer {
        public final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Writer put(short tag, byte[] value) {
            // Low byte first for both tag and length. For example, put(TAG_STATUS_CODE, {0, 0})
            // writes 08 28 02 00 00 00.
            out.write(tag & 0xff);
            out.write((tag >> 8) & 0xff);
            // The length field holds 16 bits, so the value must be non-null and at most 65535
            // bytes.
            out.write(value.length & 0xff);
            out.write((value.length >> 8) & 0xff);
            out.write(value, 0, value.length);
            return this;
        }

        public Writer putOptional(short tag, byte[] value) {
            // Null values are left out entirely rather than written as zero-length elements.
            return value == null ? this : put(tag, value);
        }

        public Writer putByte(short tag, byte value) {
            return put(tag, new byte[]{value});
        }

        public Writer putShort(short tag, short value) {
            // Little-endian, so the short 1 is written as 01 00.
            return put(tag, le(2).putShort(value).array());
        }

        public Writer putString(short tag, String value) {
            // The length counts UTF-8 bytes, not characters.
            return put(tag, value.getBytes(Charsets.utf8Charset));
        }

        public byte[] toByteArray() {
            return out.toByteArray();
        }

        /**
         * Wraps everything written so far as the value of the given tag.
         */
        public byte[] wrap(short tag) {
            // The writer itself is unchanged, so elements put afterwards are not part of the
            // returned bytes.
            return new Writer().put(tag, toByteArray()).toByteArray();
        }
    }

    /**
     * Fixed-size little-endian buffer; writing past its size throws BufferOverflowException.
     */
    public static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Decodes a TLV sequence; a length running past the end is an IllegalArgumentException.
     */
    public static List<Tlv> decode(byte[] data) {
        List<Tlv> result = new ArrayList<>();
        // Empty input gives an empty list. The length is read unsigned (0 to 65535) while the tag
        // stays signed, and a zero length yields an empty value.
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() > 0) {
            // One to three leftover bytes cannot hold a header, so trailing bytes are rejected
            // rather than ignored.
            if (b.remaining() < 4) {
                throw new IllegalArgumentException("Truncated TLV header");
            }
            short tag = b.getShort();
            int length = b.getShort() & 0xffff;
            if (length > b.remaining()) {
                throw new IllegalArgumentException("TLV length exceeds data");
            }
            byte[] value = new byte[length];
            b.get(value);
            result.add(new Tlv(tag, value));
        }
        return result;
    }

    public static Tlv find(List<Tlv> list, short tag) {
        for (Tlv t : list) {
            if (t.tag == tag) {
                // First match in list order; null when the tag is absent.
                return t;
            }
        }
        return null;
    }

    public static byte[] value(List<Tlv> list, short tag) {
        Tlv t = find(list, tag);
        // Null when absent, which callers can tell apart from an empty value.
        return t == null ? null : t.value;
    }

    public static List<byte[]> values(List<Tlv> list, short tag) {
        List<byte[]> result = new ArrayList<>();
        for (Tlv t : list) {
            if (t.tag == tag) {
                // All matches, kept in their original order.
                result.add(t.value);
            }
        }
        return result;
    }

    public static short readShort(byte[] value) {
        // Reads only the first two bytes; fewer than two throws BufferUnderflowException.
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static boolean isGetInfo(byte[] request) {
        // Only the outer tag is checked: any request starting with bytes 01 34 qualifies, whatever
        // follows.
        return request != null && request.length >= 2
                && ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getShort() == TAG_UAFV1_GETINFO_CMD;
    }

    /**
     * GetInfo response for one authenticator at index 0.
     */
    public static byte[] prepareGetInfoResponse(KsUafAuthenticatorKernel.AkUafInfo info) {
        // Field widths are 2 (type) + 1 (max key handles) + 4 (user verification) + 4 × 2 (key
        // protection, matcher protection, TC display, algorithm) = 15, which fills the buffer
        // exactly. Changing a width means changing the size too, or the puts overflow.
        byte[] metadata = le(15)
                .putShort(info.authenticatorType)
                .put(info.maxKeyHandleNum)
                .putInt((int) info.userVerification)
                .putShort(info.keyProtection)
                .putShort(info.matcherProtection)
                .putShort(info.tcDisplay)
                .putShort(info.authenticationAlgorithm)
                .array();
        Writer authnrInfo = new Writer()
                .putByte(TAG_AUTHENTICATOR_INDEX, (byte) 0)
                .putString(TAG_AAID, info.aaid)
                .put(TAG_AUTHENTICATOR_METADATA, metadata);
        // The content type is added only when a transaction-confirmation display is declared and a
        // type is known.
        if (info.tcDisplay != 0 && info.tcDisplayContentType != null) {
            authnrInfo.putString(TAG_TC_DISPLAY_CONTENT_TYPE, info.tcDisplayContentType);
        }
        authnrInfo.putString(TAG_ASSERTION_SCHEME, info.assertionScheme)
                .putShort(TAG_ATTESTATION_TYPE, info.attestationType);
        return new Writer()
                .putShort(TAG_STATUS_CODE, (short) 0)
                .putByte(TAG_API_VERSION, (byte) 1)
                .put(TAG_AUTHENTICATOR_INFO, authnrInfo.toByteArray())
                .wrap(TAG_UAFV1_GETINFO_CMD_RESPONSE);
    }

    /**
     * A response holding only a status code.
     */
    public static byte[] prepareStatusResponse(short responseTag, short status) {
        // For TAG_UAFV1_REGISTER_CMD_RESPONSE with status 0, the inner element is 08 28 02 00 00
        // 00. Wrapping gives 02 36 06 00 followed by those 6 bytes, 10 bytes in total.
        return new Writer().putShort(TAG_STATUS_CODE, status).wrap(responseTag);
    }
}
