package com.easemob;

/**
 * Stand-in for the Easemob chat SDK's EMConnectionListener: told when the chat connection comes
 * and goes; error -1014 means the account logged in on another device.
 */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
