package com.ws.smarttravel.entity;

/**
 * A goods tag; the server sends the name as tagName.
 */
public class GoodsTag {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
