/*
 * Reply carrying one full TravelNote under aboutTravelInfo, alongside the result code inherited
 * from ModelResult.
 */
package com.ws.smarttravel.entity;

/**
 * One note in full.
 */
public class TravelNoteDtlResult extends ModelResult {
	private TravelNote aboutTravelInfo;

	public TravelNote getAboutTravelInfo() {
		return aboutTravelInfo;
	}

	public void setAboutTravelInfo(TravelNote aboutTravelInfo) {
		this.aboutTravelInfo = aboutTravelInfo;
	}
}
