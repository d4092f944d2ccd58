package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

/**
 * Base class for result callbacks
 * @param <T> type of the result
 */
public abstract class CallbackListener<T> {
	/**
	 * Called with the result when an operation succeeds. Subclasses must implement it.
	 */
	abstract public void onSuccess(final T result);
	/**
	 * Does nothing by default, so failures are dropped unless a subclass overrides this method.
	 */
	public void onFailure(IXPException ixpSDKExecutionException) {}
}
