package com.dorrotro.android.client.utils;

/**
 * Each constant maps one outcome onto four external code spaces; a code space left unset keeps the
 * Codes default, so FAILURE's values double as the "unmapped" marker.
 */
@SuppressWarnings("unused")
public enum Outcome {

	// Mostly holds error-to-error mapping
	SUCCESS(new Codes().uafError(0x0).uafAsmStatus(0x0).uafCmdStatus(0x0).calError(0x0)),

	/**
	 * Requested operation failed
	 */
	FAILURE,

	/**
	 * Requested operation cannot be completed, await for UI input from the user
	 */
	WAIT_USER_ACTION(new Codes().uafError(0x01)),

	/**
	 * Requested operation cannot be completed, insecure connection or message was received
	 */
	INSECURE_TRANSPORT(new Codes().uafError(0x02)),

	/**
	 * Requested operation was canceled (indicated by UI orASM)
	 */
	CANCELED(new Codes().uafError(0x03).uafAsmStatus(0x03).uafCmdStatus(0x05).calError(0x0d)),

	/**
	 * Requested operation cannot be completed, authenticator not compatible
	 */
	NOT_COMPATIBLE(new Codes().uafError(0x04)),

	/**
	 * Requested operation cannot be completed, there is no authenticator found
	 */
	NO_MATCH(new Codes().uafError(0x05)),

	/**
	 * Requested operation cannot be completed due to protocol error
	 */
	PROTOCOL_ERROR(new Codes().uafError(0x06)),

	/**
	 * Appid is not defined (In Policy's Facet List) for third party app
	 */
	APP_NOT_FOUND(new Codes().uafError(0x07)),

	/**
	 * Some user-related keys disappeared from the authenticator, re-registration is needed
	 */
	KEY_DISAPPEARED_PERMANENTLY(new Codes().uafError(0x09).uafAsmStatus(0x09).uafCmdStatus(0x09).calError(0x0e)),

	/**
	 * Access to resource is denied
	 */
	ACCESS_DENIED(new Codes().uafError(0x0c).uafAsmStatus(0x02).uafCmdStatus(0x02)),

	/**
	 * Operation cannot be completed because transaction content is invalid
	 */
	INVALID_TRANSACTION_CONTENT(new Codes().uafError(0x0D).uafAsmStatus(0x04).uafCmdStatus(0x04)),

	USER_NOT_RESPONSIVE(new Codes().uafError(0xE).uafAsmStatus(0x0E).uafCmdStatus(0x0E)),
	INSUFFICIENT_AUTHENTICATOR_RESOURCES(new Codes().uafError(0xF).uafAsmStatus(0x0F).uafCmdStatus(0x0F)),

	/**
	 * User is locked out of authenticator (e.g. after too many failed attempts). Only global operations are possible
	 */
	USER_LOCKOUT(new Codes().uafError(0x10).uafAsmStatus(0x10).uafCmdStatus(0x10).calError(0x0b)),

	/**
	 * Authenticator was disconnected
	 */
	AUTHENTICATOR_DISCONNECTED(new Codes().uafAsmStatus(0x0b)),

	/**
	 * User is not enrolled on the authenticator and requested action cannot be completed without user verification
	 */
	USER_NOT_ENROLLED(new Codes().uafError(0x11).uafAsmStatus(0x11).uafCmdStatus(0x03).calError(0x0f)),

	//////////Authenticator-specific
	/**
	 * Authenticator does not support requested command
	 */
	CMD_NOT_SUPPORTED(new Codes().uafCmdStatus(0x06).calError(0x02)),

	/**
	 * Authenticator does not support attestation for requested KeyID and Attestation
	 */
	ATTESTATION_NOT_SUPPORTED(new Codes().uafCmdStatus(0x07)),

	/**
	 * Incorrect request parameters
	 */
	PARAMS_INVALID(new Codes().uafCmdStatus(0x08)),

	/**
	 * Requested timeout expired
	 */
	TIMEOUT(new Codes().uafCmdStatus(0x0A)),

	/**
	 * No available PIN slot on the authenticator
	 */
	ERR_PIN_SLOTRESET(new Codes().uafCmdStatus(0x0D)),
	/**
	 * When UI detection fails during User key registration.
	 */
	AUTHENTICATOR_EXISTS(new Codes().uafCmdStatus(0x11)),
	/**
	 * To support samsung external authenticators lockout requirement.
	 */
	SAMSUNG_USER_LOCKOUT(new Codes().uafCmdStatus(0x3FFF)),

	/**
	 * Authenticator cannot be removed or added because already initialized
	 */
	ALREADY_INITIALIZED,

	/**
	 * Operation cannot be completed because desired authenticator is not installed
	 */
	NOT_INSTALLED,

	/**
	 * Request to change default authenticator failed because there is no authenticator with type matching
	 */
	CHANGE_AUTHENTICATOR,

	/**
	 * Feature is not supported
	 */
	NOT_SUPPORTED,

	/**
	 * Requested operation cannot be completed due to bad message format
	 */
	INVALID_MESSAGE,
	/**
	 * Requested operation cannot be completed due to uncoded message format
	 */
	BAD_TOKEN,

	MISMATCH,

    /**
     * Requested operation failed because biometric lock does not work correctly. Use PIN instead
     */
    FALLBACK(new Codes().uafError(0x2fff).uafAsmStatus(0x2fff).uafCmdStatus(0xee).calError(0x10)),

	/**
	 * Action cannot be completed, as the transaction is cancelled by the system
	 */
	SYSTEM_CANCELED(new Codes().uafError(0x12).uafAsmStatus(0x12).uafCmdStatus(0x12));

	/**
	 * Shared by all lookups; the from* methods compare against these values, so two constants
	 * carrying the same code make the first one declared win.
	 */
	public final Codes mCodes;

	/**
	 * Used by outcomes without a mapping: all codes stay at the defaults, identical to FAILURE, so
	 * the reverse lookups never return these constants.
	 */
	Outcome() {
		mCodes = new Codes();
	}

	Outcome(Codes mCodes) {
		this.mCodes = mCodes;
	}

	public short getUafErrorCode() {
		return mCodes.mUafError;
	}

	public short getUafAsmStatusCode() {
		return mCodes.mUafAsmStatus;
	}

	public short getUafCmdStatusCode() {
		return mCodes.mUafCmdStatus;
	}

	public int getCalErrorCode() {
		return mCodes.mCalError;
	}

	/**
	 * Get corresponding operation outcome from it's UAF error code
	 *
	 * @param st - UAF error code
	 * @return - corresponding operation outcome
	 */
	public static Outcome fromUafErrorCode(short st) {
		// Checked first because every constant without an explicit UAF error shares FAILURE's
		// default 0xff; otherwise the loop would stop at FAILURE anyway, as it is the first such
		// constant.
		if (FAILURE.getUafErrorCode() == st) return FAILURE;// shortcut for common case
		for (Outcome outcome : values()) {
			if (outcome.getUafErrorCode() == st) return outcome;
		}
		// fallback if not found
		return FAILURE;
	}
	/**
	 * Get corresponding operation outcome from it's UAF status code from ASM response
	 *
	 * @param st - UAF status code from ASM response
	 * @return - corresponding operation outcome
	 */
	public static Outcome fromAsmStatusCode(short st) {
		// The default ASM status 0x01 is shared by most constants, so an incoming 0x01 must
		// resolve to FAILURE before the loop can match something else.
		if (FAILURE.getUafAsmStatusCode() == st) return FAILURE;// shortcut for common case
		for (Outcome outcome : values()) {
			if (outcome.getUafAsmStatusCode() == st) return outcome;
		}
		// fallback if not found
		return FAILURE;
	}

	/**
	 * Get corresponding operation outcome from it's UAF command status code
	 *
	 * @param st - UAF command status code
	 * @return - corresponding operation outcome
	 */
	public static Outcome fromUafCmdStatusCode(short st) {
		// Same rule for command status: an unknown or default code of 0x01 always yields FAILURE.
		if(FAILURE.getUafCmdStatusCode() == st) return FAILURE;
		for(Outcome outcome: values()) {
			if(outcome.getUafCmdStatusCode() == st) return outcome;
		}
		return FAILURE;
	}

	/**
	 * Defaults are the failure codes: UAF error 0xff, ASM and command status 0x01, CAL error 0x01.
	 */
	private static class Codes {
		public short mUafError = 0xff;
		public short mUafAsmStatus = 0x01;
		public short mUafCmdStatus = 0x01;

		public int mCalError = 0x01;

		public Codes calError(int code) {
			mCalError = code;
			return this;
		}

		/**
		 * The cast keeps only the low 16 bits; values above 0x7fff would turn negative, so 0x2fff
		 * and 0x3fff fit as they are.
		 */
		public Codes uafError(int code) {
			mUafError = (short)code;
			return this;
		}

		public Codes uafAsmStatus(int code) {
			mUafAsmStatus = (short)code;
			return this;
		}

		public Codes uafCmdStatus(int code) {
			mUafCmdStatus = (short)code;
			return this;
		}
	}
}
