/*
 * Holds authenticator match criteria and checks how its fields may be combined. isValid returns
 * false on the first broken rule: aaid excluding most descriptive fields, required algorithm and
 * scheme lists when aaid is absent, and no null or malformed entries in attestation types,
 * extensions or key IDs.
 */
package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.Validator;

import java.util.List;

public class MatchCriteria {

	@Expose public List<String> aaid;
	@Expose public List<String> keyIDs;
	@Expose public List<String> vendorID;
	@Expose public Long userVerification;
	@Expose public Short keyProtection;
	@Expose public Short matcherProtection;
	@Expose public Long attachmentHint;
	@Expose public Short authenticatorVersion;
	@Expose public Short tcDisplay;
	@Expose public List<Short> authenticationAlgorithms;
	@Expose public List<String> assertionSchemes;
	@Expose public List<Short> attestationTypes;
	public List<Extension> exts;

	public boolean isValid() {
		// keyIDs, attachmentHint and authenticatorVersion may still accompany a non-null aaid
		// list.
		if (this.aaid != null
				&& ((this.vendorID != null)
				|| (this.userVerification != null)
				|| (this.keyProtection != null)
				|| (this.matcherProtection != null)
				|| (this.tcDisplay != null)
				|| (this.authenticationAlgorithms != null)
				|| (this.assertionSchemes != null)
				|| (this.attestationTypes != null))) {
			return false;
		}
		// Without aaid both lists are required; setting only authenticationAlgorithms returns
		// false.
		if (this.aaid == null
				&& ((this.authenticationAlgorithms == null) || (this.assertionSchemes == null))) {
			return false;
		}
		if (this.attestationTypes != null) {
			for (Short attestationType : this.attestationTypes) {
				if (attestationType == null) {
					return false;
				}
			}
		}
		if (exts != null) {
			for (Extension e : exts) {
				if (e==null || !e.isValid()) {
					return false;
				}
			}
		}
		// A null or empty keyIDs list is accepted; each listed ID must be non-empty Base64 within
		// bounds 32 and 2048.
		if (keyIDs != null && !keyIDs.isEmpty()) {
			for (String keyID : keyIDs) {
				if (keyID==null || keyID.isEmpty() || !Validator.isValidBase64Format(keyID, 32, 2048)) {
					return false;
				}
			}
		}
		return true;
	}
}
