/*
 * Wraps a single MenuItem category from a reply; it can be set but has no getter in this class.
 */
package com.ws.smarttravel.entity;

/**
 * One goods category.
 */
public class MenuDtlResult extends ComResult<Void> {
	private MenuItem menuDtl;

	public void setMenuDtl(MenuItem menuDtl) {
		this.menuDtl = menuDtl;
	}
}
