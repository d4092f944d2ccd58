package com.dorrotro.android.client.asm.sdk;

/**
 * Digest method an authenticator kernel uses for the data it signs.
 */
public interface IAKDigestMethod {
}
