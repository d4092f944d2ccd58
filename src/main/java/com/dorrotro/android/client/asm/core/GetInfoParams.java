package com.dorrotro.android.client.asm.core;

/**
 * Holds the transaction text and the custom UI JSON for a GetInfo request.
 */
public class GetInfoParams {
	public final String transText;
	public String customUIJson = null;

	public GetInfoParams(String transText, String customUIJson) {
		this.transText = transText;
		this.customUIJson = customUIJson;
	}

	public String getCustomUIJson() {
		return customUIJson;
	}

	public String getTransText() {
		return transText;
	}

	/**
	 * Leaves both fields null; customUIJson can still be assigned later because it is not final.
	 */
	public GetInfoParams() {
        this.transText = null;
    }
}
