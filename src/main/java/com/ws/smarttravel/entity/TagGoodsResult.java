/*
 * Reply for a page of scenes: grid is a GoodsContent, a Grid of the nested Goods type, which
 * extends the base Goods entity with comment, look and praise counts, a group id, the city,
 * pictures and a marked flag. RelateImg extends Goods.GoodsImg with a caption. copyFrom lets a
 * screen refresh a Goods object it already holds from a newer copy of the same scene, so every
 * list or view that keeps a reference to that object sees the new values.
 */
package com.ws.smarttravel.entity;

import java.util.List;

/**
 * A page of scenes.
 */
public class TagGoodsResult extends ModelResult {
	private GoodsContent grid;

	public GoodsContent getGrid() {
		return grid;
	}

	public void setGrid(GoodsContent grid) {
		this.grid = grid;
	}

	/**
	 * The scenes of a page.
	 */
	public static class GoodsContent extends Grid<Goods> {
	}

	/**
	 * A scene as lists and the detail screen show it.
	 */
	public static class Goods extends com.ws.smarttravel.entity.Goods {
		private int commentCount;
		private int lookCount;
		private int praiseCount;
		private String groupId;
		private CityItem sceneCity;
		private List<RelateImg> goodsImages;
		private boolean markedByCurrentMember;

		/**
		 * Takes the fields the screens show from a fresh copy of the same scene.
		 */
		public void copyFrom(Goods goods) {
			// Base fields go through the inherited setters; base fields other than these five keep
			// their current values.
			setName(goods.getName());
			setImageDefault(goods.getImageDefault());
			setIntroduce(goods.getIntroduce());
			setLatitude(goods.getLatitude());
			setLongitude(goods.getLongitude());
			commentCount = goods.commentCount;
			lookCount = goods.lookCount;
			praiseCount = goods.praiseCount;
			groupId = goods.groupId;
			sceneCity = goods.sceneCity;
			// The list and the city are assigned by reference, so both Goods objects share them
			// afterwards rather than each holding a copy.
			goodsImages = goods.goodsImages;
			markedByCurrentMember = goods.markedByCurrentMember;
		}

		public int getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}

		public int getLookCount() {
			return lookCount;
		}

		public void setLookCount(int lookCount) {
			this.lookCount = lookCount;
		}

		public int getPraiseCount() {
			return praiseCount;
		}

		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public CityItem getSceneCity() {
			return sceneCity;
		}

		public void setSceneCity(CityItem sceneCity) {
			this.sceneCity = sceneCity;
		}

		public List<RelateImg> getGoodsImages() {
			return goodsImages;
		}

		public void setGoodsImages(List<RelateImg> goodsImages) {
			this.goodsImages = goodsImages;
		}

		public boolean isMarkedByCurrentMember() {
			return markedByCurrentMember;
		}

		public void setMarkedByCurrentMember(boolean markedByCurrentMember) {
			this.markedByCurrentMember = markedByCurrentMember;
		}
	}

	/**
	 * A picture of a scene with its caption.
	 */
	public static class RelateImg extends com.ws.smarttravel.entity.Goods.GoodsImg {
		/**
		 * Caption added on top of the fields inherited from GoodsImg.
		 */
		private String imageDesc;

		public String getImageDesc() {
			return imageDesc;
		}

		public void setImageDesc(String imageDesc) {
			this.imageDesc = imageDesc;
		}
	}
}
