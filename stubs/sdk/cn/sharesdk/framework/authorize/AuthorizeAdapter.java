package cn.sharesdk.framework.authorize;

import android.view.View;

/**
 * Stand-in for ShareSDK's AuthorizeAdapter, the hook that customises the authorisation page. The
 * sign-in here shows no such page, so nothing creates an adapter.
 */
public class AuthorizeAdapter {
	private View titleLayout;

	public void onCreate() {
	}

	public View getTitleLayout() {
		return titleLayout;
	}
}
