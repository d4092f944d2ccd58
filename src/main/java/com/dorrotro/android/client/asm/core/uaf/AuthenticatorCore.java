/*
 * Runs the UAF authenticator operations for one authenticator descriptor: registering,
 * authenticating, deregistering, listing registrations and reporting authenticator info. For each
 * request it hashes the calling package's signing certificate into a caller ID. It then runs the
 * user through the matcher or the transaction UI. Finally it builds a TLV command for the AK
 * through AKProcessor, and stores or reads registration records in the AuthenticatorDatabase.
 * initialize must run first, because it creates the matcher, the AK processor, the AK info, the
 * database and the extension manager that every other method uses. The single-permit semaphore is
 * not reentrant: deregisterKey, signWithAk and processAkBatch are only called with it held, while
 * verifyUser, enrollUser and selectUsername acquire it themselves and must be called without it.
 */
package com.dorrotro.android.client.asm.core.uaf;

import static com.dorrotro.android.client.utils.Charsets.utf8Charset;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.asmsdk_uaf.R;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateOut;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.DisplayPNGCharacteristicsDescriptor;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut.AppRegistration;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterOut;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.asm.core.GetInfoParams;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper.AuthenticatorMatcherType;
import com.dorrotro.android.client.asm.core.shared.DescriptorLoader;
import com.dorrotro.android.client.asm.extensions.KeyAttestation;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor.AAIDInfo;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel.AttachmentHint;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.IMatcher.MatcherInParams;
import com.dorrotro.android.client.asm.sdk.IMatcher.MatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher.RESULT;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.extension.IExtensionProcessor.ExtProcParamKey;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.TransactionUIFactory;
import com.dorrotro.android.client.utils.UserSelectionUIFactory;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.AKProcessor.AKRequestParams;
import com.dorrotro.android.uaf.asmcore.AKProcessor.AKResponseParams;
import com.dorrotro.android.uaf.asmcore.AKProcessor.AkAuthnrInfo;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase.RegistrationRecord;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabaseFactory;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;
import com.dorrotro.android.uaf.extensions.ExtensionList;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Core of a UAF authenticator: registration, authentication and deregistration through the AK.
 */
public class AuthenticatorCore {
	public static final String TAG = AuthenticatorCore.class.getSimpleName();

	/**
	 * Shared by all instances; in this class it is used only to fill the 32-byte ASM token in
	 * getOrCreateAsmToken.
	 */
	public static final Random random = new SecureRandom();
	/**
	 * Static, so the key IDs that enrollUser hands to the matcher are unique across every core in
	 * the process, not just this one. It is incremented before use, so the first ID is 1.
	 */
	public static final AtomicInteger keyIdCounter = new AtomicInteger(0);

	public final IAuthenticatorDescriptor descriptor;

	public Context mContext = null;
	public AuthenticatorDatabase database = null;
	public AKProcessor akProcessor = null;
	public AkAuthnrInfo akInfo = null;
	/**
	 * Holds the caller hash of the last request on any thread; the request methods overwrite it,
	 * while the helpers here read the thread-local copy instead.
	 */
	public byte[] callerHash = null;
	/**
	 * Besides the request methods, deregisterAll rewrites this per registration record, so that
	 * deregisterKey builds the caller ID of that record.
	 */
	private final ThreadLocal<byte[]> threadCallerHash = new ThreadLocal<byte[]>();
	public final byte[] khSeed = null;
	/**
	 * Written by verifyUser when a transaction is displayed; authenticate copies it right after
	 * verification so its token goes to the AK with that request.
	 */
	public TCDisplayResponse tcDisplayResponse = null;
	/**
	 * Created only for non-roaming authenticators; for roaming ones it stays null and is passed as
	 * null to the MatcherParamsHelper factories.
	 */
	public AntiHammering antiHammering = null;
	public IMatcher matcher = null;
	public ExtensionManager extensionManager = null;
	public final Gson gson = JsonObjectAdapter.GsonBuilder().create();
	public IAuthenticatorKernel authenticatorKernel = null;
	// Set once a request carries the "dorrotro.showWhenLocked" extension.
	public boolean showWhenLocked = false;

	/**
	 * One permit guarding database and AK access. A Semaphore does not track its owner, so a
	 * thread that already holds the permit and acquires again blocks forever.
	 */
	public final Semaphore lock = new Semaphore(1);

	/**
	 * Creates the core for the given authenticator descriptor.
	 * 
	 * @param descriptor Descriptor of the authenticator.
	 */
	public AuthenticatorCore(final IAuthenticatorDescriptor descriptor) {
		this.descriptor = descriptor;
	}


	/**
	 * Hashes only the first signing certificate of the caller package with SHA-256, giving 32
	 * bytes. Any failure, such as an unknown package name, is logged and yields null, as does a
	 * package that reports no signatures.
	 */
	public final byte[] getSignatureHash(final Context context, final String caller) {
		byte[] sig = null;
		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(caller, PackageManager.GET_SIGNATURES);
			final Signature[] signs = pi.signatures;
			if (signs != null && signs.length != 0) {
				final MessageDigest md = MessageDigest.getInstance("SHA256");
				md.update(signs[0].toByteArray());
				sig = md.digest();
			}
		} catch (Exception e) {
			Logger.e(TAG, "Failed to get callerId", e);
		}
		return sig;
	}

	/**
	 * Signs authentication request for one or more previously registered credentials.
	 * 
	 * @param inAuthenticateParams Request params for {@link AuthenticateIn}.
	 * @param inAsmExtensions Extensions to be passed to the authenticator.
	 * @param activity Current activity.
	 * @param caller Package name of the caller.
	 * @return The ASM response with the outcome and, on success, the {@link AuthenticateOut}.
	 */
	public ASMResponse authenticate(final AuthenticateIn inAuthenticateParams, final List<Extension> inAsmExtensions,
			final Activity activity, final String caller) {
		Logger.startTimer(TAG, "authenticate");
		// The hash is kept per thread because getKeyHandles, signWithAk and selectUsername read
		// it instead of taking it as a parameter.
		threadCallerHash.set(getSignatureHash(mContext, caller));
		callerHash = threadCallerHash.get();
		// Base64url without padding of the 32-byte hash, which is 43 characters; this string is
		// the caller ID stored in registration records and used to find them.
		final String  callerId = Base64.encodeToString(threadCallerHash.get(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		final ASMResponse response = new ASMResponse();
		byte[] finalChallenge = null;
		boolean userEnrolled = false;
		try {
			// All validation happens before any lock is taken or UI is shown; these early returns
			// still end the timer in the outer finally.
			if (!inAuthenticateParams.isValid()) {
				Logger.e(TAG, "Invalid AuthenticateIn params");
				response.setOutcome(Outcome.FAILURE);
				return response;
			}
			// A second-factor-only authenticator needs the request to name at least one key ID; a
			// null or empty list is refused with ACCESS_DENIED rather than FAILURE.
			if (akInfo.generalInfo.isSecondFactorOnly && (inAuthenticateParams.keyIDs == null || inAuthenticateParams.keyIDs.size() == 0)) {
				Logger.e(TAG, "AuthenticateIn.keyIDs should not be empty for Second Factor authenticator");
				response.setOutcome(Outcome.ACCESS_DENIED);
				return response;
			}

			if (!areExtensionsValid(inAsmExtensions)) {
				Logger.e(TAG, "Invalid inAsmExtensions");
				response.setOutcome(Outcome.FAILURE);
				return response;
			}
			// The lock is held only for the enrollment query and released before any UI runs,
			// because verifyUser and the UI path acquire it again on their own.
			acquireLock();
			try{
				userEnrolled = isUserEnrolled();
			} finally {
				releaseLock();
			}
			if (!userEnrolled) {
				Logger.e(TAG, "User is not enrolled");
				response.setOutcome(Outcome.USER_NOT_ENROLLED);
				return response;
			}
			// The prepared challenge, not the raw request string, is what the matcher and the AK
			// receive; a null result becomes a FAILURE through the catch below.
			finalChallenge = akProcessor.prepareFinalChallenge(inAuthenticateParams.finalChallenge);
			if (finalChallenge == null) {
				throw new AsmException(Outcome.FAILURE, "Value \"finalChallenge\" is null");
			}
			final ExtensionList inExtensions = new ExtensionList(inAsmExtensions);
			final HashMap<ExtProcParamKey, String> extProcParams = new HashMap<ExtProcParamKey, String>();
			// Extension processors may put entries into extProcParams; the presence of
			// KS_ATTESTATION_KEY later makes signWithAk ask for an attestation certificate.
			extensionManager.start(inExtensions, extProcParams);
			byte[] akTransaction = null;
			TCDisplayResponse tcResponse = null;
			final String domain;
			// The domain format string depends only on whether transactions are present, and it is
			// consumed by convertOobDomain to build the prompt.
			if (inAuthenticateParams.transaction == null || inAuthenticateParams.transaction.size() == 0) {
				domain = mContext.getString(R.string.nnl_sign_in_domain);
			} else {
				domain = mContext.getString(R.string.nnl_transact_domain);
			}
			convertOobDomain(inExtensions, domain);

			final List<IMatcher.Extension> akExtensions = new ArrayList<IMatcher.Extension>();

			// Every extension left after the oobdomain conversion, including any generated prompt,
			// is forwarded to the matcher and the AK with its data as UTF-8 bytes.
			for (final Extension inExt : inExtensions.getExtensions()) {
				Logger.i(TAG, String.format("Extension %s will be forwarded to AK", inExt.id));
				akExtensions.add(toMatcherExtension(inExt));
				if (inExt.id.equals("dorrotro.showWhenLocked")) {
					showWhenLocked = true;
				}
			}

			final UserVerifyResponse verifyResponse;
			if (inAuthenticateParams.transaction == null
					|| inAuthenticateParams.transaction.size() == 0) {
				verifyResponse = verifyUser(null, null, finalChallenge, activity, akExtensions, callerId , inAuthenticateParams);
			} else {
				// Takes the first transaction whose content type equals the AK's
				// tcDisplayContentType. A text/plain match is taken at once. An image/png match is
				// taken only if its PNG characteristics equal one the AK lists; otherwise the
				// search goes on. A matching type that is neither of these throws FAILURE. The
				// inner break only leaves the PNG loop, so the check further down ends the outer
				// loop.
				AuthenticateIn.Transaction selected = null;
				for (AuthenticateIn.Transaction tx : inAuthenticateParams.transaction) {
					if (akInfo.generalInfo.tcDisplayContentType.equals(tx.contentType)) {
						if (tx.contentType.equals("text/plain")) {
							selected = tx;
							break;
						} else if (tx.contentType.equals("image/png")) {
							for (final DisplayPNGCharacteristicsDescriptor dpcd : akInfo.generalInfo.tcDisplayPNGCharacteristics) {
								if (dpcd.equals(tx.tcDisplayPNGCharacteristics)) {
									selected = tx;
									break;
								}
							}
						} else {
							throw new AsmException(Outcome.FAILURE, "Invalid transaction content type");
						}
						if (selected != null) {
							break;
						}
					}
				}

				// A selected transaction with null or empty content is treated like no match and
				// ends in FAILURE.
				if (selected != null && selected.content != null && !selected.content.equals("")) {
					verifyResponse = verifyUser(selected.contentType, selected.content, finalChallenge, activity, akExtensions, callerId , inAuthenticateParams);
					// A cancel from the display is returned unchanged. Any other non-success
					// outcome still goes through decoding and is then refused with ACCESS_DENIED
					// at the success check below.
					if (verifyResponse.getOutcome() != Outcome.CANCELED
							&& verifyResponse.getOutcome() != Outcome.SYSTEM_CANCELED) {
						// Copies the token that verifyUser left in the field, so this request's
						// confirmation token reaches signWithAk.
						tcResponse = tcDisplayResponse;
						if (selected.contentType.equals("image/png")) {
							// Both branches decode base64url: the PNG from the string, the text
							// from its UTF-8 bytes. The decoded bytes are passed to the AK as the
							// transaction, and an empty result ends with FAILURE.
							akTransaction = Base64.decode(selected.content, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
						} else {
							akTransaction = Base64.decode(selected.content.getBytes(Charsets.utf8Charset),
									Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
						}
						if (akTransaction.length == 0) {
							Logger.e(TAG, "Nothing to display");
							response.setOutcome(Outcome.FAILURE);
							return response;
						}
					} else {
						Logger.w(TAG, "Transaction cancelled by user");
						response.setOutcome(verifyResponse.getOutcome());
						return response;
					}
				} else {
					throw new AsmException(Outcome.FAILURE, "No proper transaction is found in the request.");
				}
			}

			// Any verification outcome other than SUCCESS is reported as ACCESS_DENIED, so the
			// caller never sees the matcher's own code here.
			if (verifyResponse.getOutcome() != Outcome.SUCCESS) {
				Logger.e(TAG, "User is not verified");
				response.setOutcome(Outcome.ACCESS_DENIED);
				return response;
			}

			// Extensions returned by the matcher are appended, so the AK receives the request's
			// extensions followed by the matcher's.
			if (verifyResponse.extensions != null) {
				akExtensions.addAll(verifyResponse.extensions);
			}

			AKResponseParams params;
			final ArrayList<String> handles;
			// Key handle lookup and signing share one lock hold, so no other locked operation can
			// change the registrations between them.
			acquireLock();
			try {
				handles = getKeyHandles(inAuthenticateParams);
				params = signWithAk(akTransaction, tcResponse, inAuthenticateParams, verifyResponse, finalChallenge,
						akExtensions, handles, extProcParams.containsKey(ExtProcParamKey.KS_ATTESTATION_KEY));
			} finally {
				releaseLock();
			}

			// The finally runs postProcessAK once the AK has been used, whether signing succeeded,
			// failed or was cancelled during username selection.
			try {
				// A null assertion means the AK did not sign. With no usernames, or on a
				// second-factor-only authenticator, the request is refused. Otherwise the user
				// picks one account and the AK is called again with only that key handle.
				if (params.assertion == null) {
					if( params.usernames.size() == 0){
						Logger.e(TAG, "No keyhandle returned");
						response.setOutcome(Outcome.ACCESS_DENIED);
						return response;
					}else if (akInfo.generalInfo.isSecondFactorOnly){
						Logger.e(TAG, "No assertion is returned for this second factor authenticator");
						response.setOutcome(Outcome.ACCESS_DENIED);
						return response;
					}

					// selectUsername acquires the lock itself, so it must run here, between the
					// two lock holds.
					final Username username = selectUsername(params.usernames, inAuthenticateParams, activity);
					// processAkBatch has consumed every entry of handles; the list is reset to the
					// single chosen key handle for the second signing call.
					handles.clear();
					handles.add(username.keyHandle);
					acquireLock();
					try {
						params = signWithAk(akTransaction, tcResponse, inAuthenticateParams, verifyResponse, finalChallenge,
								akExtensions, handles, extProcParams.containsKey(ExtProcParamKey.KS_ATTESTATION_KEY));
					} finally {
						releaseLock();
					}
				}

				final AuthenticateOut out = new AuthenticateOut();
				out.assertion = params.assertion;
				out.assertionScheme = akInfo.generalInfo.assertionScheme;
				// The AK's attestation certificate, null when none was asked for, is passed to the
				// extension processors together with the response's extension list.
				final HashMap<ExtProcParamKey, String> extProcParams2 = new HashMap<ExtProcParamKey, String>();
				extProcParams2.put(ExtProcParamKey.KS_ATTESTATION_KEY, params.KSAttestationX509);
				extensionManager.finish(new ExtensionList(response.exts), extProcParams2);

				response.responseData = (JsonObject) gson.toJsonTree(out);
				response.setOutcome(Outcome.SUCCESS);
			} finally {
				akProcessor.postProcessAK();
			}
		} catch (AsmException e) {
			if (e.error().equals(Outcome.CANCELED)) { 
				Logger.w(TAG, "User cancelled UAF ASM");
			} else if (e.error().equals(Outcome.USER_LOCKOUT)) { 
				Logger.w(TAG, "User did too many attempts to authenticate");
			} else if (e.error().equals(Outcome.KEY_DISAPPEARED_PERMANENTLY)) { 
				// For this outcome, every registration this caller has under the request's appID
				// is removed from the database before the outcome is returned.
				database.removeRegistrations(callerId, inAuthenticateParams.appID);
			} else {
				Logger.e(TAG, "Failed to authenticate the user with authenticator", e);
			}
			// Every AsmException ends here with its outcome and its extensions copied into the
			// response, so matcher extensions reach the caller even on failure.
			response.setOutcome(e.error());
			response.exts = e.getExtensions();
			return response;
		} finally {
			Logger.endTimer(TAG, "authenticate");
		}
		return response;
	}

	/**
	 * Returns the stored ASM token decoded from base64url. On a non-roaming authenticator with no
	 * token yet, it creates, stores and returns 32 random bytes. A roaming authenticator with
	 * nothing stored gets null. Every caller here holds the lock while this reads or writes the
	 * database.
	 */
	public final byte[] getOrCreateAsmToken()
	{
		final byte[] token;
		final String tokenStr = database.getASMToken();
		if (tokenStr == null) {
			if (!akInfo.generalInfo.isRoamingAuthenticator) {
				Logger.d(TAG,"Not roaming authenticator setting ASMToken");
				token = new byte[32];
				random.nextBytes(token);
				final String asmToken = Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				database.storeASMToken(asmToken);
			} else {
				token = null;
			}
		} else {
			token = Base64.decode(tokenStr, Base64.URL_SAFE | Base64.NO_WRAP | Base64
					.NO_PADDING);
		}
		return token;
	}

	/**
	 * Returns the AK configuration saved by storeAkConfig, decoded from base64url, or an empty
	 * array rather than null when nothing is stored.
	 */
	public final byte[] getAkConfig()
	{
		final String akConfig = database.getAKConfig();
		if (akConfig != null) {
			return Base64.decode(akConfig, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} else {
			return new byte[0];
		}
	}

	/**
	 * Trusts the matcher when it answers ENROLLED or NOT_ENROLLED. On UNAVAILABLE, a roaming
	 * authenticator counts as enrolled, and a local one only if the database holds registrations.
	 * It reads the database, so callers hold the lock.
	 */
	public final boolean isUserEnrolled() {
		switch (matcher.isUserEnrolled()) {
		case ENROLLED:
			return true;
		case NOT_ENROLLED:
			return false;
		case UNAVAILABLE:
			return akInfo.generalInfo.isRoamingAuthenticator || database.hasRegistrations();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Deregisters all credentials of the caller if the requested key ID is empty,
	 * otherwise only the credential with the requested key ID.
	 * 
	 * @param inDeregisterParams Request params for {@link DeregisterIn}.
	 * @param inAsmExtensions Extensions to be passed to the authenticator.
	 * @param caller Package name of the caller.
	 * @return The ASM response with the outcome.
	 */
	public ASMResponse deregister(final DeregisterIn inDeregisterParams, final List<Extension> inAsmExtensions, final String caller) {
		Logger.startTimer(TAG, "deregister");
		threadCallerHash.set(getSignatureHash(mContext, caller));
		callerHash = threadCallerHash.get();
		ASMResponse response = new ASMResponse();
		acquireLock();
		try {
			// appID must be 1 to 512 characters long and keyID must be non-null; an empty keyID
			// means every key this caller has registered.
			if (inDeregisterParams.appID == null || inDeregisterParams.appID.equals("") || inDeregisterParams.appID.length() > 512
					|| inDeregisterParams.keyID == null) {
				Logger.e(TAG, "Invalid DeregisterIn params");
				response.setOutcome(Outcome.FAILURE);
			} else if (inDeregisterParams.keyID.equals("")) {
				// Starts as SUCCESS and takes the outcome of each key that fails, without stopping
				// the loop, so the last failure wins. For example, three keys where only the
				// second fails with ACCESS_DENIED end as ACCESS_DENIED.
				response.setOutcome(Outcome.SUCCESS);
				// The caller ID is rebuilt from the thread-local hash in the same base64url form
				// used when the records were stored.
				final GetRegistrationsOut registrations =
						buildRegistrations(Base64.encodeToString(threadCallerHash.get(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));

				for (final AppRegistration registration : registrations.appRegs) {
					for (String keyId : registration.keyIDs) {
						ASMResponse deregResponse;
						try {
							deregResponse = deregisterKey(inDeregisterParams.appID, keyId, inAsmExtensions);
						} catch (final AsmException e) {
							deregResponse = new ASMResponse();
							deregResponse.setOutcome(e.error());
						}
						if (deregResponse.getOutcome() != Outcome.SUCCESS) {
							response.setOutcome(deregResponse.getOutcome());
						}
					}
				}    
			} else {
				response = deregisterKey(inDeregisterParams.appID, inDeregisterParams.keyID, inAsmExtensions);
			}
		} finally {
			releaseLock();
		}
		Logger.endTimer(TAG, "deregister");
		return response;
	}

	/**
	 * Waits until the single permit is free. An interrupt is turned into an AsmException with
	 * CANCELED, so callers unwind the same way as on a user cancel.
	 */
	public final void acquireLock()
	{
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			throw new AsmException(Outcome.CANCELED, "The processing was interrupted", e);
		}
	}

	/**
	 * Must pair with exactly one acquireLock; an unmatched release adds a second permit and would
	 * let two threads in at once.
	 */
	public final void releaseLock()
	{
		lock.release();
	}

	/**
	 * Returns Authenticator information, refreshed from the AK.
	 * 
	 * @return Information about authenticator.
	 */
	public AuthenticatorInfo getInfo() {

		// Get new info
		final AkAuthnrInfo newInfo = akProcessor.getAKInfo(akInfo.generalInfo.aaid);

		// The AK query runs before the lock is taken; only the database index update and the
		// enrollment check, which reads the database, run under it.
		acquireLock();
		try {
			database.setAuthenticatorIndex(newInfo.generalInfo.authenticatorIndex);
			akInfo.generalInfo.isUserEnrolled = isUserEnrolled();
		} finally {
			releaseLock();
		}

		// Update changed info
		akInfo.additionalInfo = newInfo.additionalInfo;

		// Update metadata info
		akInfo.generalInfo.authenticatorIndex = newInfo.generalInfo.authenticatorIndex;
		// Only the listed fields are copied from newInfo; values set in initialize, such as
		// userVerification, hasSettings and icon, are kept as they were.
		akInfo.generalInfo.asmVersions = newInfo.generalInfo.asmVersions;
		akInfo.generalInfo.assertionScheme = newInfo.generalInfo.assertionScheme;
		akInfo.generalInfo.authenticationAlgorithm = newInfo.generalInfo.authenticationAlgorithm;
		akInfo.generalInfo.attestationTypes = newInfo.generalInfo.attestationTypes;
		akInfo.generalInfo.supportedExtensionIDs = newInfo.generalInfo.supportedExtensionIDs;
		akInfo.generalInfo.keyProtection = newInfo.generalInfo.keyProtection;
		akInfo.generalInfo.matcherProtection = newInfo.generalInfo.matcherProtection;
		akInfo.generalInfo.isSecondFactorOnly = newInfo.generalInfo.isSecondFactorOnly;
		akInfo.generalInfo.isRoamingAuthenticator = newInfo.generalInfo.isRoamingAuthenticator;
		akInfo.generalInfo.tcDisplay = newInfo.generalInfo.tcDisplay;
		akInfo.generalInfo.tcDisplayContentType = newInfo.generalInfo.tcDisplayContentType;
		akInfo.generalInfo.tcDisplayPNGCharacteristics = newInfo.generalInfo.tcDisplayPNGCharacteristics;
		// The attachment hint comes from the kernel, and the title and description come from the
		// descriptor's string resources, not from the AK info.
		akInfo.generalInfo.attachmentHint = AttachmentHint.getUafValue(authenticatorKernel.getAttachmentHint());

		akInfo.generalInfo.description = mContext.getString(descriptor.getDescription());
		akInfo.generalInfo.title = mContext.getString(descriptor.getTitle());

		return akInfo.generalInfo;
	}

	/**
	 * Returns the same index that initialize and getInfo write into the database.
	 */
	public long getReferenceID() {
		return akInfo.generalInfo.authenticatorIndex;
	}

	/**
	 * Returns registrations for the registered authenticator
	 * 
	 * @param caller Package name of the caller.
	 * @return The ASM response with the credentials previously registered by the caller.
	 */
	public ASMResponse getRegistrations(final String caller) {
		threadCallerHash.set(getSignatureHash(mContext, caller));
		callerHash = threadCallerHash.get();
		final ASMResponse response = new ASMResponse();
		acquireLock();
		try {
			// Caller ID in the same form as the stored records; buildRegistrations also validates
			// local registrations against the matcher before reading them.
			final String credentialId = Base64.encodeToString(threadCallerHash.get(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			response.responseData = (JsonObject) gson.toJsonTree(buildRegistrations(credentialId));
			response.setOutcome(Outcome.SUCCESS);
		} catch (final AsmException e) {
			response.setOutcome(e.error());
			Logger.e(TAG, "Failed to get registrations", e);
		} finally {
			releaseLock();
		}
		return response;
	}

	/**
	 * Checks if the authenticator is capable to work with a particular UAF ASM version
	 * 
	 * @param asmVersion The UAF ASM version to test
	 * @return <code>true</code> if the version is supported or <code>false</code> otherwise
	 */
	public boolean hasAsmVersion(final Version asmVersion) {
		return akInfo.generalInfo.asmVersions.contains(asmVersion);
	}

	/**
	 * Initializes the authenticator: loads the matcher and the AK, opens the
	 * authenticator database and sets up the extension processors.
	 * 
	 * @param context Context to work with.
	 * @param aaidInfo Information about the selected AAID.
	 */
	public void initialize(final Context context, final AAIDInfo aaidInfo) {
		Logger.i(TAG, "initialize");
		mContext = context;
		// Load the matcher and the authenticator kernel.

		final ProtocolType protocolType = ProtocolType.UAF;
		// Order matters: the matcher is loaded first because the AK selector takes it, and the AK
		// processor must exist before akInfo can be read.
		matcher = DescriptorLoader.loadAuthenticatorUIFromClassName(this.descriptor.getMatcherClass(), context, protocolType);
		final IAuthenticatorKernel authKernel = DescriptorLoader.loadAKSelectorFromClassName(matcher, this.descriptor, context,
				protocolType, aaidInfo).getAuthenticatorKernel();
		// The field is assigned before the null check, so it stays null when loading fails and the
		// exception is thrown.
		authenticatorKernel = authKernel;
		if (authKernel == null) {
			throw new AsmException(Outcome.FAILURE, "LoadAKSelector failed. No AAID Selected");
		}
		akProcessor = new AKProcessor(authKernel);
		akInfo = akProcessor.getAKInfo(aaidInfo.aaid);

		// Database creation and every step that reads the database run under the lock.
		acquireLock();
		try {
			final String aaid = akInfo.generalInfo.aaid;
			database = AuthenticatorDatabaseFactory.createAuthenticatorStore(akInfo.generalInfo.isRoamingAuthenticator, aaid, new CryptoModule(aaid, context), context, akProcessor);

			//check the database for the ksAuthenticator
			if (authenticatorKernel instanceof KsUafAuthenticatorKernel) {
				Logger.i(TAG, "Checking the Authenticator Database");
				final boolean dbOk = ((KsUafAuthenticatorKernel)authenticatorKernel).checkDatabase(database);
				if (!dbOk) {
					Logger.w(TAG, "Erasing the Authenticator Database");
					database.eraseDatabase();
				}
			}
			// Keeps the database's authenticator index in line with the AK's; getInfo repeats this
			// after each refresh.
			database.setAuthenticatorIndex(akInfo.generalInfo.authenticatorIndex);

			// These fields come from the descriptor and the kernel rather than from the AK.
			akInfo.generalInfo.userVerification = UserVerification.getUafValue(this.descriptor.getUserVerification());
			akInfo.generalInfo.attachmentHint = AttachmentHint.getUafValue(authenticatorKernel.getAttachmentHint());
			akInfo.generalInfo.hasSettings = this.descriptor.hasSettings();
			akInfo.generalInfo.isUserEnrolled = isUserEnrolled();
			// The icon is re-encoded as a PNG data URI with standard Base64 and no line wrapping;
			// a missing resource is only logged, and icon stays unset.
			final Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), descriptor.getIcon());
			if (bm != null) { 
				final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				final byte[] byteArray = outputStream.toByteArray();

				akInfo.generalInfo.icon = String.format("data:image/png;base64,%s", Base64.encodeToString(byteArray, Base64.NO_WRAP));
			} else {
				Logger.e(TAG, "Failed to find authenticator icon resource");
			}
			Logger.d(TAG, String.format("Authenticator info:\n%s", akInfo.generalInfo));

			// Anti-hammering and registration validation apply only to non-roaming authenticators;
			// on roaming ones antiHammering stays null.
			if (!akInfo.generalInfo.isRoamingAuthenticator) {
				antiHammering = new AntiHammering(database, this);
			}

			if (!akInfo.generalInfo.isRoamingAuthenticator) {
				database.validateUserRegistrations(matcher);
			}
		} finally {
			releaseLock();
		}

		// Each listed processor is created by reflection through a public no-argument constructor.
		// Any failure, such as an unknown class or a class that is not an IExtensionProcessor,
		// aborts initialization with IllegalArgumentException.
		final ArrayList<IExtensionProcessor> exProcessors = new ArrayList<IExtensionProcessor>();
		final ArrayList<String> extInfos = this.descriptor.getExtensionProcessors();
		if (extInfos != null) {
			try {
				for (final String cls : extInfos) {
					final Class<?> c = Class.forName(cls);
					final IExtensionProcessor processor = (IExtensionProcessor) c.getConstructor().newInstance();
					exProcessors.add(processor); 
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to initialize the extension processor", e);
			}
		}
		// KeyAttestation is always added last, after any processors listed by the descriptor.
		exProcessors.add(new KeyAttestation(mContext));
		extensionManager = new ExtensionManager(exProcessors);
	}

	/**
	 * Opens Authenticator specific settings UI.
	 * 
	 * @return The ASM response with the outcome.
	 */
	public ASMResponse openSettings() {
		final ASMResponse response = new ASMResponse();
		// Settings open only for a non-roaming authenticator whose matcher is not AK-managed; in
		// every other case nothing happens and SUCCESS is still reported.
		if (!akInfo.generalInfo.isRoamingAuthenticator) {
			if (MatcherParamsHelper.getMatcherType(descriptor.isAKManagedMatcher(), akInfo.generalInfo.isRoamingAuthenticator,
					matcher) != AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED) {
				matcher.settings(MatcherParamsHelper.createMatcherManageInParams(matcher, antiHammering, akInfo.generalInfo.aaid));
			}
		}
		response.setOutcome(Outcome.SUCCESS);
		return response;
	}

	/**
	 * Registers authenticator credential by selected appId.
	 *           
	 * @param inRegParams Request params for {@link RegisterIn}
	 * @param inAsmExtensions Extensions to be passed to the authenticator.
	 * @param activity Current activity.
	 * @param caller Package name of the caller.
	 * @return The ASM response with the outcome and, on success, the {@link RegisterOut}.
	 */
	public ASMResponse register(final RegisterIn inRegParams, final List<Extension> inAsmExtensions, final Activity activity, final String caller) {
		Logger.startTimer(TAG, "register");

		threadCallerHash.set(getSignatureHash(mContext, caller));
		callerHash = threadCallerHash.get();
		final String  callerId = Base64.encodeToString(threadCallerHash.get(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		final ASMResponse response = new ASMResponse();

		// These early returns come before the try, so the timer is ended here by hand and
		// postProcessAK is not run.
		if (!inRegParams.isValid()) {
			Logger.e(TAG, "Invalid RegisterIn params");
			response.setOutcome(Outcome.FAILURE);
			Logger.endTimer(TAG, "register");
			return response;
		}
		if (!areExtensionsValid(inAsmExtensions)) {
			Logger.e(TAG, "Invalid inAsmExtensions");
			response.setOutcome(Outcome.FAILURE);
			Logger.endTimer(TAG, "register");
			return response;
		}

		Logger.d(TAG, String.format("AppID for Register: %s", inRegParams.appID));

		AKResponseParams params = null;
		byte[] ksAttestationNonce = null;
		byte[] finalChallenge = null;

		try {
			finalChallenge = akProcessor.prepareFinalChallenge(inRegParams.finalChallenge);
			if (finalChallenge == null) {
				throw new AsmException(Outcome.FAILURE, "Value \"finalChallenge\" is null");
			}

			final ExtensionList inExtensions = new ExtensionList(inAsmExtensions);

			final HashMap<ExtProcParamKey, String> extProcParams = new HashMap<ExtProcParamKey, String>();
			extensionManager.start(inExtensions, extProcParams);

			// When an extension processor asked for key attestation, the nonce is the SHA-256 of
			// the raw finalChallenge string from the request as UTF-8 bytes, not of the prepared
			// challenge.
			if (extProcParams.containsKey(ExtProcParamKey.KS_ATTESTATION_KEY)) {
				Logger.i(TAG, "Request attestation certificate chain");
				try {
					final MessageDigest md = MessageDigest.getInstance("SHA256");
					final byte[] nonce = inRegParams.finalChallenge.getBytes(Charsets.utf8Charset);
					ksAttestationNonce = md.digest(nonce);
				} catch (final NoSuchAlgorithmException e) {
					Logger.e(TAG, "Failed to calculate nonce", e);
					response.setOutcome(Outcome.FAILURE);
					// This return is inside the try, so the finally still runs postProcessAK and
					// ends the timer.
					return response;
				}
			}

			// Registration always uses the setup domain format for the prompt, unlike
			// authenticate, which picks between sign-in and transaction.
			convertOobDomain(inExtensions, mContext.getString(R.string.nnl_setup_domain));

			final List<IMatcher.Extension> akExtensions = new ArrayList<IMatcher.Extension>();

			for (final Extension inExt : inExtensions.getExtensions()) {
				Logger.i(TAG, String.format("Extension %s will be forwarded to AK", inExt.id));
				akExtensions.add(toMatcherExtension(inExt));
			}

			// enrollUser acquires the lock itself, so it runs before the lock is taken below.
			final UserVerifyResponse verifyResponse = enrollUser(finalChallenge, activity, akExtensions, callerId , inRegParams);
			if (verifyResponse.getOutcome() == Outcome.SUCCESS) {

				Logger.i(TAG, String.format("Is AppID expected: %s, is RoamingAuthenticator: %s",
						akInfo.additionalInfo.expectAPPID, akInfo.generalInfo.isRoamingAuthenticator));
				acquireLock();
				try {
					// The appID is sent to the AK only when the AK expects one or is roaming; the
					// non-short-circuit | gives the same result as || here. The KH access token is
					// requested with the appID, the caller hash, the roaming flag and the ASM
					// token.
					final AKRequestParams requestParams = new AKRequestParams()
					.setAuthenticatorIndex(getAuthenticatorIndex(verifyResponse))
					.setAppID((akInfo.additionalInfo.expectAPPID | akInfo.generalInfo.isRoamingAuthenticator) ?
							inRegParams.appID.getBytes(utf8Charset) : null)
							.setFinalChallenge(finalChallenge)
							.setKSAttestationChallenge(ksAttestationNonce)
							.setUserName(inRegParams.username.getBytes(utf8Charset))
							.setAttestationType(inRegParams.attestationType)
							.setKHAccessToken(akProcessor.getKHAccessToken(inRegParams.appID, threadCallerHash.get(), akInfo.generalInfo.isRoamingAuthenticator,
									getOrCreateAsmToken(),
									khSeed))
									.setUserVerifyToken(verifyResponse.userVerifyToken)
									.setAdditionalAKArgument(getAkConfig())
									.setMatcherInParams(verifyResponse.matcherInParams)
									.setAuthenticatorDescriptor(descriptor)
									.setMatcherType(verifyResponse.matcherType)
									.setExtensions(akExtensions)
									.setCmd(TLVCommandEncoder.TAG_UAFV1_REGISTER_CMD);
					params = akProcessor.processAK(requestParams);
					// Any AK config the AK returned is stored before the outcome is checked, so it
					// is kept even when registration fails.
					storeAkConfig(params.additionalAKInfoToBeStored);

					if (params.getOutcome() == Outcome.SUCCESS) {
						// The AK-built record is completed with the caller ID, the appID and the
						// current time in milliseconds. mergeUsernames later uses this time to
						// decide which of two same-named accounts is kept.
						final RegistrationRecord regToBeStored = params.regToBeStored;
						regToBeStored.callerID = callerId;
						regToBeStored.appID = inRegParams.appID;
						regToBeStored.timeStamp = System.currentTimeMillis();

						// A userId from the matcher is stored only if it decodes as standard
						// Base64; a decode error becomes INVALID_MESSAGE and the record is not
						// added.
						if ((verifyResponse.userId != null) && !verifyResponse.userId.equals("")) {
							Logger.d(TAG, "UserID is not null");
							try {
								Base64.decode(verifyResponse.userId, Base64.DEFAULT);
								params.regToBeStored.userID = verifyResponse.userId;
							} catch (final IllegalArgumentException e) {
								throw new AsmException(Outcome.INVALID_MESSAGE);
							}
						}

						// Roaming registrations are not stored locally. For local ones,
						// transferStashedData gets the key ID that enrollUser generated and the
						// new record, and then the record is added.
						if (!akInfo.generalInfo.isRoamingAuthenticator) {
							database.transferStashedData(verifyResponse.matcherInParams.getKeyId(), params.regToBeStored);
							database.addRegistration(params.regToBeStored);
						}
						final RegisterOut out = new RegisterOut();
						out.assertion = params.assertion;
						out.assertionScheme = akInfo.generalInfo.assertionScheme;
						final HashMap<ExtProcParamKey, String> extProcParams2 = new HashMap<ExtProcParamKey, String>();
						extProcParams2.put(ExtProcParamKey.KS_ATTESTATION_KEY, params.KSAttestationX509);
						extensionManager.finish(new ExtensionList(response.exts), extProcParams2);
						response.responseData = (JsonObject) gson.toJsonTree(out);
						response.setOutcome(Outcome.SUCCESS);
					} else {
						Logger.e(TAG, "AK failed to register");
						response.setOutcome(params.getOutcome());
						// After an AK failure on a local authenticator that has no registrations
						// left, the stored AK config is reset to an empty string.
						if (!database.hasRegistrations() && !akInfo.generalInfo.isRoamingAuthenticator) {
							database.storeAKConfig("");
						}
					}
				} finally {
					releaseLock();
				}
			} else {
				Logger.e(TAG, "Failed to enroll user");
				response.setOutcome(Outcome.ACCESS_DENIED);
			}
		} catch (final AsmException e) {
			// Whatever the outcome, the exception's extensions are copied into the response so the
			// caller can see them.
			if (e.error().equals(Outcome.CANCELED)) { 
				Logger.w(TAG, "User cancelled to register UAF");
			} else {
				Logger.e(TAG, "Failed to register UAF credentials", e);
			}
			response.setOutcome(e.error());
			response.exts = e.getExtensions();
		} finally {
			akProcessor.postProcessAK();
			Logger.endTimer(TAG, "register");
		}					
		return response;
	}

	/**
	 * Turns a missing or failed matcher result into an AsmException: null gives FAILURE, and any
	 * non-SUCCESS result gives the outcome mapped by RESULT.fromResult. When the matcher returned
	 * extensions, they are attached in ASM form, with their data read back as UTF-8 strings.
	 */
	public final void checkMatcherResult(final MatcherOutParams result)
	{
		if (result == null) {
			throw new AsmException(Outcome.FAILURE);
		}

		final IMatcher.RESULT matchResult = result.getMatchResult();
		if (matchResult != RESULT.SUCCESS) {
			if (result.getExtensions() == null || result.getExtensions().isEmpty()) {
				throw new AsmException(IMatcher.RESULT.fromResult(matchResult));
			} else {
				final List<Extension> outExtensions = new ArrayList<Extension>();
				for (final IMatcher.Extension ex : result.getExtensions()) {
					final Extension extension = new Extension();
					extension.fail_if_unknown = ex.fail_if_unknown;
					extension.id = ex.id;
					extension.data = new String(ex.data, Charsets.utf8Charset);
					outExtensions.add(extension);
				}
				throw new AsmException(IMatcher.RESULT.fromResult(matchResult)).setExtensions(outExtensions);
			}
		}
	}

	public final UserVerifyResponse enrollUser(final byte[] finalChallenge, final Activity activity, final List<IMatcher.Extension> akExtensions,
			String credentialId, final RegisterIn regParams) {
		Logger.d(TAG, "enrollUser");
		final UserVerifyResponse response = new UserVerifyResponse();
		// The response starts as ACCESS_DENIED; only the paths below set SUCCESS, and matcher
		// failures throw from checkMatcherResult instead of returning.
		response.setOutcome(Outcome.ACCESS_DENIED); // default
		response.matcherType = MatcherParamsHelper.getMatcherType(descriptor.isAKManagedMatcher(), akInfo.generalInfo.isRoamingAuthenticator,
				matcher);
		final boolean hasRegistrations;
		// The lock is held only to read hasRegistrations and is released before the matcher's UI
		// can run.
		acquireLock();
		try {
			hasRegistrations = database.hasRegistrations();
		} finally {
			releaseLock();
		}
		final GetInfoParams params = new GetInfoParams(); 
		// The key ID is the next value of the static counter as eight zero-padded lowercase hex
		// digits; the 26th enrollment in the process gives 0000001a. register later passes this
		// same ID to transferStashedData.
		response.matcherInParams = MatcherParamsHelper.createMatcherInParams(response.matcherType, params, finalChallenge, 
				antiHammering, akInfo.generalInfo.aaid, activity, hasRegistrations)
				.setExtensions(akExtensions)
				.setCallerId(credentialId)
				.setAppId(regParams.appID)
				.setKeyId(String.format("%08x", keyIdCounter.incrementAndGet()));
		// For an AK-managed matcher no matcher call is made here; the SUCCESS below only lets the
		// request go on to the AK.
		if (response.matcherType == AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED) {
			// Extensions will be sent to AK which might process some of them.
			response.setOutcome(Outcome.SUCCESS);
			return response;
		}

		// Extensions will be sent to matchers. Each may process some of them.
		final MatcherOutParams result = matcher.register(response.matcherInParams);
		checkMatcherResult(result);
		response.setOutcome(Outcome.SUCCESS);
		response.extensions = result.getExtensions();
		response.authenticatorIndex = result.getAuthIndex();

		// The user ID is encoded as standard Base64 with line wrapping, in the form that register
		// later checks by decoding it.
		if (result.getUserID() != null) {
			response.userId = Base64.encodeToString(result.getUserID(), Base64.DEFAULT);
		}

		// Only a UVT matcher yields a user-verify token; the result is cast, so such a matcher
		// must return UVTMatcherOutParams.
		if (response.matcherType == AuthenticatorMatcherType.MATCHER_TYPE_UVT) {
			response.userVerifyToken = ((UVTMatcherOutParams) result).getUVT();
		}

		return response;
	}

	public final UserVerifyResponse verifyUser(final String contentType, final String tdContents, final byte[] finalChallenge,
			final Activity activity, final List<IMatcher.Extension> akExtensions, String credentialId,
			AuthenticateIn providedAuthenticateIn) {

		final UserVerifyResponse response = new UserVerifyResponse();
		response.setOutcome(Outcome.ACCESS_DENIED); // default

		// Transaction display runs only when content was given; its token is left in the
		// tcDisplayResponse field for authenticate to pick up.
		if (tdContents != null) {
			// Default shows the transaction UI, Custom skips the UI and derives the token straight
			// from the decoded content, and None refuses with ACCESS_DENIED.
			switch (descriptor.getTransactionUIType()) {
			case Default:
				// Get transaction content
				final String transactionContent = tdContents;

				final boolean showWhenLocked = this.showWhenLocked;

				tcDisplayResponse = transactionCustomUITemplate(showWhenLocked, transactionContent, contentType, activity, finalChallenge);

				// A cancel from the display is passed through; any other failure returns the
				// default ACCESS_DENIED response.
				if (tcDisplayResponse.getOutcome() != Outcome.SUCCESS) {
					if (tcDisplayResponse.getOutcome() == Outcome.CANCELED || tcDisplayResponse.getOutcome() == Outcome.SYSTEM_CANCELED) {
						response.setOutcome(tcDisplayResponse.getOutcome());
						return response;
					} else {
						return response;
					}
				}
				break;
			case Custom:
				tcDisplayResponse = new TCDisplayResponse();
				tcDisplayResponse.setOutcome(Outcome.SUCCESS);
				final byte[] templateInfo = Base64.decode(tdContents, Base64.URL_SAFE
						| Base64.NO_WRAP | Base64.NO_PADDING);
				// Empty decoded content marks the display as FAILURE and returns the default
				// ACCESS_DENIED response.
				if (templateInfo.length == 0) {
					Logger.e(TAG, "No transaction text to display");
					tcDisplayResponse.setOutcome(Outcome.FAILURE);
					return response;
				}
				tcDisplayResponse.token = akProcessor.prepareTCToken(templateInfo, finalChallenge);
				break;
			case None:
				throw new AsmException(Outcome.ACCESS_DENIED,
						"The authenticator doesn't support transaction confirmation");
			}
		}

		final GetInfoParams params = new GetInfoParams(tdContents, null);
		response.matcherType = MatcherParamsHelper.getMatcherType(descriptor.isAKManagedMatcher(), akInfo.generalInfo.isRoamingAuthenticator, matcher);
		final boolean hasRegistrations;
		acquireLock();
		try {
			hasRegistrations = database.hasRegistrations();
		} finally {
			releaseLock();
		}

		// A key ID is passed to the matcher only when the request's key IDs match exactly one
		// registration for this caller and appID; with none or several matches it stays null.
		String keyHandle = null;
		if (providedAuthenticateIn.keyIDs != null) {
			final List<RegistrationRecord> recs = database.getRegistrations(credentialId, providedAuthenticateIn.appID, providedAuthenticateIn.keyIDs);
			if (recs.size() == 1) {
				keyHandle = recs.get(0).keyID;
			}
		}

		response.matcherInParams = MatcherParamsHelper.createMatcherInParams(response.matcherType, params, finalChallenge, antiHammering, akInfo.generalInfo.aaid, activity, hasRegistrations)
				.setExtensions(akExtensions)
				.setCallerId(credentialId)
				.setAppId(providedAuthenticateIn.appID)
				.setKeyId(keyHandle);

		// As in enrollUser, an AK-managed matcher is not called here, and SUCCESS only lets the
		// request go on to the AK.
		if (response.matcherType == AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED) {
			// Extensions will be sent to AK which might process some of them.
			response.setOutcome(Outcome.SUCCESS);
			return response;
		}

		// Extensions will be sent to matchers. Each may process some of them.
		final MatcherOutParams result = matcher.authenticate(response.matcherInParams);
		checkMatcherResult(result);
		response.setOutcome(Outcome.SUCCESS);
		response.extensions = result.getExtensions();
		response.authenticatorIndex = result.getAuthIndex();
		if (result.getUserID() != null) {
			response.userId = Base64.encodeToString(result.getUserID(), Base64.DEFAULT);
		}

		if (response.matcherType == AuthenticatorMatcherType.MATCHER_TYPE_UVT) {
			response.userVerifyToken = ((UVTMatcherOutParams) result).getUVT();
		}

		return response;
	}

	/**
	 * Copies the ASM extension field by field, turning its data string into UTF-8 bytes;
	 * checkMatcherResult does the reverse conversion.
	 */
	public final IMatcher.Extension toMatcherExtension(final Extension inExt) {
		final IMatcher.Extension extension = new IMatcher.Extension();
		extension.fail_if_unknown = inExt.fail_if_unknown;
		extension.id = inExt.id;
		extension.data = inExt.data.getBytes(Charsets.utf8Charset);
		return extension;
	}

	/**
	 * An empty list is valid; a single null or invalid entry rejects the whole list.
	 */
	public final boolean areExtensionsValid(final List<Extension> inAsmExtensions) {
		for (final Extension ext : inAsmExtensions) {
			if (ext == null || !ext.isValid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Roaming: the request's keyIDs are used directly as key handles, or an empty list when there
	 * are none. Local: the handles of this caller's registrations for the appID, filtered by
	 * keyIDs; finding none throws ACCESS_DENIED. It reads the database, so it is called with the
	 * lock held.
	 */
	public final ArrayList<String> getKeyHandles(final AuthenticateIn inAuthenticateParams) {
		final ArrayList<String> handles = new ArrayList<String>();

		if (akInfo.generalInfo.isRoamingAuthenticator) {
			if (null != inAuthenticateParams.keyIDs) {
				handles.addAll(inAuthenticateParams.keyIDs);
			}
		} else {
			final String callerId = Base64.encodeToString(threadCallerHash.get(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			final List<RegistrationRecord> result = database.getRegistrations(callerId, inAuthenticateParams.appID, inAuthenticateParams.keyIDs);
			if (result.isEmpty()) {
				Logger.e(TAG, "No registrations found");
				throw new AsmException(Outcome.ACCESS_DENIED);
			}
			for (final RegistrationRecord rec : result) {
				handles.add(rec.keyHandle);
			}
		}

		return handles;
	}

	/**
	 * An index supplied by the matcher wins; otherwise the AK's index is narrowed to a byte,
	 * keeping its low 8 bits, so 300 would become 44.
	 */
	public final byte getAuthenticatorIndex(final UserVerifyResponse verifyResponse) {
		final byte authIndex;
		if (verifyResponse.authenticatorIndex != null) {
			authIndex = verifyResponse.authenticatorIndex;
			Logger.i(TAG, String.format("AuthenticatorIndex returned by matcher: %s", authIndex));
		}
		else {
			authIndex = (byte)akInfo.generalInfo.authenticatorIndex;
		}
		return authIndex;
	}

	public final AKResponseParams signWithAk(final byte[] akTransaction, final TCDisplayResponse tcDisplayResponse, final AuthenticateIn inAuthenticateParams,
			final UserVerifyResponse dialogResult, final byte[] finalChallenge, 
			final List<IMatcher.Extension> akExtensions, final ArrayList<String> handles, final boolean needAttestCert) {
		Logger.startTimer(TAG, "AK Sign");
		AKResponseParams params = null;
		try {
			final AKRequestParams requestParams = new AKRequestParams();
			// One request object is reused for every batch; processAkBatch fills its key handle
			// list and clears it again on each call.
			requestParams
			.setCmd(TLVCommandEncoder.TAG_UAFV1_SIGN_CMD)
			.setAppID((akInfo.additionalInfo.expectAPPID | akInfo.generalInfo.isRoamingAuthenticator) ?
					inAuthenticateParams.appID.getBytes(utf8Charset) : null)
					.setKHAccessToken(akProcessor.getKHAccessToken(inAuthenticateParams.appID, threadCallerHash.get(), akInfo.generalInfo.isRoamingAuthenticator,
							getOrCreateAsmToken(),
							khSeed))
					.setTransaction(akTransaction)
					.setTransactionConfirmationToken(tcDisplayResponse != null ? tcDisplayResponse.token : null)
					.setUserVerifyToken(dialogResult.userVerifyToken)
					.setAdditionalAKArgument(getAkConfig())
					.setAuthenticatorIndex(getAuthenticatorIndex(dialogResult))
					.setFinalChallenge(finalChallenge)
					.setMatcherInParams(dialogResult.matcherInParams)
					.setAuthenticatorDescriptor(this.descriptor)
					.setExtensions(akExtensions)
					.setMatcherType(dialogResult.matcherType)
					.setKeyHandles(new ArrayList<>());


			// When an attestation certificate is wanted, an empty attestation challenge is set
			// rather than leaving it unset.
			if (needAttestCert) {
				requestParams.setKSAttestationChallenge(new byte[0]);
			}

			// While more than 16 key handles remain, they are sent to the AK in batches of 15
			// and the usernames returned by each batch are collected.
			final ArrayList<Username> accumulatedUsernames = new ArrayList<>();
			while (handles.size() > 16) { 
				final AKResponseParams batchedParams = processAkBatch(requestParams, handles, 15);
				if (batchedParams.getOutcome() != Outcome.SUCCESS) {
					Logger.e(TAG, "AK failed to sign");
					// A failure in any earlier batch stops signing at once; later batches are not
					// sent.
					throw new AsmException(batchedParams.getOutcome());
				}
				accumulatedUsernames.addAll(batchedParams.usernames);
			}

			//Process final batch
			params = processAkBatch(requestParams, handles, handles.size());
			if (params.getOutcome() != Outcome.SUCCESS) {
				Logger.e(TAG, "AK failed to sign");
				throw new AsmException(params.getOutcome());
			}
			params.usernames.addAll(accumulatedUsernames);

		}
		finally {
			Logger.endTimer(TAG, "AK Sign");
		}
		return params;
	}

	/**
	 * Reduces the AK's usernames to one entry per name. Roaming keeps the last entry for each
	 * name. Local merges them with the database, where older duplicates are deregistered. Several
	 * distinct names open the selection UI; a single name is returned without asking.
	 */
	public final Username selectUsername(final List<Username> usernames, final AuthenticateIn inAuthenticateParams, final Activity activity) {
		final Username usernameSelected;
		final Map<String, Username> uniqueUsernames = new HashMap<String, Username>();
		if (akInfo.generalInfo.isRoamingAuthenticator) {
			for (final Username n : usernames) {
				uniqueUsernames.put(n.username, n);
			}
		} else {
			final String callerId = Base64.encodeToString(threadCallerHash.get(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			// The lock covers the lookup and mergeUsernames, because the deregisterKey calls made
			// there need it held.
			acquireLock();
			try {
				final List<RegistrationRecord> registrations = database.getRegistrations(callerId, inAuthenticateParams.appID, inAuthenticateParams.keyIDs);
				mergeUsernames(usernames, registrations, uniqueUsernames);
			} finally {
				releaseLock();
			}
		}

		if (uniqueUsernames.size() > 1) {
			// The list built from the map's values fixes the order; the same list supplies both
			// the names shown and the index lookup, so a returned index maps back to the right
			// entry.
			final List<Username> uniqueUsernamesList = new ArrayList<Username>(uniqueUsernames.values());


			final ArrayList<String> uniqueUsernamesStringList = new ArrayList<>();
			for (final Username username : uniqueUsernamesList) {
				uniqueUsernamesStringList.add(username.username);
			}
			final int userSelection = UserSelectionUIFactory.getInstance().createUserSelectionUIInstance().openUI(activity == null ? mContext : activity,
					uniqueUsernamesStringList, showWhenLocked);

			// A valid index selects that account; -2 means SYSTEM_CANCELED; any other value, such
			// as -1, means CANCELED.
			if( userSelection >= 0 && userSelection < uniqueUsernamesList.size()){
				usernameSelected = uniqueUsernamesList.get(userSelection);
				if (usernameSelected == null) {
					Logger.w(TAG, "User canceled username selection");
					throw new AsmException(Outcome.CANCELED);
				}
			} else if( userSelection == -2 ){
				throw new AsmException(Outcome.SYSTEM_CANCELED);
			}else {
				throw new AsmException(Outcome.CANCELED);

			}
		} else {
			// With at most one distinct name, the entry is looked up by the first name the AK
			// returned.
			usernameSelected = uniqueUsernames.get(usernames.get(0).username);
		}
		return usernameSelected;
	}

	/**
	 * Moves batchSize handles from the head of handles into the request, decoding them from
	 * base64url, so handles shrinks by batchSize and the next call continues where this one
	 * stopped. A batchSize larger than handles.size() fails at get(0). The request's handles are
	 * cleared afterwards so it can be reused, and any returned AK config is stored.
	 */
	public final AKResponseParams processAkBatch(final AKRequestParams requestParams, final ArrayList<String> handles, final int batchSize)
	{
		final AKResponseParams params;
		for (int i = 0; i < batchSize; ++i) {
			requestParams.keyHandles.add(Base64.decode(handles.get(0), Base64.URL_SAFE
					| Base64.NO_WRAP | Base64.NO_PADDING));
			handles.remove(0);
		}
		params = akProcessor.processAK(requestParams);
		requestParams.keyHandles.clear();
		storeAkConfig(params.additionalAKInfoToBeStored);
		return params;
	}

	/**
	 * Returns the AK registrations for the selected callerID.
	 * 
	 * @param callerID the requestorID
	 * @return an instance of GetRegistrationsOut containing the registrations
	 *         for the current callerID, grouped by appID
	 */

	public final GetRegistrationsOut buildRegistrations(final String callerID) {
		if (callerID == null || callerID.isEmpty()) {
			throw new IllegalArgumentException("The callerID is invalid");
		}

		final List<AppRegistration> appRegList = new ArrayList<GetRegistrationsOut.AppRegistration>();
		final Map<String, Integer> appIdIndexMap = new HashMap<String, Integer>(); // Maps the appId to its index in appRegList
		final GetRegistrationsOut retVal = new GetRegistrationsOut();

		// Local registrations are validated against the matcher before they are read; both callers
		// hold the lock here.
		if (!akInfo.generalInfo.isRoamingAuthenticator) {
			database.validateUserRegistrations(matcher);
		}

		// Groups records by appID in the order each appID first appears: records (A,k1), (B,k2),
		// (A,k3) give A with k1 and k3, then B with k2.
		int appIdIdx = 0;
		final List<RegistrationRecord> registrations = database.getRegistrations(callerID);
		for (final RegistrationRecord record : registrations) {
			// If the current appId has already been accounted for
			// use the saved appRegList index. Otherwise we will add
			// the appId to the appRegList.
			final Integer idx = appIdIndexMap.get(record.appID);
			if (idx == null) {
				// Save the appRegList index of the appID for easy access.
				appIdIndexMap.put(record.appID, appIdIdx);

				// Add the appID and the keyID to the appReg list
				final AppRegistration appReg = new GetRegistrationsOut.AppRegistration(record.appID, record.keyID);
				appRegList.add(appReg);
				appIdIdx++;
			} else {
				// The current appId has already been added to the list
				// (with at least one keyID) add the keyID.
				final AppRegistration appReg = appRegList.get(idx);
				appReg.keyIDs.add(record.keyID);
			}
		}
		retVal.appRegs = appRegList;

		return retVal;
	}

	/**
	 * Deregisters all credentials (both those with empty appID and those with
	 * actual appID)
	 */
	public void deregisterAll() {
		acquireLock();
		try {
			final ArrayList<Extension> extensions = new ArrayList<Extension>();
			final List<RegistrationRecord> registrations = database.getRegistrations();
			for( RegistrationRecord record : registrations ){
				// The thread-local hash is set from each record's caller ID so deregisterKey finds
				// the record under its own caller; afterwards it keeps the last record's value.
				threadCallerHash.set(Base64.decode(record.callerID, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
				deregisterKey(record.appID, record.keyID, extensions);
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Deregisters a credential (both those with empty appID and those with
	 * actual appID)
	 */
	public final ASMResponse deregisterKey(final String appID, final String keyId, final List<Extension> inAsmExtensions) {
		ASMResponse response = new ASMResponse();
		try {
			ArrayList<byte[]> handles = null;
			
			if (!akInfo.generalInfo.isRoamingAuthenticator) {
				final List<String> ids = new ArrayList<String>();
				ids.add(keyId);
				final String callerId = Base64
						.encodeToString(threadCallerHash.get(), Base64.URL_SAFE
								| Base64.NO_WRAP | Base64.NO_PADDING);

				final List<RegistrationRecord> regs = database.getRegistrations(
						callerId, appID, ids);
				// Handles stay null when no record matches, and they are sent only if the kernel
				// says deregistration needs them.
				if (regs != null && regs.size() > 0) {
					handles = new ArrayList<byte[]>();
					for (RegistrationRecord reg : regs) {
						handles.add(Base64.decode(reg.keyHandle, Base64.URL_SAFE
								| Base64.NO_WRAP | Base64.NO_PADDING));
					}
				}

				Logger.i(TAG,
						String.format("Delete registration for callerID: %s",
								callerId));
				// The local record is removed before the AK command is sent.
				database.removeRegistration(callerId, appID, keyId);
			}

			// keyId is decoded from base64url for the AK, and the AK's own authenticator index is
			// used, never one from a matcher.
			final AKRequestParams params = new AKRequestParams()
			.setAppID((akInfo.additionalInfo.expectAPPID | akInfo.generalInfo.isRoamingAuthenticator) ?
					appID.getBytes(utf8Charset) : null)
					.setKeyID(Base64.decode(keyId, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING))
					.setKHAccessToken(akProcessor.getKHAccessToken(appID, threadCallerHash.get(), akInfo.generalInfo.isRoamingAuthenticator,
							getOrCreateAsmToken(),
							khSeed))
							.setAuthenticatorIndex((byte)akInfo.generalInfo.authenticatorIndex)
							.setCmd(TLVCommandEncoder.TAG_UAFV1_DEREGISTER_CMD);


			if (authenticatorKernel.requiresKeyHandleForDereg()) {
				params.setKeyHandles(handles);
			}
			
			final ExtensionList extensions = new ExtensionList(inAsmExtensions);
			// Extension processors are started here without a parameter map.
			extensionManager.start(extensions, null);
			// Extensions are converted the same way as in toMatcherExtension and set only when
			// there is at least one.
			if (inAsmExtensions.size() > 0) {
	
				final List<IMatcher.Extension> akExtensions = new ArrayList<IMatcher.Extension>();
	
				for (final Extension inExt : inAsmExtensions) {
					final IMatcher.Extension extension = new IMatcher.Extension();
					extension.fail_if_unknown = inExt.fail_if_unknown;
					extension.id = inExt.id;
					extension.data = inExt.data.getBytes(Charsets.utf8Charset);
					Logger.i(TAG, String.format("Extension %s will be forwarded to AK", extension.id));
					akExtensions.add(extension);
				}
				if (akExtensions.size() > 0) {
					params.setExtensions(akExtensions);
				}
			}

			try {
				final AKResponseParams akResponseParams = akProcessor.processAK(params);
				if (akResponseParams.getOutcome() != Outcome.SUCCESS) {
					throw new AsmException(akResponseParams.getOutcome(), "Dereg call to AK failed.");
				}
			} catch (final AsmException e) {
				// Both catches rewrap the exception but keep its outcome, so callers still receive
				// the AK's code.
				throw new AsmException(e.error(), "Deregister call to AK failed");
			}
			// Once a local authenticator has no registrations left, its stored AK config is reset
			// to an empty string.
			if( (!database.hasRegistrations()) && (!akInfo.generalInfo.isRoamingAuthenticator)) {
				database.storeAKConfig("");
			}
			response.setOutcome(Outcome.SUCCESS);
		} catch (final AsmException e) {
			throw new AsmException(e.error(), "Failed to delete registration");
		}
		return response;
	}

	/**
	 * Stores the config only when it is non-null and the authenticator is not roaming, encoded as
	 * base64url without padding.
	 */
	public final void storeAkConfig(final byte[] additionalAKInfoToBeStored) {
		if (additionalAKInfoToBeStored != null && !akInfo.generalInfo.isRoamingAuthenticator) {
			final String configToStore = Base64.encodeToString(additionalAKInfoToBeStored, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			database.storeAKConfig(configToStore);
		}
	}

	/**
	 * Keeps the newest registration for each username and deregisters the others; AK entries whose
	 * key handle has no local record are skipped. Example: alice at time 100, then alice at 200.
	 * The first is stored; the second is newer, so the 100 record is queued for deletion and the
	 * entry is replaced. Had the second been 100 or older, it would have been queued instead.
	 * Deletions run after the loop, with the lock held.
	 */
	public final void mergeUsernames(final List<Username> providedUsernames, final List<RegistrationRecord> registrations, final Map<String, Username> newUsernames) {
		final List<RegistrationRecord> deleteRecs = new ArrayList<RegistrationRecord>();

		for (final Username u : providedUsernames) {
			final RegistrationRecord reg = findRegistrationByKeyHandle(registrations, u.keyHandle);
			if (reg == null) {
				continue;
			}

			final Username existingUsername = newUsernames.get(u.username);
			if (existingUsername != null && reg.timeStamp <= existingUsername.timeStamp) {
				final RegistrationRecord delReg = new RegistrationRecord();
				delReg.appID = reg.appID;
				delReg.keyID = reg.keyID;
				deleteRecs.add(delReg);
				continue;
			}

			if (existingUsername != null) {
				final RegistrationRecord delReg = new RegistrationRecord();
				final RegistrationRecord oldReg = findRegistrationByKeyHandle(registrations, existingUsername.keyHandle);
				if (oldReg != null) {
					delReg.appID = oldReg.appID;
					delReg.keyID = oldReg.keyID;
					deleteRecs.add(delReg);
				}
			}

			// The timestamp is taken from the local record, so later comparisons in this loop use
			// the registration time.
			u.timeStamp = reg.timeStamp;
			newUsernames.put(u.username, u);
		}

		for (final RegistrationRecord delReg : deleteRecs) {
			final ASMResponse resp = deregisterKey(delReg.appID, delReg.keyID, new ArrayList<Extension>());
			if (resp.getOutcome() != Outcome.SUCCESS) {
				Logger.e(TAG, "Database cleanup info: Can't delete old registration");
			}
		}
	}

	/**
	 * Linear scan that returns the first record with an equal key handle, or null when there is
	 * none.
	 */
	public final RegistrationRecord findRegistrationByKeyHandle(final List<RegistrationRecord> registrations, final String keyHandle)
	{
		for (final RegistrationRecord reg : registrations) {
			if (reg.keyHandle.equals(keyHandle)) {
				return reg;
			}
		}
		return null;
	}


	/**
	 * Turns dorrotro.oobdomain into a dorrotro.prompt made by inserting the decoded domain into the
	 * format string. An existing prompt takes priority, and oobdomain is always removed.
	 */
	public final void convertOobDomain(final ExtensionList extensions, final String format) {
		if (extensions.getExtension("dorrotro.oobdomain") != null) {
			if (extensions.getExtension("dorrotro.prompt") == null) {
				final Extension ext = extensions.getExtension("dorrotro.oobdomain");
				// With a format such as "Sign in to %s", oobdomain data that decodes to the text
				// shop yields the prompt "Sign in to shop", stored base64url-encoded and not
				// fail-if-unknown. The decoded bytes are read with the platform default charset.
				final byte[] temp = Base64.decode(ext.data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				final String oobDomain = String.format(format, new String(temp));
				extensions.addExtension("dorrotro.prompt", new String(Base64.encode(oobDomain.getBytes(utf8Charset), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), utf8Charset), false);
			}
			extensions.removeExtension("dorrotro.oobdomain");
		}
	}

	/**
	 * Carries the result of user verification from verifyUser or enrollUser into the AK request.
	 * The outcome is held as a UAF ASM status code and converted back when read.
	 */
	private static class UserVerifyResponse 
	{
		public short statusCode;
		public byte[] userVerifyToken;
		public MatcherInParams matcherInParams = null;
		public String userId;
		public Byte authenticatorIndex;
		public List<IMatcher.Extension> extensions;
		public AuthenticatorMatcherType matcherType; 

		public Outcome getOutcome() {
			return Outcome.fromAsmStatusCode(statusCode);
		}
		
		public void setOutcome(final Outcome outcome) {
			this.statusCode = outcome.getUafAsmStatusCode();
		}
	}

	/**
	 * Shows the transaction through the transaction UI, passing the show-when-locked flag as the
	 * string "true" or "false" and using the context when no activity is given. SUCCESS decodes
	 * the content and asks the AK processor for a confirmation token, while empty content gives
	 * FAILURE. SYSTEM_CANCELED passes through, any other outcome becomes CANCELED, and a null
	 * outcome leaves FAILURE.
	 */
	private TCDisplayResponse transactionCustomUITemplate(final boolean showWhenLocked, final String displayParams, final String contentType, final Activity activity, final byte[] challenge) {
		final TCDisplayResponse tcDisplayResponse = new TCDisplayResponse();
		tcDisplayResponse.setOutcome(Outcome.FAILURE);

		final Map<String, String> options = new HashMap<String, String>();
		options.put("KEY_SHOW_WHEN_LOCKED", String.valueOf(showWhenLocked));

		final Outcome outcome = TransactionUIFactory.getInstance().createTransactionUIInstance().openUI(activity == null ? 
				mContext :
					activity, displayParams, contentType, options);

				if (outcome != null && outcome == Outcome.SUCCESS) {
					tcDisplayResponse.setOutcome(Outcome.SUCCESS);

					final byte[] templateInfo = Base64.decode(displayParams, Base64.URL_SAFE
							| Base64.NO_WRAP | Base64.NO_PADDING);
					if (templateInfo.length == 0) {
						Logger.e(TAG, "Nothing to display");
						tcDisplayResponse.setOutcome(Outcome.FAILURE);
					} else {
						tcDisplayResponse.token = akProcessor.prepareTCToken(templateInfo, challenge);
					}
				} else if (outcome != null && outcome == Outcome.SYSTEM_CANCELED) {
					tcDisplayResponse.setOutcome(Outcome.SYSTEM_CANCELED);
				} else if (outcome != null) {
					tcDisplayResponse.setOutcome(Outcome.CANCELED);
				}



				return tcDisplayResponse;
	}


	/**
	 * Holds the outcome of a transaction display plus the confirmation token, which is set only
	 * when display succeeded.
	 */
	private static class TCDisplayResponse {
		public Outcome outcome;

		public byte[] token;

		public Outcome getOutcome() {
			return outcome;
		}

		public void setOutcome(final Outcome outcome) {
			this.outcome = outcome;
		}
	}

	/**
	 * An account entry as returned by the AK: the name and key handle are fixed, and
	 * mergeUsernames overwrites the timestamp with the local registration time.
	 */
	public static class Username {
		public final String username;
		public final String keyHandle;
		public long timeStamp;

		public Username(final String username, final String keyHandle, final long timeStamp) {
			this.username = username;
			this.keyHandle = keyHandle;
			this.timeStamp = timeStamp;
		}
	}
}
