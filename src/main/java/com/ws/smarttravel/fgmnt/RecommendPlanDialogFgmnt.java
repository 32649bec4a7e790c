/*
 * Shows the details of a recommended plan in a list dialog, with the "modelId" argument choosing
 * the plan. When a user is logged in, LoadTask fetches the plan's items with the user's session on
 * the thread pool and adds them to the adapter. A non-zero state closes the dialog and shows a
 * message. Tapping the frame around the list also closes it.
 */
package com.ws.smarttravel.fgmnt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.RecommendPlanDtlAdapter;
import com.ws.smarttravel.entity.ComResult;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class RecommendPlanDialogFgmnt extends DialogFragment implements
		OnClickListener {
	private ListView mLVPlan;
	private RecommendPlanDtlAdapter mAdapter;
	private int modelId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialog1);

		// Bundle.getInt gives 0 for a missing key, and 0 is treated as no plan: a toast is shown
		// and dismissal is requested.
		modelId = getArguments().getInt("modelId");

		if (modelId == 0) {
			ToastTool.show("推荐行程详情获取失败。");
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fgmnt_recommend_plan, null);
		v.findViewById(R.id.fl).setOnClickListener(this);
		mLVPlan = (ListView) v.findViewById(R.id.lv_plan);

		mAdapter = new RecommendPlanDtlAdapter(getActivity());

		mLVPlan.setAdapter(mAdapter);

		if (WSAplication.getInstance().getCurrentUser() != null) {
			// executeOnExecutor runs the task on the shared pool instead of the serial default, so
			// it is not queued behind other AsyncTasks; the parameters are the session and then
			// the id, the order doInBackground reads them in.
			new LoadTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] {
							WSAplication.getInstance().getCurrentUser()
									.getMemberSession(),
							String.valueOf(modelId) });
		} else {
			ToastTool.show("未登录，请重新登录");
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl:
			dismiss();
			break;
		default:
			break;
		}
	}

	private class LoadTask extends
			AsyncTask<String, Void, ComResult<PlanItem>> {
		@Override
		protected void onPreExecute() {
			// With no network the task is cancelled before its work starts, so onPostExecute is
			// not called for it, and the dialog is closed.
			if (!ComTool.isNetworkAvailable()) {
				cancel(true);
				dismiss();
			}
		}

		@Override
		protected ComResult<PlanItem> doInBackground(String... params) {
			return ComTool.getRecommendPlanDtl(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ComResult<PlanItem> result) {
			// State 0 means success, and the items are appended to the adapter; any other state is
			// turned into a message by ParseTool.
			if (result.getState() == 0) {
				mAdapter.addAll(result.getList());
			} else {
				// dismiss can throw when the dialog is no longer attached; catching it lets the
				// toast still be shown.
				try {
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
			}
		}
	}
}
