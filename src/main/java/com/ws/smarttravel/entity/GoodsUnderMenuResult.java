package com.ws.smarttravel.entity;

import java.util.List;

/**
 * A page of goods with the total count.
 */
public class GoodsUnderMenuResult extends ComResult<Void> {
	private int total;
	private List<Goods> goodsList;

	public void setTotal(int total) {
		this.total = total;
	}

	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}
}
