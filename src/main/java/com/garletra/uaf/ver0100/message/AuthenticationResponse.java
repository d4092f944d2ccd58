package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.garletra.uaf.ver0100.types.AuthenticatorSignAssertion;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.google.gson.annotations.Expose;

import java.util.List;

public class AuthenticationResponse extends UafResponse {
	@Expose public String fcParams;
	@Expose public List<AuthenticatorSignAssertion> assertions;

	public AuthenticationResponse(String appID) {
		header = new OperationHeader();
		header.upv = new Version((short) 1, (short) 0);
		header.op = OperationHeader.OperationType.Auth;
		header.appID = appID;
	}
}
