package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. Only the interval between fixes
 * matters here; the position always comes from the same setting.
 */
public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between fixes; 0 gives one fix only.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
	}
}
