package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.garletra.uaf.ver0100.types.AuthenticatorRegistrationAssertion;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.google.gson.annotations.Expose;

import java.util.List;

public class RegistrationResponse extends UafResponse {
	@Expose public String fcParams;
	@Expose public List<AuthenticatorRegistrationAssertion> assertions;

	public RegistrationResponse(String appID) {
		header = new OperationHeader();
		header.upv = new Version((short) 1, (short) 0);
		header.op = OperationHeader.OperationType.Reg;
		header.appID = appID;
	}
}
