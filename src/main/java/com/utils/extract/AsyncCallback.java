package com.utils.extract;

/**
 * Result callback of the background loaders (NodeCache.loadNode calls onSuccess/onError).
 * Callers override the name family they use: onSuccess/onError, onSuccess/onFailure or
 * onLoadSucceeded/onLoadFailed; the defaults route each call on to the next family.
 */
public abstract class AsyncCallback<T> {

	/**
	 * onSuccess leads to onLoadSucceeded, and onError leads to onFailure and then onLoadFailed.
	 * Overriding a middle name stops the call there.
	 */
	public void onSuccess(T result) {
		onLoadSucceeded(result);
	}

	public void onError(int errorCode) {
		onFailure(errorCode);
	}

	public void onFailure(int errorCode) {
		onLoadFailed(errorCode);
	}

	public void onLoadSucceeded(T result) {
	}

	public void onLoadFailed(int errorCode) {
	}
}
