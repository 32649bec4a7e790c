/*
 * Category record with an id, a name and an isShowList flag, filled through setters; nothing in
 * this class reads the fields back.
 */
package com.ws.smarttravel.entity;

/**
 * A goods category.
 */
public class MenuItem {
	private int id;
	private int isShowList;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setIsShowList(int isShowList) {
		this.isShowList = isShowList;
	}

	public void setName(String name) {
		this.name = name;
	}
}
