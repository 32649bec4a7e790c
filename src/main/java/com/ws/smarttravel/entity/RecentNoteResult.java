package com.ws.smarttravel.entity;

/**
 * The notes written lately.
 */
public class RecentNoteResult extends ModelResult {
	private Grid<Row> grid;

	public Grid<Row> getGrid() {
		return grid;
	}

	public void setGrid(Grid<Row> grid) {
		this.grid = grid;
	}

	/**
	 * A recent note.
	 */
	public static class Row extends TravelNote {
	}
}
