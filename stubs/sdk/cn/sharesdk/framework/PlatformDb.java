package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform.
 */
public class PlatformDb {
	String platformName;
	String userId;
	String userName;
	String userIcon;
	String userGender;

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}
}
