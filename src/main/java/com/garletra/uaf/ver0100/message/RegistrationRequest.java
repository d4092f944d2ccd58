package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.Validator;
import com.garletra.uaf.ver0100.types.Policy;
import com.google.gson.annotations.Expose;

public class RegistrationRequest extends UafRequest {
	@Expose public String challenge;
	@Expose public String username;
	@Expose public Policy policy;

	@Override
	public boolean isValid() {
		return super.isValid() && Validator.isValidServerChallenge(challenge)
				&& username != null && !username.isEmpty() && username.length() <= 128
				&& policy != null && policy.accepted != null;
	}
}
