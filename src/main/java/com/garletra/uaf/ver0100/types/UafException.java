/*
 * Unchecked exception carrying an Outcome whose name starts the message, optionally with detail
 * text or an extension list, returned by error() and exts().
 */
package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;

/**
 * Exception carrying a UAF outcome and optional extensions.
 */
public class UafException extends RuntimeException {
	public final Outcome outcome;
	public List<Extension> extensions = null;

	public UafException(Outcome outcome) {
		super(outcome.name());
		this.outcome = outcome;
	}

	public Outcome error() {
		return outcome;
	}

	public List<Extension> exts() {
		return extensions;
	}

	public UafException(Outcome outcome, String msg) {
		// A null msg leaves just the outcome name; otherwise the text becomes "NAME (msg)".
		super(outcome.name() + (msg != null ? " ("+msg+")" : ""));
		this.outcome = outcome;
	}

	public UafException(Outcome outcome, List<Extension> extensions) {
		super(outcome.name());
		this.outcome = outcome;
		this.extensions = extensions;
	}
}
