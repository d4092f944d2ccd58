/*
 * Static checks for request fields: base64url strings within a decoded byte-length range, the AAID
 * format, and the server challenge, which pairs a presence check with the base64url check.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import android.util.Base64;

import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;

public class Validator
{
    public static final String TAG = Validator.class.getSimpleName();

    /**
     * s must be non-null. Characters are screened before decoding, so '=' padding, '+' and '/' are
     * all rejected even though they are base64 symbols.
     */
    public static boolean isValidBase64Format( String s, int minLen, int maxLen ) {
        for( char c : s.toCharArray() ) {
            if( !Character.isLetterOrDigit(c) && c != '-' && c != '_')
            {
                Logger.e(TAG, "The data is not a valid UAF-base64url-encoded string");
                return false;
            }
        }

        // Check Byte Length ( between minLen and maxLen)
        byte decoded[] = null;
        try {
            decoded = Base64.decode(s.getBytes(Charsets.utf8Charset), Base64.URL_SAFE);
        } catch( IllegalArgumentException ex ) {
            Logger.e(TAG, "The data is not a valid base64-encoded string.");
            return false;
        }

        // Bounds are inclusive and apply to decoded bytes; a 12-character string decodes to 9
        // bytes.
        if (decoded.length < minLen || decoded.length > maxLen) {
            Logger.e(TAG, "The data length is not in the range [" + minLen + "..." + maxLen + "].");
            return false;
        }
        return true;
    }

    public static boolean isValidAAID( String aaid ) {
        // Four hex digits, '#', then four hex digits, in either case, e.g. "ABCD#1234".
        return aaid != null && aaid.matches("^[0-9A-Fa-f]{4}#[0-9A-Fa-f]{4}$");
    }

    public static boolean isValidServerChallenge( String serverChallenge ) {
        if( serverChallenge == null || serverChallenge.equals("") ) {
            Logger.e(TAG, "Server Challenge is missing.");
            return false;
        }

        // Accepts 8 to 64 decoded bytes.
        if (!isValidBase64Format(serverChallenge, 0x8, 0x40)) {
            Logger.e(TAG, "Server Challenge format is incorrect.");
            return false;
        }
        return true;
    }
}
