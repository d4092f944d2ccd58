/*
 * Builds the authenticator kernel by reflection: init loads a crypto layer class by name and
 * constructs it from the context, matcher, mode and AAID info, then passes it with the descriptor
 * to the kernel class's constructor. The result is kept in a public field that
 * getAuthenticatorKernel returns, which is null until init succeeds.
 */
package com.dorrotro.android.client.asm.akselector.generic;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

import java.lang.reflect.InvocationTargetException;

public class GenericAKSelector implements IAKSelector
{
    public IAuthenticatorKernel authenticatorKernel = null;

    /**
     * Leaves the kernel null; subclasses such as the fingerprint selector call init themselves
     * only after their own checks pass.
     */
    public GenericAKSelector() {
    }

    @Override
    public IAuthenticatorKernel getAuthenticatorKernel() {
        return authenticatorKernel;
    }

    public void init(Context context, ProtocolType protocolType, IAuthenticatorDescriptor descriptor,
                        IMatcher matcher, KSUtils.AkMode akMode, IAuthenticatorDescriptor.AAIDInfo aaidInfo ) {
        // Cleared first so that if either construction below throws, no kernel from an earlier
        // init stays visible.
        authenticatorKernel = null;

        final String KsUafCryptoLayerClass = "com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer";
        final String KsUafAuthenticatorKernelClass = "com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel";

        ICryptoLayer cryptoLayer;
        try {
            // The order matters because the kernel constructor takes the crypto layer, so the
            // layer must exist first. Any reflection failure, including an exception thrown inside
            // the constructor, is rethrown as IllegalArgumentException with the cause attached.
            cryptoLayer = (ICryptoLayer) Class.forName(KsUafCryptoLayerClass)
                    .getConstructor(Context.class, IMatcher.class, KSUtils.AkMode.class, IAuthenticatorDescriptor.AAIDInfo.class)
                    .newInstance(context, matcher, akMode, aaidInfo);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException  | InvocationTargetException |
                ClassNotFoundException e) {
            throw new IllegalArgumentException( "Failed to create " + KsUafCryptoLayerClass, e);
        }

        try {
            // This catch also takes RuntimeException, so a ClassCastException from the cast is
            // wrapped as well.
            authenticatorKernel = (IAuthenticatorKernel) Class.forName(KsUafAuthenticatorKernelClass)
                    .getConstructor(ICryptoLayer.class, IAuthenticatorDescriptor.class)
                    .newInstance(cryptoLayer, descriptor);
        } catch (RuntimeException | NoSuchMethodException| InstantiationException | IllegalAccessException  |
                InvocationTargetException | ClassNotFoundException e) {
            throw new IllegalArgumentException( "Failed to create " + KsUafAuthenticatorKernelClass, e);
        }
    }

    public GenericAKSelector( Context context, ProtocolType protocolType, IAuthenticatorDescriptor descriptor, IMatcher matcher, IAuthenticatorDescriptor.AAIDInfo aaidInfo ) {
        // Uses KS mode rather than FP and runs no hardware check before init.
        init(context, protocolType, descriptor, matcher, KSUtils.AkMode.KS, aaidInfo);
    }
}
