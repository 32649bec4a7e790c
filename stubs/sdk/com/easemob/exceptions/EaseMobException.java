package com.easemob.exceptions;

/**
 * Stand-in for the Easemob chat SDK's EaseMobException: the checked failure of a chat call.
 */
public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
