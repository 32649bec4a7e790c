/*
 * Dialog for renaming a plan: the current name, read from the "planName" argument, fills the text
 * field. The modify button dismisses the dialog and then passes the edited text to the registered
 * listener. The cancel button only dismisses.
 */
package com.ws.smarttravel.fgmnt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ws.smarttravel.activity.R;

public class ModifyPlanNameDialogFgmnt extends DialogFragment implements
		OnClickListener {
	private EditText etPlanName;
	private String planName;
	private OnModifyPlanNameClickListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialog1);
		// Arguments must be set before the dialog is created; with no arguments, getArguments
		// returns null and this call throws.
		planName = getArguments().getString("planName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fgmnt_modify_plan_name, null);
		v.findViewById(R.id.btn_modify).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);

		etPlanName = (EditText) v.findViewById(R.id.et_plan_name);
		etPlanName.setText(planName);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_modify:
			// The text is read after dismiss, and the EditText still holds it at that point; with
			// no listener set, the edit is discarded.
			dismiss();
			if (listener != null) {
				listener.onModifyPlanNameClick(etPlanName.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	public OnModifyPlanNameClickListener getOnModifyPlanNameClickListener() {
		return listener;
	}

	public void setOnModifyPlanNameClickListener(
			OnModifyPlanNameClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 修改行程名称listener。
	 */
	public interface OnModifyPlanNameClickListener {
		public void onModifyPlanNameClick(String name);
	}
}
