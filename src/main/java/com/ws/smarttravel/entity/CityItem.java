/*
 * Serializable bean filled through setters with no checks, so an unset id reads 0 and unset
 * strings read null.
 */
package com.ws.smarttravel.entity;

import java.io.Serializable;

/**
 * A destination city with its chat group and its weather key.
 */
public class CityItem implements Serializable {
	private int id;
	private String name;
	private String groupId;
	/**
	 * Kept as text rather than a number, and passed along as given.
	 */
	private String woeId;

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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getWoeId() {
		return woeId;
	}

	public void setWoeId(String woeId) {
		this.woeId = woeId;
	}
}
