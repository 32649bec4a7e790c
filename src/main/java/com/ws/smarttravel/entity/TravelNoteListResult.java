package com.ws.smarttravel.entity;

/**
 * A page of notes.
 */
public class TravelNoteListResult extends ModelResult {
	private TravelNoteListContent grid;

	public TravelNoteListContent getGrid() {
		return grid;
	}

	public void setGrid(TravelNoteListContent grid) {
		this.grid = grid;
	}

	/**
	 * The notes of a page.
	 */
	public static class TravelNoteListContent extends Grid<TravelNote> {
	}
}
