/*
 * Action dialog for one day of a plan. Its three buttons add a day before, add a day after or add
 * a sight. Each one dismisses the dialog and then passes the day's position, taken from the
 * "position" argument, to the listener.
 */
package com.ws.smarttravel.fgmnt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ws.smarttravel.activity.R;

public class PlanDialogFgmnt extends DialogFragment implements
		OnClickListener {
	private PlanDayDialogFgmntListener listener;
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NORMAL, R.style.dialog1);
		// Read once at creation; Bundle.getInt returns 0 when the key is absent, so a missing key
		// refers to position 0.
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmnt_dialog_plan, null);
		v.findViewById(R.id.btn_add_before).setOnClickListener(this);
		v.findViewById(R.id.btn_add_after).setOnClickListener(this);
		v.findViewById(R.id.btn_add_view).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Each case dismisses before calling back, so the listener runs after this dialog has
		// started closing; with no listener, a tap only closes the dialog.
		switch (v.getId()) {
		case R.id.btn_add_view:
			dismiss();
			if (listener != null) {
				listener.onAddSceneClick(position);
			}
			break;
		case R.id.btn_add_before:
			dismiss();
			if (listener != null) {
				listener.onAddDayBeforeClick(position);
			}
			break;
		case R.id.btn_add_after:
			dismiss();
			if (listener != null) {
				listener.onAddDayAfterClick(position);
			}
			break;
		default:
			break;
		}
	}

	public PlanDayDialogFgmntListener getPlanDayDialogFgmntListener() {
		return listener;
	}

	public void setPlanDayDialogFgmntListener(PlanDayDialogFgmntListener listener) {
		this.listener = listener;
	}

	/**
	 * 前后新增天数、添加景点操作listener。
	 */
	public interface PlanDayDialogFgmntListener {
		public void onAddDayBeforeClick(int position);

		public void onAddDayAfterClick(int position);

		public void onAddSceneClick(int position);
	}
}
