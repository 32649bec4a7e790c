package com.ws.smarttravel.entity;

import java.util.List;

/**
 * The plan templates of a city (fastjson also fills it from the key "JourneyTemplateList").
 */
public class RecommendPlanListResult extends ModelResult {
	private List<RecommendPlanItem> journeyTemplateList;

	public List<RecommendPlanItem> getJourneyTemplateList() {
		return journeyTemplateList;
	}

	public void setJourneyTemplateList(List<RecommendPlanItem> journeyTemplateList) {
		this.journeyTemplateList = journeyTemplateList;
	}
}
