/*
 * Receives push messages, turns the "body" extra into a UMessage and routes it by whether its
 * custom payload carries a feedback_id. A feedback message is broadcast when FeedbackActivity is
 * the top activity of the most recent task. Otherwise it is tracked and handed to FeedbackPush.
 * Any other message is only tracked. Exceptions from parsing or handling are logged and swallowed,
 * so a bad payload ends onMessage quietly.
 */
package com.ws.smarttravel.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.push.FBMessage;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.ws.smarttravel.activity.FeedbackActivity;
import com.ws.smarttravel.tools.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra(
					"body");
			Log.e(TAG, Thread.currentThread() + ":::" + message);
			UMessage msg = new UMessage(new JSONObject(message));
			if (isFBMessage(msg)) {
				if (isFBActivityRunForgound(context)) {
					sendBroadcast(new Intent("com.ws.smarttravel.fbmessage"));
				} else {
					UTrack.getInstance(context).trackMsgClick(msg, false);
					if (FeedbackPush.getInstance(context).onFBMessage(intent)) {
					}
				}
			} else {
				UTrack.getInstance(context).trackMsgClick(msg,
						false);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private boolean isFBActivityRunForgound(Context context) {
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		// Only the most recent task is fetched, so only its top activity decides the result; a
		// null or empty list yields false.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			Log.e(TAG, JSON.toJSONString(list));
			ComponentName cpn = list.get(0).topActivity;
			if (FeedbackActivity.class.getName().equals(cpn.getClassName()))
				return true;
		}
		return false;
	}

	private boolean isFBMessage(UMessage msg) {
		boolean result = false;
		try {
			// FBMessage is built from the message's custom text, and that object's own custom
			// field is parsed as JSON; optString with a null default turns a missing feedback_id
			// into false, as does a JSONException.
			String feedbackId = new JSONObject(new FBMessage(msg.custom).custom)
					.optString("feedback_id", null);
			if (feedbackId != null)
				result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
