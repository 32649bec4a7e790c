/*
 * Shows short centred toasts and AppMsg alerts; the one-argument show uses the application context
 * and skips null or empty text.
 */
package com.ws.smarttravel.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;

public class ToastTool {

	public static void show(Context context, String content) {
		// Has no empty check, unlike show(String).
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void show(String content) {
		if (!TextUtils.isEmpty(content)) {
			Toast toast = Toast.makeText(WSAplication.getInstance(), content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * The alert is attached to the view with parentId and laid out at its top, styled with
	 * R.color.alert and AppMsg's short duration.
	 */
	public static void showAlert(Activity context, String message, int parentId) {
		AppMsg.Style style = new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.alert);
		AppMsg appMsg = AppMsg.makeText(context, message, style);
		appMsg.setParent(parentId);
		appMsg.setLayoutGravity(Gravity.TOP);
	    appMsg.show();
	}
}
