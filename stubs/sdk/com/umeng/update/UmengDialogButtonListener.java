package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengDialogButtonListener: the button pressed in the update
 * dialog (UmengUpdateAgent.BUTTON_UPDATE or BUTTON_LATER).
 */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
