package com.ws.smarttravel.entity;

/**
 * Reply to a password recovery: the new password.
 */
public class RecoverPwdResult extends ComResult<Void> {
	private String newPwd;

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
