package com.ws.smarttravel.entity;

import java.util.List;

/**
 * A reply read by ParseTool: the server's result code as state, and a list.
 */
public class ComResult<T> {
	private int state;
	private List<T> list;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
