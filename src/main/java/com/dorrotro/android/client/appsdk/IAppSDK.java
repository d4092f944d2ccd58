package com.dorrotro.android.client.appsdk;

import android.app.Activity;
import android.content.Context;

public interface IAppSDK {
	enum ClientLocation {
		REMOTE_CLIENT,
		LOCAL_CLIENT
	}

	/**
	 * Thrown by the other methods when init() has not been called first.
	 */
	class InitNotCalledException extends RuntimeException {
		// the runtime exception thrown when using any method other than init() before calling init()
	}

	/**
	 * Initializes the SDK; should be called before the other methods.
	 *
	 * @param context the calling context
	 * @return the result of the initialization
	 */
	ResultType init(Context context);

	FidoOut process(FidoIn fidoIn);

	void cancel();

        ResultType checkAuthPossible(Activity activity, String appID);

	/**
	 * This overload also takes the UAF policy JSON to check against; null means the default
	 * policy.
	 */
	ResultType checkAuthPossible(Activity activity, String appID, String policy);

    ProtocolType getProtocolType();
}
