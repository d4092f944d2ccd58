/*
 * Pairs each SDK result with a lower-level Outcome code and a message string resource. Callers can
 * turn an Outcome back into a ResultType and show its localized message. Several constants share
 * the generic failure message, and the constants built with a null Outcome have no Outcome
 * counterpart.
 */
package com.dorrotro.android.client.appsdk;

import android.content.Context;

import com.dorrotro.android.client.utils.Outcome;

public enum ResultType {

	SUCCESS(Outcome.SUCCESS, R.string.nnl_result_type_success),
	FAILURE(Outcome.FAILURE, R.string.nnl_result_type_failure),
	CANCELED(Outcome.CANCELED, R.string.nnl_result_type_canceled),
	NO_MATCH(Outcome.NO_MATCH, R.string.nnl_result_type_no_match),
	NOT_INSTALLED(Outcome.NOT_INSTALLED, R.string.nnl_result_type_not_installed),
	NOT_COMPATIBLE(Outcome.NOT_COMPATIBLE, R.string.nnl_result_type_failure),
	APP_NOT_FOUND(Outcome.APP_NOT_FOUND, R.string.nnl_result_type_failure),
	TRANSACTION_ERROR(Outcome.INVALID_TRANSACTION_CONTENT, R.string.nnl_result_type_failure),
	WAIT_USER_ACTION(Outcome.WAIT_USER_ACTION, R.string.nnl_result_type_failure),
	INSECURE_TRANSPORT(Outcome.INSECURE_TRANSPORT, R.string.nnl_result_type_failure),
	PROTOCOL_ERROR(Outcome.PROTOCOL_ERROR, R.string.nnl_result_type_failure),
	ALREADY_INITIALIZED(Outcome.ALREADY_INITIALIZED, R.string.nnl_result_type_failure),
	KEY_DISAPPEARED_PERMANENTLY(Outcome.KEY_DISAPPEARED_PERMANENTLY, R.string.nnl_result_type_key_disappeared_permanently),
	AUTHENTICATOR_ACCESS_DENIED(Outcome.ACCESS_DENIED, R.string.nnl_result_type_failure),
	INVALID_TRANSACTION_CONTENT(Outcome.INVALID_TRANSACTION_CONTENT, R.string.nnl_result_type_failure),
	USER_NOT_RESPONSIVE(Outcome.USER_NOT_RESPONSIVE, R.string.nnl_result_type_failure),
	INSUFFICIENT_AUTHENTICATOR_RESOURCES(Outcome.INSUFFICIENT_AUTHENTICATOR_RESOURCES, R.string.nnl_result_type_failure),
	USER_LOCKOUT(Outcome.USER_LOCKOUT, R.string.nnl_result_type_user_lockout),
	USER_NOT_ENROLLED(Outcome.USER_NOT_ENROLLED, R.string.nnl_result_type_not_enrolled),
	/**
	 * This and the later constants with a null Outcome can come out of fromOutcome only through a
	 * null argument, and only INVALID_QR is reached that way.
	 */
	INVALID_QR(null, R.string.nnl_result_type_invalid_qr),
	SERVER_ERROR(null, R.string.nnl_result_type_server_error),
	CONNECTION_ERROR(null, R.string.nnl_result_type_connection_error),
	SERVER_USER_NOT_FOUND(null, R.string.nnl_result_type_server_user_not_found),
	SERVER_REG_NOT_FOUND(null, R.string.nnl_result_type_server_reg_not_found),
	SERVER_UVI_NOT_MATCH(null, R.string.nnl_result_type_server_uvi_not_match),
	FALLBACK(Outcome.FALLBACK, R.string.nnl_result_type_fallback),
	BAD_SESSION(null, R.string.nnl_result_type_bad_session),
	SYSTEM_CANCELED(Outcome.SYSTEM_CANCELED, R.string.nnl_result_type_system_canceled),
	ATTESTATION_NOT_PRIVATE(null, R.string.nnl_result_type_attestation_not_private),
	CONSTRAINT_ERROR(null, R.string.nnl_result_type_constraint_err),
	INVALID_STATE(null, R.string.nnl_result_type_invalid_state),
	ENCODING_ERROR(null, R.string.nnl_result_type_encoding_error);

	public final Outcome mOutcomeCode;
	public final int mMessageResourceId;

	/**
	 * Each result references a single error code and a message StringResource Id.
	 *
	 * @param outcomeCode     The error code for this result
	 * @param messageResource The message StringResource Id.
	 */
	ResultType(Outcome outcomeCode, int messageResource) {
		mOutcomeCode = outcomeCode;
		mMessageResourceId = messageResource;
	}

	public static ResultType fromOutcome(Outcome outcome) {
		// Scans in declaration order and returns the first identity match, so when two constants
		// share an Outcome the earlier one wins: Outcome.INVALID_TRANSACTION_CONTENT gives
		// TRANSACTION_ERROR, never INVALID_TRANSACTION_CONTENT.
		for (ResultType resultType : ResultType.values()) {
			if (resultType.getmOutcomeCode() == outcome) {
				return resultType;
			}
		}

		// Any Outcome that no constant maps to falls back to FAILURE.
		return FAILURE;
	}

	/**
	 * Get the result message.
	 *
	 * @param context the calling context
	 * @return the message string
	 */
	public String getMessage(Context context) {
		// Resolves the resource through the given context, so the text follows that context's
		// locale and configuration.
		return context.getResources().getString(mMessageResourceId);
	}

	/**
	 * Returns null for the constants built without an Outcome, such as SERVER_ERROR.
	 */
	public Outcome getmOutcomeCode() {
		return mOutcomeCode;
	}
}
