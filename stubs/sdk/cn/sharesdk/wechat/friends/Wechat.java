package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Wechat platform (微信 sign-in), authorising with a local identity.
 */
public class Wechat extends Platform {
	public static final String NAME = Wechat.class.getSimpleName();

	public Wechat(Context context) {
		super(context);
	}

	@Override
	protected String getName() {
		return NAME;
	}
}
