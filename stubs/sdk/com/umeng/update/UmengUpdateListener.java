package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateListener: the result of an update check
 * (0 update, 1 none, 2 not on wifi, 3 timeout).
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
