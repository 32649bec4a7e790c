package com.easemob.chat;

import android.content.Intent;

/**
 * Stand-in for the Easemob chat SDK's OnNotificationClickListener: the Intent a message
 * notification opens.
 */
public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
