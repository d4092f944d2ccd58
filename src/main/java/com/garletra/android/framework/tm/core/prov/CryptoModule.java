package com.garletra.android.framework.tm.core.prov;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KSUtils;

/**
 * Encrypts the authenticator database of one AAID with the KeyStore wrapping key (AES-GCM).
 */
public class CryptoModule {
	public final String aaid;
	public final Context context;

	public CryptoModule(String aaid, Context context) {
		this.aaid = aaid;
		this.context = context;
	}

	public byte[] encrypt(byte[] plain) {
		return KSUtils.wrapObject(plain);
	}

	public byte[] decrypt(byte[] cipher) {
		return KSUtils.unwrapObject(cipher);
	}
}
