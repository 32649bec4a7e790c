/*
 * A tag-list reply built on ComResult's state. Its tag list has only a setter.
 */
package com.ws.smarttravel.entity;

import java.util.List;

/**
 * The goods tags.
 */
public class GoodsTagResult extends ComResult<Void> {
	private List<GoodsTag> goodsTagsList;

	public void setGoodsTagsList(List<GoodsTag> goodsTagsList) {
		this.goodsTagsList = goodsTagsList;
	}
}
