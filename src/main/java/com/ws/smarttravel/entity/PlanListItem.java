package com.ws.smarttravel.entity;

import java.io.Serializable;

/**
 * A member's travel plan for one city.
 */
public class PlanListItem implements Serializable {
	private int id;
	private String name;
	private CityItem sceneCity;
	private String startDate;
	private int days;

	/**
	 * Takes every field but the id from another plan, so that holders of this object see the change.
	 */
	public void copyPlan(PlanListItem plan) {
		name = plan.name;
		sceneCity = plan.sceneCity;
		startDate = plan.startDate;
		days = plan.days;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CityItem getSceneCity() {
		return sceneCity;
	}

	public void setSceneCity(CityItem sceneCity) {
		this.sceneCity = sceneCity;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}
