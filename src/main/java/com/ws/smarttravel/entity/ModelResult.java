package com.ws.smarttravel.entity;

/**
 * A reply that carries only the server's result code (0 = success).
 */
public class ModelResult {
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
