package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's QQ platform (QQ sign-in), authorising with a local identity.
 */
public class QQ extends Platform {
	public static final String NAME = QQ.class.getSimpleName();

	public QQ(Context context) {
		super(context);
	}

	@Override
	protected String getName() {
		return NAME;
	}
}
