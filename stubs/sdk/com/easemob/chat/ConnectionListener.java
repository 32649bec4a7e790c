package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's older ConnectionListener: the disconnect error comes as
 * text, which holds "conflict" when the account logged in on another device.
 */
public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();

	void onConnecting(String progress);
}
