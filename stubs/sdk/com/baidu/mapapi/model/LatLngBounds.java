package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK's LatLngBounds: the box around the points included in its
 * Builder (a point at 0,0 when none was).
 */
public class LatLngBounds {
	private final LatLng southwest;
	private final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}

	public static class Builder {
		private double south = Double.MAX_VALUE, west = Double.MAX_VALUE;
		private double north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north) {
				return new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
