/*
 * Holds the response of following a member: a result code and the member id it affected.
 */
package com.ws.smarttravel.entity;

public class MarkMemberResult {
	private int result;
	private int markedMemberId;
	public int getMarkedMemberId() {
		return markedMemberId;
	}
	public void setMarkedMemberId(int markedMemberId) {
		this.markedMemberId = markedMemberId;
	}
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
