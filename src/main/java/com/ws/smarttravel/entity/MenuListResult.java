/*
 * Wraps a list of MenuItem categories from a reply; the list has a setter but no getter in this
 * class.
 */
package com.ws.smarttravel.entity;

import java.util.List;

/**
 * The goods categories.
 */
public class MenuListResult extends ComResult<Void> {
	private List<MenuItem> menuList;

	public void setMenuList(List<MenuItem> menuList) {
		this.menuList = menuList;
	}
}
