package com.ws.smarttravel.listener;

/**
 * A failed call: the server's result code, or a negative code from ParseTool for local failures.
 */
public class WSError {
	private int state;

	public WSError(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
