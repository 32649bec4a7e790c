package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback SDK's Reply: one text of a feedback conversation.
 */
public class Reply {
	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
