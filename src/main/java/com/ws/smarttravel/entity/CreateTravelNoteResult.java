package com.ws.smarttravel.entity;

/**
 * Reply to a new note: its id, its scene, and whether the writer is in the scene's chat group.
 */
public class CreateTravelNoteResult extends ModelResult {
	private NoteId aboutTravel;
	private boolean inGroup;

	public NoteId getAboutTravel() {
		return aboutTravel;
	}

	public void setAboutTravel(NoteId aboutTravel) {
		this.aboutTravel = aboutTravel;
	}

	public boolean isInGroup() {
		return inGroup;
	}

	public void setInGroup(boolean inGroup) {
		this.inGroup = inGroup;
	}

	/**
	 * The new note's id and the scene it belongs to.
	 */
	public static class NoteId {
		private int id;
		private TagGoodsResult.Goods goods;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public TagGoodsResult.Goods getGoods() {
			return goods;
		}

		public void setGoods(TagGoodsResult.Goods goods) {
			this.goods = goods;
		}
	}
}
