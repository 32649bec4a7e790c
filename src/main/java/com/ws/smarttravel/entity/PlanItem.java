package com.ws.smarttravel.entity;

/**
 * One row of a plan: a day header (type 1) or a scene of that day (type 2).
 */
public class PlanItem {
	private int type;
	private int day;
	private String text;
	private int sceneId;
	private int id;

	public PlanItem() {
	}

	public PlanItem(int type, int day, String text) {
		this.type = type;
		this.day = day;
		this.text = text;
	}

	/**
	 * id is the server's schedule row id, not a scene id.
	 */
	public PlanItem(int type, int day, String text, int id) {
		this(type, day, text);
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public int getId() {
		return id;
	}

	/**
	 * Scene rows are equal when they hold the same scene (the plan editor drops the city's scenes
	 * that the plan already holds); a day header equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || type == 2 && o instanceof PlanItem && ((PlanItem) o).type == 2 && ((PlanItem) o).sceneId == sceneId;
	}

	@Override
	public int hashCode() {
		return type * 31 + sceneId;
	}
}
