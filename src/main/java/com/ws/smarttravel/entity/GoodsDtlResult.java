package com.ws.smarttravel.entity;

/**
 * One goods with all its details.
 */
public class GoodsDtlResult extends ComResult<Void> {
	private Goods goods;

	public void setGoods(Goods goods) {
		this.goods = goods;
	}
}
