/*
 * Declares the crypto operations an authenticator core needs: creating, exporting and removing
 * keys, signing data, wrapping and unwrapping byte arrays, and verifying the user. Only signatures
 * are given, so each implementation decides the behaviour. `verifyUser` returns `OutParams`, which
 * adds verification data to the matcher's result.
 */
package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.security.Signature;
import java.util.List;
import java.util.Map;

/**
 * Key handling, signing, wrapping and user verification operations of an
 * authenticator's crypto layer.
 */
public interface ICryptoLayer {

	/**
	 * Extends the matcher's output with extra fields that the implementation fills in. The
	 * constructor only passes the result, AAID bytes and unrecognized extensions on to the
	 * superclass.
	 */
	class OutParams extends
			com.dorrotro.android.client.asm.sdk.IMatcher.MatcherOutParams {
		public byte[] m_RawUVS;
		/**
		 * Stays 0 unless the implementation sets it, and the same goes for the method field below.
		 */
		public byte m_MatcherVersion = 0;
		public int m_UserVerificationMethod = 0;
		public byte[] m_RawUVI;
		public byte[] m_MatchingScore;

		public OutParams(IMatcher.RESULT resultParam, byte[] aaidBytesParam,
				List<IMatcher.Extension> unrecognizedExtensionsArray) {
			super(resultParam, aaidBytesParam, unrecognizedExtensionsArray);
		}

	};

	String getLabel();

	// Verifies the user for the authenticator
	OutParams verifyUser(byte[] user, boolean cancel,
			Map<IAuthenticatorKernel.AKDataKeys, Object> tempDataCollector);

	/**
	 * Takes a `Signature` object together with the private key bytes. The data collector map has
	 * the same type as the one passed to `verifyUser` and `generateKey`.
	 */
	byte[] signData(byte[] dataToSign, byte[] privateKey,
			Map<IAuthenticatorKernel.AKDataKeys, Object> tempDataCollector, Signature signature);

	byte[] unwrapObject(byte[] wrappedObject);

	int wrapGetLength(int unwrappedLength);

	/**
	 * Unlike `wrapGetLength`, this also depends on a key usage byte.
	 */
	int unwrapGetLength(int unwrappedLength, byte keyUsage);

	byte[] exportPublicKey(byte[] privateKey);

	byte[] wrapObject(byte[] objectToWrap);

	byte[] generateKey(Map<IAuthenticatorKernel.AKDataKeys, Object> tempDataCollector);

	void removeKey(byte[] keyId);

}
