/*
 * Reply carrying the member's plans as a list of PlanListItem under memberJourneyList, with the
 * result code from ModelResult; the list stays null if never set.
 */
package com.ws.smarttravel.entity;

import java.util.List;

/**
 * The member's plans.
 */
public class PlansResult extends ModelResult {
	private List<PlanListItem> memberJourneyList;

	public List<PlanListItem> getMemberJourneyList() {
		return memberJourneyList;
	}

	public void setMemberJourneyList(List<PlanListItem> memberJourneyList) {
		this.memberJourneyList = memberJourneyList;
	}
}
