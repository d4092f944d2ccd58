package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.OperationHeader;
import com.garletra.uaf.ver0100.types.OperationHeader.OperationType;
import com.google.gson.annotations.Expose;

/**
 * Base of the UAF 1.0 protocol messages: every message has an operation header.
 */
public class UafMessage {
	@Expose public OperationHeader header;

	public OperationType getOperationType() {
		return header.op;
	}

	public boolean isValid() {
		return header != null && header.op != null && header.upv != null && header.upv.isValid()
				&& (header.appID == null || header.appID.length() <= 512)
				&& (header.serverData == null || (header.serverData.length() > 0 && header.serverData.length() <= 1536));
	}
}
