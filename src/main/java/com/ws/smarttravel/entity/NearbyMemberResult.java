/*
 * Reply of members near a place: a ModelResult whose grid holds Row entries. Each Row is a Member
 * with coordinates, a location text, sex and a distance added, all stored and returned as plain
 * values.
 */
package com.ws.smarttravel.entity;

/**
 * Members near a place.
 */
public class NearbyMemberResult extends ModelResult {
	private Grid<Row> grid;

	public Grid<Row> getGrid() {
		return grid;
	}

	public void setGrid(Grid<Row> grid) {
		this.grid = grid;
	}

	/**
	 * A member near the user, with the distance worked out here.
	 */
	public static class Row extends Member {
		/**
		 * Plain value set through setDistance; no code in this class derives it from latitude and
		 * longitude.
		 */
		private double distance;
		private double latitude;
		private double longitude;
		private String location;
		private String sex;

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}
	}
}
