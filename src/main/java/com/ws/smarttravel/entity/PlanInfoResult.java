package com.ws.smarttravel.entity;

/**
 * The member's plan for a chat group.
 */
public class PlanInfoResult extends NewPlanResult {
}
