package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.google.gson.annotations.Expose;

import java.util.List;

public class AuthenticatorSignAssertion {
	@Expose public String assertionScheme;
	@Expose public String assertion;
	@Expose public List<Extension> exts;

	public AuthenticatorSignAssertion(String assertionScheme, String assertion, List<Extension> exts) {
		this.assertionScheme = assertionScheme;
		this.assertion = assertion;
		this.exts = exts;
	}
}
