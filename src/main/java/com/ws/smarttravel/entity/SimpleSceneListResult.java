package com.ws.smarttravel.entity;

/**
 * The scenes a note can belong to.
 */
public class SimpleSceneListResult extends ModelResult {
	private SimpleSceneListContent grid;

	public SimpleSceneListContent getGrid() {
		return grid;
	}

	public void setGrid(SimpleSceneListContent grid) {
		this.grid = grid;
	}

	/**
	 * The scenes of the list.
	 */
	public static class SimpleSceneListContent extends Grid<SimpleSceneItem> {
	}

	/**
	 * A destination to choose: a note's scene, or the city of a new plan.
	 */
	public static class SimpleSceneItem extends CityItem {
	}
}
