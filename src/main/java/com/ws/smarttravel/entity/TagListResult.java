/*
 * Reply listing scene tags under goodsTagList; Tag is a subtype of GoodsTag that adds no fields of
 * its own.
 */
package com.ws.smarttravel.entity;

import java.util.List;

/**
 * The scene tags.
 */
public class TagListResult extends ModelResult {
	private List<Tag> goodsTagList;

	public List<Tag> getGoodsTagList() {
		return goodsTagList;
	}

	public void setGoodsTagList(List<Tag> goodsTagList) {
		this.goodsTagList = goodsTagList;
	}

	/**
	 * A scene tag.
	 */
	public static class Tag extends GoodsTag {
	}
}
