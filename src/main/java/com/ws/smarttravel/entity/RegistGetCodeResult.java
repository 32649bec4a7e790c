package com.ws.smarttravel.entity;

/**
 * Reply to a registration code request: the code.
 */
public class RegistGetCodeResult extends ComResult<Void> {
	private String code;

	public void setCode(String code) {
		this.code = code;
	}
}
