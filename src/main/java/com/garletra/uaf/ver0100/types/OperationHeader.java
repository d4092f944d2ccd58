package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * UAF OperationHeader: protocol version, operation, AppID, server data and extensions.
 */
public class OperationHeader {
	@Expose public Version upv;
	@Expose public OperationType op;
	@Expose public String appID;
	@Expose public String serverData;
	@Expose public List<Extension> exts;

	public enum OperationType {
		Reg,
		Auth,
		Dereg
	}
}
