package com.ws.smarttravel.entity;

/**
 * The cities offered to a new user.
 */
public class RecommendGoodsResult extends ModelResult {
	private Grid<Row> grid;

	public Grid<Row> getGrid() {
		return grid;
	}

	public void setGrid(Grid<Row> grid) {
		this.grid = grid;
	}

	/**
	 * A city with its picture; stored with fastjson, so each field has a getter and a setter.
	 */
	public static class Row {
		private String id;
		private String imageDefault;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImageDefault() {
			return imageDefault;
		}

		public void setImageDefault(String imageDefault) {
			this.imageDefault = imageDefault;
		}
	}
}
