/*
 * Lazily builds one shared ASM instance and fills it with authenticators. For each registered
 * descriptor, and each AAID entry in it, the code creates and initialises an `AuthenticatorCore`
 * and adds it to the ASM. The method is synchronized, so parallel request tasks get the same
 * instance.
 */
package com.dorrotro.android.client.asm.core.uaf;

import android.content.Context;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.core.shared.DescriptorLoader;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.asm.ASM;

public class AsmFactory {
	public static final String TAG = AsmFactory.class.getSimpleName();
	public static ASM asmInstance;

	public static synchronized ASM createAsmInstance(final Context context) {
		// Built only on the first call; later calls return the cached instance and ignore their
		// context.
		if (asmInstance == null) {
			Logger.i(TAG, "Creating asm instance");
			asmInstance = new ASM(context);
			for (final IAuthenticatorDescriptor d : DescriptorLoader.enumerateAndLoadRegisteredDescriptors(context)) {
				for (final IAuthenticatorDescriptor.AAIDInfo idInfo : d.getAAIDInfo().values()) {
					try {
						// One core per AAID entry, so a descriptor with two entries yields two
						// cores.
						final AuthenticatorCore core = new AuthenticatorCore(d);
						core.initialize(context, idInfo);
						asmInstance.addAuthenticator(core);
						Logger.i(TAG, String.format("Adding %s for %s", idInfo.aaid, idInfo.label));
					} catch (final AsmException e) {
						Logger.w(TAG, String.format("Failed to Instantiate Authenticator for AAID: %s", idInfo.aaid), e);
					}
				}
			}
		}
		return asmInstance;
	}
}
