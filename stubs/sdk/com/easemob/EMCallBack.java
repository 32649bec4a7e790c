package com.easemob;

/**
 * Stand-in for the Easemob chat SDK's EMCallBack (the vendor SDK is not served by any registry):
 * the result of an asynchronous chat call.
 */
public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
