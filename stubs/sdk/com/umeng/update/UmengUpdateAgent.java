package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no update server: with auto
 * popup on (the default), forceUpdate shows the update dialog at once; with it off, the update
 * listener is told there is no update (status 1). The dialog is a real AlertDialog that tells the
 * dialog listener which button was pressed.
 */
public class UmengUpdateAgent {
	public static final int BUTTON_UPDATE = 6;
	public static final int BUTTON_LATER = 7;
	private static UmengDialogButtonListener dialogListener;
	private static UmengUpdateListener updateListener;
	private static boolean autoPopup = true;

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void forceUpdate(Context context) {
		if (autoPopup) {
			showUpdateDialog(context, new UpdateResponse());
		} else if (updateListener != null) {
			updateListener.onUpdateReturned(1, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? BUTTON_UPDATE : BUTTON_LATER);
				}
			}
		};
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("请更新到最新版本")
				.setPositiveButton("立即更新", buttons).setNegativeButton("以后再说", buttons)
				.setCancelable(false).show();
	}
}
