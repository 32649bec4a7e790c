/*
 * Lists the plans stored locally through UserDataManager for the logged-in user, and opens a group
 * chat when a plan with a group id is tapped. The view is inflated once, and init wires the two
 * buttons and the list. onResume reloads the plans every time the fragment is shown, so changes
 * made in other screens appear on return. Each button opens its screen only when a user is logged
 * in and opens LoginActivity otherwise.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.wiseljz.xiangqu.activity.WantToActivity;
import com.ws.smarttravel.activity.ChoseDestActivity;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.PlanListAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.tools.ToastTool;
import com.ws.smarttravel.volley.VolleyManager;

public class FgmntPlan extends Fgmnt implements View.OnClickListener {
	private static final String REQUEST_TAG = FgmntPlan.class.getName();
	private View mRootView;

	/**
	 * Static reference to the fragment that first built this view; refresh() can be reached
	 * through it.
	 */
	public static FgmntPlan instance;

	private ImageView mIVAddPlan;

	private ListView mLVPlan;

	private PlanListAdapter mAdapter;

	private PlanListItem mPlanListItem;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (null == mRootView) {
			// Built once and reused, and detached from any earlier parent below, so init and the
			// instance assignment run once per fragment object.
			mRootView = inflater.inflate(R.layout.fgmnt_home_plan, null);
			init();
			instance = this;
		}

		ViewGroup p = (ViewGroup) mRootView.getParent();
		if (null != p) {
			p.removeAllViews();
		}
		return mRootView;
	}

	private void init() {
		mIVAddPlan = (ImageView) mRootView.findViewById(R.id.iv_add_plan);
		mLVPlan = (ListView) mRootView.findViewById(R.id.lv_plan_list);
		mIVAddPlan.setOnClickListener(this);
		mRootView.findViewById(R.id.iv_want_to).setOnClickListener(FgmntPlan.this);
		mAdapter = new PlanListAdapter(getActivity());
		mLVPlan.setAdapter(mAdapter);
		mLVPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PlanListItem item = mAdapter.getItem(position);
				// Plans without a scene city or a group id have no chat, so the tap is ignored.
				if(null==item.getSceneCity()||null==item.getSceneCity().getGroupId())return;
				Intent it = new Intent(getActivity(), ChatActivity.class);
				it.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				it.putExtra("groupId", item.getSceneCity().getGroupId());
				startActivity(it);
			}
		});
	}

	public void refresh() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; without a user the empty-state layout is shown and the adapter
		// data is cleared.
		if (WSAplication.getInstance().getCurrentUser() != null) {
			loadPlans();
		} else {
			mRootView.findViewById(R.id.rl_no_plan).setVisibility(
					View.VISIBLE);
			mAdapter.setDataList(null);
		}
	}

	/**
	 * 加载本地计划
	 */
	private void loadPlans() {
		mAdapter.setDataList(UserDataManager.getInstance()
				.getAllPlans());
		// INVISIBLE hides the empty-state layout but keeps its space in the layout.
		if (mAdapter.size() == 0) {
			mRootView.findViewById(R.id.rl_no_plan).setVisibility(
					View.VISIBLE);
		} else {
			mRootView.findViewById(R.id.rl_no_plan).setVisibility(
					View.INVISIBLE);
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any requests queued under this class's name.
		VolleyManager.getInstance().cancelAll(REQUEST_TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_want_to: {
			if (WSAplication.getInstance().getCurrentUser() != null) {
				Intent it = new Intent(getActivity(), WantToActivity.class);
				// Request code 1 opens the target screen and 2 opens login; in either case
				// onResume reloads the list when the fragment is shown again.
				startActivityForResult(it, 1);
			} else {
				ToastTool.show("请先登录");
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(it, 2);
			}
			break;
		}
		case R.id.iv_add_plan: {
			if (WSAplication.getInstance().getCurrentUser() != null) {
				Intent it = new Intent(getActivity(), ChoseDestActivity.class);
				startActivityForResult(it, 1);
			} else {
				ToastTool.show("请先登录");
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(it, 2);
			}
			break;
		}
		default:
		}
	}

}
