package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;

public class DeregisterAuthenticator {
	@Expose public String aaid;
	@Expose public String keyID;
}
