/*
 * Callback pair: onSuccess gets the typed result, onError gets a WSError.
 */
package com.ws.smarttravel.listener;

public interface BaseListener<T> {
	void onSuccess(T result);
	void onError(WSError error);
}
