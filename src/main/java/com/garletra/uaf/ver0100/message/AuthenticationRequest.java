package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.Validator;
import com.garletra.uaf.ver0100.types.Policy;
import com.google.gson.annotations.Expose;

import java.util.List;

public class AuthenticationRequest extends UafRequest {
	@Expose public String challenge;
	@Expose public List<AuthenticateIn.Transaction> transaction;
	@Expose public Policy policy;

	@Override
	public boolean isValid() {
		return super.isValid() && Validator.isValidServerChallenge(challenge)
				&& policy != null && policy.accepted != null;
	}
}
