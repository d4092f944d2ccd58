/*
 * Builds a deregistration request for one application ID and checks its authenticator entries
 * before use. The constructor marks the header as a Dereg operation, stores the app ID and starts
 * an empty authenticator list that callers must fill, since isValid rejects an empty list. isValid
 * walks every entry, rejecting null fields, half-blank entries, blank entries under strict 1.0
 * mode, and malformed AAID or KeyID values.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.asm.api.uaf.json.Validator;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeregistrationRequest extends UafRequest {
	public static final String TAG = "DeregistrationRequest";
	@Expose public final List<DeregisterAuthenticator> authenticators;

	/**
	 *
	 * @param appID The appID value for which the operation must be performed
	 */
	public DeregistrationRequest(String appID) {
		super();
		header.op = OperationHeader.OperationType.Dereg;
		header.appID = appID;
		authenticators = new ArrayList<>();
	}

	@Override
	public boolean isValid() {
		// An untouched request from the constructor fails here.
		if (authenticators == null || authenticators.size() == 0) {
			Logger.e(TAG, "No authenticators list provided");
			return false;
		}

		for (DeregisterAuthenticator aut: authenticators) {
			if (aut.aaid == null || aut.keyID == null) {
				Logger.e(TAG, "Either AAID or KeyID is null");
				return false;
			}

			// If either is empty and UPV == 1.0 in strict mode -> not allowed
			if ((aut.aaid.isEmpty() || aut.keyID.isEmpty()) &&
					header.upv.equals(new Version((short)1, (short)0)) &&
					Mfac.Instance().getConfig().get(AppSDKConfig.Key.strictUpv10).getAsBoolean()) {
				// Both the version match and the strict config flag are needed, so blank entries
				// pass under other versions or with the flag off.
				Logger.e(TAG, "Deregister All operation is not allowed");
				return false;
			}

			// If both empty -> it's allowed for deregister all operation
			if (aut.aaid.isEmpty() && aut.keyID.isEmpty()) {
				continue;
			}

			// One or the other only -> verify individually
			if (aut.aaid.isEmpty()) {
				// Because both-blank entries were skipped above, this branch rejects a blank AAID
				// paired with a KeyID.
				if (!aut.keyID.isEmpty()) {
					Logger.e(TAG, "AAID is empty but KeyID is not");
					return false;
				}
				continue;
			}

			// From here the AAID is non-empty; an empty KeyID is still accepted, so a valid AAID
			// with KeyID "" passes.
			if (!Validator.isValidAAID(aut.aaid)) {
				Logger.e(TAG, "AAID format is invalid");
				return false;
			}

			// A non-empty KeyID must pass the Base64 check with bounds 32 and 2048.
			if (!aut.keyID.isEmpty() && !Validator.isValidBase64Format(aut.keyID, 32, 2048)) {
				Logger.e(TAG, "KeyID format is invalid");
				return false;
			}
		}

		return true;
	}
 }
