/*
 * Selects the authenticator kernel for the keyguard authenticator. On API 21 and above, the
 * constructor initialises the generic selector in KG kernel mode. Below that it only logs a
 * warning and never calls init.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;

/**
 * Authenticator kernel selector for the keyguard authenticator
 * 
 **/
public class KgAkSelector extends GenericAKSelector {
	public static final String TAG = KgAkSelector.class.getSimpleName();

	public KgAkSelector(Context context, ProtocolType protocolType, 
			IAuthenticatorDescriptor 	authDescriptor,
			IMatcher matcherClass, IAuthenticatorDescriptor.AAIDInfo aaidInfo) 
	{
		// Uses the same Lollipop threshold as KgAuthDescriptor, which registers no AAIDs below
		// that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.init(context, protocolType, authDescriptor, matcherClass, KSUtils.AkMode.KG, aaidInfo);
		} else {
			Logger.w(TAG, "Android version should be Lollipop or above, disabling the ASM");
		}
	}
}
