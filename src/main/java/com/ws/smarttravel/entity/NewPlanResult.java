/*
 * Reply carrying a single PlanListItem under memberJourney, next to the result code inherited from
 * ModelResult.
 */
package com.ws.smarttravel.entity;

/**
 * Reply that carries one plan.
 */
public class NewPlanResult extends ModelResult {
	private PlanListItem memberJourney;

	public PlanListItem getMemberJourney() {
		return memberJourney;
	}

	public void setMemberJourney(PlanListItem memberJourney) {
		this.memberJourney = memberJourney;
	}
}
