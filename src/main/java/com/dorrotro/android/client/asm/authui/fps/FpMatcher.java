/*
 * Runs the fingerprint matcher. authenticate and register validate their input, call
 * performFpsOperation, and then turn the activityResult field into KSMatcherOutParams carrying the
 * match result and, on success, the signature from the returned crypto object. performFpsOperation
 * builds an Intent for FpActivity holding the action ordinal, the transaction text and any decoded
 * extension values, and starts it through ActivityStarter only when a fingerprint is enrolled. The
 * result passes between these calls through the per-instance activityResult field, so
 * performFpsOperation must finish before the output is built. isUserEnrolled needs API 23 (M) or
 * higher and throws below it.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Base64;

import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;

import java.security.InvalidParameterException;
import java.security.Signature;

public class FpMatcher implements IMatcher {
	public static final String TAG = "FpMatcher";
	public static final int FINGERPRINT_ERROR_LOCKOUT_PERMANENT = 9;
	public final Context context;
	/**
	 * Written at the end of each performFpsOperation and read by authenticate and register right
	 * after. It is null when the signature object was missing.
	 */
	public FpMatcher.ActivityStarterResult activityResult;

	public FpMatcher(Context context, ProtocolType protocolType) {
		this.context = context;
	}

	/**
	 * performFpsOperation corresponding to FPAuthenticate or FPRegister
	 */
	public final void performFpsOperation(int fpOperationType,MatcherInParams params)
	{
		ActivityParams activityParams = new ActivityParams();
		FingerprintManager mFingerprintManager = context.getSystemService(FingerprintManager.class);
		try {
			// Passes activityParams as the sensor callback, so its onAuthenticationError can
			// record a lockout. A SecurityException is only logged, and the operation continues.
			mFingerprintManager.authenticate(null, null, 0, activityParams, null);
		} catch (SecurityException e) {
			Logger.e(TAG, "mFingerprintManager.authenticate failed with an exception", e);
		}

		ActivityStarterResult asRes = new ActivityStarterResult();
		// asRes starts at ERRORAUTH, so any path that neither starts the activity nor sets another
		// result reports an authentication error.
		asRes.Result = RESULT.ERRORAUTH;
		Intent intent = null;
		activityParams.signature = ((KSMatcherInParams)params).getSignatureObject();
		String transDisplayText = params.getTransText();

		// A missing signature leaves activityResult null, which authenticate turns into an
		// ERRORAUTH result.
		if(activityParams.signature == null){
			Logger.e(TAG,"Missing input parameters");
			asRes = null;
		}
		else{
			try {
				intent = new Intent(context, FpActivity.class);
				intent.putExtra("FPS_ACTION",fpOperationType);
				intent.putExtra("TRANS_TEXT",transDisplayText);

				//check for FallbackText, PromptText or ShowWhenLocked
				if (params.getExtensions() != null) {
					for (Extension uafex : params.getExtensions()) {
						switch (uafex.id) {
							//check for Fallback Extension
							case "dorrotro.fallback":
								// Fallback and prompt data are decoded as URL-safe Base64 without
								// padding or line wraps and turned into a String with the default
								// charset. The showWhenLocked extension only needs to be present,
								// and unknown ids are ignored.
								intent.putExtra("KEY_FALLBACK_TEXT", new String(android.util.Base64.decode(uafex.data,
										android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE)));
								break;
							//check for PromptText Extension
							case "dorrotro.prompt":
								intent.putExtra("KEY_PROMPT_TEXT", new String(android.util.Base64.decode(uafex.data,
										android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE)));
								break;
							//check for ShowWhenLocked Extension
							case "dorrotro.showWhenLocked":
								intent.putExtra("KEY_SHOW_WHEN_LOCKED", true);
								break;
						}
					}
				}

				Logger.i(TAG, "performFPSAuthenticator: Starting signing operation");
				// When nothing is enrolled the activity is not started, and the result becomes
				// USER_NOT_ENROLLED.
				if (isUserEnrolled() == EnrollState.ENROLLED) {
					asRes = (ActivityStarterResult) ActivityStarter.startActivityForResult(params.getStartContext(intent,context), intent, activityParams, 60000);
					// A failed or empty result is only logged here. It is still stored in
					// activityResult for the caller to judge.
					if (asRes == null || asRes.Result != RESULT.SUCCESS || asRes.cryptoObject == null) {
						Logger.e(TAG, "performFPSAuthenticator: Fp Authenticate operation failed");
					}
				}
				else {
					asRes.Result = RESULT.USER_NOT_ENROLLED;
				}
			} catch (Exception e) {
				// On an exception asRes keeps the value it had, ERRORAUTH unless the start call
				// had already returned.
				Logger.e(TAG,"Exception in perform FPS Authentication" , e);
			}
		}
		activityResult = asRes;
	}

	/**
	 * Used both as the callback for FingerprintManager.authenticate and as the parameter object
	 * handed to ActivityStarter, carrying the signature.
	 */
	public static class ActivityParams extends FingerprintManager.AuthenticationCallback {
		public boolean lockedOut = false;
		public Signature signature;

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			Logger.e(TAG, "onAuthenticationError: " + errMsgId + ", " + errString);
			// Above API 24 (N) both the temporary and the permanent lockout codes set lockedOut.
			// On older versions only the temporary code does.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
			{
				lockedOut = (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) ||
						(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT);
			}
			else {
				lockedOut = (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
			}
		}
	}

	@Override
	public MatcherOutParams authenticate(MatcherInParams params) {
		// Returns null when nothing is enrolled, before the input is checked. A null params or a
		// missing signature then throws InvalidParameterException.
		if (isUserEnrolled() != EnrollState.ENROLLED) {
			Logger.e(TAG, "Fingerprint not enrolled");
			return null;
		}

		//validate MatcherInParams
		if(params == null ||((KSMatcherInParams)params).getSignatureObject() == null) {
			throw new InvalidParameterException("Invalid KeyMatcherInparams");
		}
		/* Call Perform FPS Authentication  */
		performFpsOperation(FpActivity.FPS_ACTION.AUTHENTICATE.ordinal(),params);

		// A null result, or SUCCESS with no crypto object, is replaced by a fresh ERRORAUTH
		// result, so the success branch below can safely read the crypto object.
		if (activityResult == null || (activityResult.Result == RESULT.SUCCESS && activityResult.cryptoObject == null)) {
			activityResult = new ActivityStarterResult();
			activityResult.Result = RESULT.ERRORAUTH;
		}
		Signature signature = null;
		if(activityResult.Result == RESULT.SUCCESS) {
			signature = activityResult.cryptoObject.getSignature();
		} else {
			Logger.e(TAG, "Perform Fp Authentication failed");
		}
		// signature stays null for every result other than SUCCESS.
		return new KSMatcherOutParams.KSMatcherOutParamsBuilder()
				.setAuthSignature(signature)
				.setMatchResult(activityResult.Result)
				.createKSMatcherOutParams(context);
	}

	@Override
	public MatcherOutParams register(MatcherInParams params) {
		// Unlike authenticate, register does not check enrollment first. It catches
		// RuntimeException, including the InvalidParameterException it throws itself, and returns
		// null in that case.
		KSMatcherOutParams outParams = null;
		try {
			Logger.i(TAG, "Creating Protected Key");

			//validate MatcherInParams
			if (params == null || ((KSMatcherInParams) params).getSignatureObject() == null) {
				throw new InvalidParameterException("Invalid KeyMatcherInparams");
			}
			/* Call Perform FPS Authentication  */
			performFpsOperation(FpActivity.FPS_ACTION.REGISTER.ordinal(), params);

			Signature signature = null;
			if (activityResult.Result == RESULT.SUCCESS) {
				signature = activityResult.cryptoObject.getSignature();
			} else {
				Logger.e(TAG, "Perform Fp Authentication failed");
			}
			outParams = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
					.setAuthSignature(signature)
					.setMatchResult(activityResult.Result)
					.createKSMatcherOutParams(context);

		} catch (RuntimeException e) {
			Logger.e(TAG, "Key Generation failed", e);
		}
		return outParams;
	}

	@Override
	public EnrollState isUserEnrolled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			FingerprintManager fm = context.getSystemService(FingerprintManager.class);
			// ENROLLED requires a manager, detected hardware and at least one enrolled
			// fingerprint.
			if (fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints())
				return EnrollState.ENROLLED;
			else
				return EnrollState.NOT_ENROLLED;
		} else {
			throw new IllegalStateException("Fingerprint is not supported on this version of Android");
		}
	}

	@Override
	public MatcherSettingsOutParams settings(MatcherSettingsInParams params) {
		// nothing to be done here.
		return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
	}

	@Override
	public void cancel() {
		// Nothing to be done here.
	}

	@Override
	public boolean isUserIDValid(byte[] appID) {
		// Accepts every application id.
		return true;
	}

	@Override
	public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {

		return new MatcherDefinedParamsClassList(
				KSMatcherInParams.class,
				KSMatcherOutParams.class,
				MatcherSettingsInParams.class,
				MatcherSettingsOutParams.class);
	}

	/**
	 * Holds the outcome read back from the started activity: the result code and the crypto object
	 * whose signature is used on success.
	 */
	public static class ActivityStarterResult {
		public RESULT Result;
		public FingerprintManager.CryptoObject cryptoObject;
	}
}
