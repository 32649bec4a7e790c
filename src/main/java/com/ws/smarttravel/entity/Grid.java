package com.ws.smarttravel.entity;

import java.util.List;

/**
 * A page of rows with the total count, as the server sends it under "grid".
 */
public class Grid<T> {
	private int total;
	private List<T> rows;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}
}
