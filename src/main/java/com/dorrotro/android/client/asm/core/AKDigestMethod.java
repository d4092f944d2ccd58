package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;

/**
 * Default digest method: the kernel hashes with SHA-256 itself.
 */
public class AKDigestMethod implements IAKDigestMethod {
}
