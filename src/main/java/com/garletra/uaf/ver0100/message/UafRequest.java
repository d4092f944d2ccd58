package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.garletra.uaf.ver0100.types.OperationHeader;

/**
 * A request from the server; a new request has a UAF 1.0 header.
 */
public class UafRequest extends UafMessage {
	public UafRequest() {
		header = new OperationHeader();
		header.upv = new Version((short) 1, (short) 0);
	}

	@Override
	public boolean isValid() {
		return super.isValid();
	}
}
