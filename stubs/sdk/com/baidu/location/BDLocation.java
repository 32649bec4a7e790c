package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one position fix
 * with its address.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
