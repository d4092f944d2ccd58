package com.dorrotro.android.client.asm.sdk;

/**
 * Chooses the authenticator kernel for one AAID; a null kernel means the authenticator is not
 * available on this device.
 */
public interface IAKSelector {
    /**
     * May return null; callers must then treat the authenticator for this AAID as absent.
     */
    IAuthenticatorKernel getAuthenticatorKernel();
}
