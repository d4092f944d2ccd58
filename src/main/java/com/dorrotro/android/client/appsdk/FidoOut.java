package com.dorrotro.android.client.appsdk;

/**
 * Result of one FIDO client call.
 */
public class FidoOut {
	public ResultType fidoStatus;
	public String fidoResponse;
	public String discoveryData;
	public String responseParams;

	/**
	 * Returns this, so a status can be set and the object returned in one expression.
	 */
	public FidoOut setStatus(ResultType status) {
		fidoStatus = status;
		return this;
	}
}
