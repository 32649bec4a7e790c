/*
 * Full-screen group settings dialog with clear history, a block-messages switch and leave group,
 * each passed to DialogGroupSettingListener. The switch starts from the ARG_ISBLOCKED argument, or
 * false if it is missing. Arguments must therefore be set before the view is created. Clear and
 * leave close the dialog and then notify the listener; the switch keeps the dialog open.
 */
package com.ws.smarttravel.fgmnt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ws.smarttravel.activity.R;

public class DFgmntGroupSettings extends DialogFragment implements
		View.OnClickListener {

	public static final String ARG_ISBLOCKED = "is_blocked";

	public interface DialogGroupSettingListener {
		void onExitGroupClick();

		boolean onBlockGroupmsgClick(boolean isBlocked);

		void onClearGroupChatHistoryClick();
	}

	private DialogGroupSettingListener listener;
	private View mSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dfgmnt_group_setting, null);
		v.findViewById(R.id.tv_clear).setOnClickListener(this);
		v.findViewById(R.id.rl_switch_block_groupmsg).setOnClickListener(this);
		v.findViewById(R.id.btn_exit_group).setOnClickListener(this);
		mSwitch = v.findViewById(R.id.iv_groupmsg_block_switch);
		// getArguments() must not be null here; the default covers only a missing key.
		mSwitch.setSelected(getArguments().getBoolean(ARG_ISBLOCKED, false));
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.layout_parent).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
		case R.id.layout_parent:
			dismiss();
			break;
		case R.id.tv_clear:// 清楚群消息
			// Without a listener, these options do nothing, not even close the dialog.
			if (listener != null) {
				dismiss();
				listener.onClearGroupChatHistoryClick();
			}
			break;
		case R.id.rl_switch_block_groupmsg:// 屏蔽群消息
			if (listener != null) {
				// The listener gets the current state and returns the state to show. For example,
				// passing false and getting true marks the group as blocked, and returning the
				// same value leaves the switch unchanged.
				mSwitch.setSelected(listener.onBlockGroupmsgClick(mSwitch
						.isSelected()));
			}
			break;
		case R.id.btn_exit_group:// 退出群聊
			if (listener != null) {
				dismiss();
				listener.onExitGroupClick();
			}
			break;
		default:
			break;
		}

	}

	public DialogGroupSettingListener getListener() {
		return listener;
	}

	public void setListener(DialogGroupSettingListener listener) {
		this.listener = listener;
	}

}
