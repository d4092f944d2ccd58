package com.garletra.android.framework.service;

import android.content.Context;

import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ConformanceTest;

/**
 * The Class Mfac.
 */
public class Mfac {
	
	/**
	 * Checks if FIDO client is enabled.
	 *
	 * @return always true
	 */
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Does nothing.
	 */
	public void showEulaDialog() {
	}
	
	
	
	public final Context context;
	
	/**
	 * Instantiates a new Mfac.
	 *
	 * @param ctx the ctx
	 */
	public Mfac(Context ctx) {
		context = ctx;
		// Conformance test state is initialised from the same context the instance keeps.
		ConformanceTest.init(context);
	}
	
	/** The m fido. */
	public static Mfac mFido;
	
	/**
	 * Gets the single instance of Mfac.
	 *
	 * @return single instance of Mfac
	 */
	public static Mfac Instance() {
		// Null until init has been called.
		return mFido;
	}

	/**
	 * Inits the single instance if not yet created.
	 *
	 * @param ctx the ctx
	 */
	public static void init(Context ctx) {
		// Only the first call creates the instance; later contexts are ignored. The check is not
		// synchronized.
		if (mFido == null)
			mFido = new Mfac(ctx);
	}

	
	/**
	 * Gets the config.
	 *
	 * @return the config
	 */
	public AppSDKConfig getConfig() {
		return AppSDKConfig.getInstance(context);
	}
	
	public Context getContext() {
		return context;
	}
}
