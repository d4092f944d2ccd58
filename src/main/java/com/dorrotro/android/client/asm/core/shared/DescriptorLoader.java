package com.dorrotro.android.client.asm.core.shared;

import android.content.Context;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.descriptor.fps.FpAuthDescriptor;
import com.dorrotro.android.client.asm.keyguard.KgAuthDescriptor;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the authenticators this ASM offers (fingerprint, then keyguard) and loader of their
 * matchers and kernel selectors.
 */
public class DescriptorLoader {
    public static final String TAG = DescriptorLoader.class.getSimpleName();

    public static List<IAuthenticatorDescriptor> enumerateAndLoadRegisteredDescriptors(Context context) {
        List<IAuthenticatorDescriptor> descriptors = new ArrayList<>();
        descriptors.add(new FpAuthDescriptor(context));
        descriptors.add(new KgAuthDescriptor(context));
        return descriptors;
    }

    /**
     * Matchers have a (Context, ProtocolType) constructor.
     */
    public static IMatcher loadAuthenticatorUIFromClassName(Class<? extends IMatcher> matcherClass, Context context,
                                                            ProtocolType protocolType) {
        try {
            return matcherClass.getConstructor(Context.class, ProtocolType.class).newInstance(context, protocolType);
        } catch (Exception e) {
            throw new AsmException(Outcome.FAILURE, "Failed to load matcher " + matcherClass.getName(), e);
        }
    }

    /**
     * Selectors have a (Context, ProtocolType, IAuthenticatorDescriptor, IMatcher, AAIDInfo)
     * constructor. A selector that fails, e.g. for a key label this device does not support, is an
     * AsmException, so only this AAID is skipped.
     */
    public static IAKSelector loadAKSelectorFromClassName(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                                                          ProtocolType protocolType, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        Class<? extends IAKSelector> cls = descriptor.getAuthenticatorSelectorClass();
        try {
            return cls.getConstructor(Context.class, ProtocolType.class, IAuthenticatorDescriptor.class, IMatcher.class,
                    IAuthenticatorDescriptor.AAIDInfo.class).newInstance(context, protocolType, descriptor, matcher, aaidInfo);
        } catch (InvocationTargetException e) {
            Logger.w(TAG, "AK selector failed for " + aaidInfo.aaid, e.getCause());
            throw new AsmException(Outcome.FAILURE, "AK selector failed for " + aaidInfo.aaid, e.getCause());
        } catch (Exception e) {
            throw new AsmException(Outcome.FAILURE, "Failed to load AK selector " + cls.getName(), e);
        }
    }
}
