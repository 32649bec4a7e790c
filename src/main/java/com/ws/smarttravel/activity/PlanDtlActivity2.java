/*
 * Shows a plan read-only in an expandable list where the groups are days and the children are the
 * scenes under each day. LoadTask fetches the same flat list of day headers and scenes that
 * PlanDtlActivity edits. reSort numbers the days, and ELVAdapter maps group and child positions
 * back onto that flat list by day number. The edit link opens PlanDtlActivity with the same plan.
 */
package com.ws.smarttravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.entity.ComResult;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.StringTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plan's days with their scenes in an expandable list.
 */
public class PlanDtlActivity2 extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "PlanDtlActivity2";
	
	public static final String ARG_PLAN_LIST_ITEM = "planlistitem";
	
	private PlanListItem planListItem;
	
	private ExpandableListView mEListView;
	private ELVAdapter mAdapter;
	
	private TextView mTVTitle;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_dtl2);
        init();
    }
	
	protected void init() {
		planListItem = (PlanListItem) getIntent().getSerializableExtra(ARG_PLAN_LIST_ITEM);
		
		mTVTitle = (TextView) findViewById(R.id.tv_top_title);
		
		findViewById(R.id.tv_edit).setOnClickListener(this);
		mEListView = (ExpandableListView) findViewById(R.id.elv_content);
		
		mAdapter = new ELVAdapter(this);
		mEListView.setAdapter(mAdapter);
		mEListView.setOnItemClickListener(this);
		
		if (planListItem != null && WSAplication.getInstance().getCurrentUser() != null) {
			new LoadTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					WSAplication.getInstance().getCurrentUser().getMemberSession(),
					planListItem.getId()+"");
			mTVTitle.setText(planListItem.getName());
		}
	}
	
	/**
	 * Uses the same numbering as PlanDtlActivity.reSort but does not notify any adapter. It must
	 * run before the list reaches ELVAdapter, which finds groups by these day numbers.
	 */
	protected void reSort(List<PlanItem> list) {
		if (list == null) {
			Log.e(TAG, "UNEXPECTED:data list is null");
		} else {
			int day = 1;
			for (int i=0; i<list.size(); i++) {
				PlanItem item = list.get(i);
				if (item.getType() == 1) {
					item.setDay(day);
					day++;
				} else {
					item.setDay(day-1);
				}
			}
		}
	}
	
	/**
	 * Holds the flat list. The group count is the number of type-1 headers, group i is the header
	 * numbered i+1, and its children are the consecutive type-2 items right after that header.
	 */
	public static class ELVAdapter extends BaseExpandableListAdapter {
		
		private LayoutInflater inflater;
		
		private List<PlanItem> list;
		
		public ELVAdapter(Context context) {
			this.list = new ArrayList<PlanItem>();
			inflater = LayoutInflater.from(context);
		}
		
		public ELVAdapter(Context context, List<PlanItem> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * A null list is ignored and returns false; otherwise the items are appended and the view
		 * is refreshed.
		 */
		public boolean addAll(List<PlanItem> list) {
			boolean added = false;
			if (list != null) {
				added = this.list.addAll(list);
				notifyDataSetChanged();
			}
			return added;
		}

		@Override
		public int getGroupCount() {
			return getDayCount();
		}

		private int getDayCount() {
			int dayCount = 0;
			for (int i=0; i<list.size(); i++) {
				if (list.get(i).getType() == 1) {
					dayCount++;
				}
			}
			return dayCount;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getScenesByDay(groupPosition).size();
		}

		/**
		 * Collects items after the day's header until the first item that is not type 2. Example:
		 * in [D1, S, S, D2], group 0 yields the two scenes.
		 */
		private List<PlanItem> getScenesByDay(int dayPosition) {
			List<PlanItem> sceneList = new ArrayList<PlanItem>();
			int p = getDayPosition(dayPosition);
			for (int i=p+1; i<list.size(); i++) {
				PlanItem item = list.get(i);
				if (item.getType() == 2) {
					sceneList.add(item);
				} else {
					break;
				}
			}
			return sceneList;
		}

		/**
		 * Returns the index of the header whose day equals dayPosition+1, keeping the last match,
		 * or 0 when none matches. Example: in [D1, S, D2, S], group 1 gives index 2.
		 */
		private int getDayPosition(int dayPosition) {
			int p = 0;
			for (int i=0; i<list.size(); i++) {
				if (list.get(i).getType() == 1 && list.get(i).getDay() == (dayPosition + 1)) {
					p = i;
				}
			}
			return p;
		}

		@Override
		public PlanItem getGroup(int groupPosition) {
			return list.get(getDayPosition(groupPosition));
		}

		@Override
		public PlanItem getChild(int groupPosition, int childPosition) {
			// Children sit directly after their header. In [D1, S, D2, S], group 1 child 0 is
			// index 3.
			return list.get(getDayPosition(groupPosition)+childPosition+1);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves; hasStableIds below reports them as stable.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_plan_day, null);
			((TextView)v.findViewById(R.id.tv_plan_day)).setText(StringTool.dayIndex(getGroup(groupPosition).getDay()+""));
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_f4, null);
			((TextView)v.findViewById(R.id.text)).setText(getChild(groupPosition, childPosition).getText());
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			// No ARG_BACK is passed, so leaving the editor also opens HomeActivity.
			Intent intent = new Intent(this, PlanDtlActivity.class);
			intent.putExtra(PlanDtlActivity.ARG_PLAN_LIST_ITEM, planListItem);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private class LoadTask extends
			AsyncTask<String, Void, ComResult<PlanItem>> {

		@Override
		protected void onPreExecute() {
			if (!ComTool.isNetworkAvailable()) {
				cancel(true);
			} else {
				if (!WSAplication.mLoad.isAdded()) {
					WSAplication.mLoad.show(
							PlanDtlActivity2.this.getSupportFragmentManager(),
							"ldf");
				}
			}
		}

		@Override
		protected ComResult<PlanItem> doInBackground(String... params) {
			return ComTool.getPlanDtl(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ComResult<PlanItem> result) {
			WSAplication.mLoad.dismiss();
			if (result.getState() == 0) {
				if (result.getList() != null) {
					// The days are numbered before the items are added, so the adapter's
					// day-number lookups match group positions from the first draw.
					reSort(result.getList());
					mAdapter.addAll(result.getList());
				}
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
