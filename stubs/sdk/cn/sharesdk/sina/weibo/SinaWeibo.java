package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's SinaWeibo platform (新浪微博 sign-in), authorising with a local identity.
 */
public class SinaWeibo extends Platform {
	public static final String NAME = SinaWeibo.class.getSimpleName();

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	protected String getName() {
		return NAME;
	}
}
