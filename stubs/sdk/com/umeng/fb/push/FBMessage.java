package com.umeng.fb.push;

/**
 * Stand-in for the Umeng feedback SDK's FBMessage (not served by any registry): the feedback part
 * of a push's custom payload, a JSON text that holds "feedback_id" for a reply to feedback.
 */
public class FBMessage {
	public String custom;

	public FBMessage(String custom) {
		this.custom = custom;
	}
}
