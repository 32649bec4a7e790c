package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform, a third-party sign-in. There is no sign-in service: showUser
 * authorises at once with a local identity of this platform (user id "local_" plus the platform
 * name) and reports it to the listener.
 */
public abstract class Platform {
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context) {
	}

	protected abstract String getName();

	public boolean isValid() {
		return db.userId != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.userId = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		db.platformName = getName();
		db.userId = "local_" + getName();
		db.userName = getName() + "用户";
		db.userIcon = "";
		db.userGender = "m";
		if (listener != null) {
			listener.onComplete(this, 0, new HashMap<String, Object>());
		}
	}
}
