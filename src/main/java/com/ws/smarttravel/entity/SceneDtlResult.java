/*
 * Response for a scene detail: a result code, the goods record, and whether the current user has
 * marked it.
 */
package com.ws.smarttravel.entity;

public class SceneDtlResult {
	private int result;
	private boolean isMarkedByCurrent;
	private TagGoodsResult.Goods goods;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public TagGoodsResult.Goods getGoods() {
		return goods;
	}

	public void setGoods(TagGoodsResult.Goods goods) {
		this.goods = goods;
	}

	public boolean isMarkedByCurrent() {
		return isMarkedByCurrent;
	}

	public void setIsMarkedByCurrent(boolean isMarkedByCurrent) {
		this.isMarkedByCurrent = isMarkedByCurrent;
	}

}
