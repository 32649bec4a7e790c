/*
 * Edits one travel plan as a flat, drag-sortable list in which type-1 items are day headers and
 * the other items are scenes that belong to the nearest header above them. LoadTask fills the
 * adapter from the server, and reSort then numbers the days. Drags, fling removals and the day
 * dialog's add actions all change the adapter's list, call reSort again and set isChanged. The
 * save button turns the list into per-day JSON with list2String and sends it with UpdatePlan.
 * Leaving asks for confirmation while isChanged is set, and toFgmntPlan decides where to go after
 * finishing.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.PlanDtlAdapter2;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.ComResult;
import com.ws.smarttravel.entity.NewPlanResult;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.fgmnt.AddViewDialogFgmnt;
import com.ws.smarttravel.fgmnt.ModifyPlanNameDialogFgmnt;
import com.ws.smarttravel.fgmnt.PlanDialogFgmnt;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanDtlActivity extends AppActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		ModifyPlanNameDialogFgmnt.OnModifyPlanNameClickListener {
	private static final String TAG = "PlanDtlActivity";
	
	public static final String ARG_PLAN_LIST_ITEM = "planListItem";
	public static final String ARG_BACK = "back2prior";
	
	/**
	 * The plan being edited, read from the intent. When it is null, or no user is logged in,
	 * nothing is loaded, and save and rename do nothing.
	 */
	private PlanListItem planListItem;
	
	private DragSortListView mListView;
	private DragSortController mController;
	private PlanDtlAdapter2 mAdapter;
	
	private TextView mTVTitle;
	/**
	 * Every edit to the list sets this, and only a successful save clears it. alertNotSaved reads
	 * it to decide whether to confirm leaving.
	 */
	private boolean isChanged;
	/**
	 * When true, leaving only finishes this screen; when false, toFgmntPlan also opens
	 * HomeActivity. Intents that don't carry ARG_BACK give false.
	 */
	private boolean back2prior;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_dtl);
        init();
    }
	
	protected void init() {
		setBackPerformance();
		planListItem = (PlanListItem) getIntent().getSerializableExtra(ARG_PLAN_LIST_ITEM);
		
		mTVTitle = (TextView) findViewById(R.id.tv_top_title);
		
		mListView = (DragSortListView) findViewById(R.id.lv_plan_dtl);
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(true);
		// The adapter starts with an empty list, and LoadTask replaces it through setDataList when
		// the plan arrives.
		mAdapter = new PlanDtlAdapter2(this, new LinkedList<PlanItem>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setDragSortListener(new DragListener());
		
		back2prior = getIntent().getBooleanExtra(ARG_BACK, false);
		
		if (planListItem != null
				&& WSAplication.getInstance().getCurrentUser() != null) {
			// Sends the session and the plan id as text; doInBackground reads them back as
			// params[0] and params[1].
			new LoadTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					WSAplication.getInstance().getCurrentUser().getMemberSession(),
					planListItem.getId()+"");
			mTVTitle.setText(planListItem.getName());
		}
	}
	
	private void setBackPerformance() {
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertNotSaved();
			}
		});
	}
	
	protected void alertNotSaved() {
		// Only unsaved edits trigger the confirmation dialog; otherwise leaving happens at once.
		if (isChanged) {
			TextDialog.Builder builder = new TextDialog.Builder().setMessage(
					"您的修改还没有保存，确定返回吗？").setListener(new SimpleTextDialogListener() {
						
						@Override
						public void onOkClick() {
							toFgmntPlan();
						}
					});
			builder.create().show(getSupportFragmentManager(), "alert");
		} else {
			toFgmntPlan();
		}
	}
	
	private void toFgmntPlan() {
		finish();
		// After finishing, HomeActivity is started with CLEAR_TOP and currentTab 2 unless the
		// caller asked to return to the prior screen.
		if (!back2prior) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("currentTab", 2);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed() {
		// An open fragment on the back stack is closed first, and only when nothing was popped
		// does the key behave like the back button.
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			alertNotSaved();
		}
	}

	/**
	 * Builds the controller for the list. The drag handle, click removal,
	 * fling removal and drag start mode are set here.
	 *
	 * @param dslv The DSLV instance
	 * @return The controller which will handle the behavior for dslv
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		// Dragging starts from the drag_handle view. With FLING_REMOVE a fling reports removal
		// through DragSortListener.remove, which this screen routes to doRemove instead of
		// removing at once.
		controller.setDragInitMode(DragSortController.ON_DRAG);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}
	
	/**
	 * Nothing is removed until the user confirms. For a day header, the header and every scene
	 * after it up to the next header go, then the days are renumbered; for a scene, only that item
	 * goes. Cancel calls notifyDataSetChanged so the list is redrawn from the unchanged data.
	 */
	private void doRemove(final int which) {
		final PlanItem planItem = mAdapter.getItem(which);
		if (planItem.getType() == 1) {
			TextDialog.Builder builder = new TextDialog.Builder()
			.setMessage("确定删除第" + planItem.getDay() + "天的行程吗？")
			.setListener(new SimpleTextDialogListener() {

				@Override
				public void onOkClick() {
					List<PlanItem> list = mAdapter.getDataList();
					List<PlanItem> del = new ArrayList<PlanItem>();
					del.add(list.get(which));
					// 获取该天的所有景点
					for (int j=which+1; j<list.size(); j++) {
						PlanItem item = list.get(j);
						if (item.getType() == 1) {
							break;
						} else {
							del.add(item);
						}
					}
					mAdapter.removeAll(del);
					reSort();
					isChanged = true;
				}
				
				public void onCancelClick() {
					mAdapter.notifyDataSetChanged();
				};
			});
			builder.create().show(getSupportFragmentManager(), "alert");
		} else {
			TextDialog.Builder builder = new TextDialog.Builder()
					.setMessage("是否删除景点 " + planItem.getText() + "?")
					.setListener(new SimpleTextDialogListener() {

						@Override
						public void onOkClick() {
							// A scene removal leaves the headers untouched, so no renumbering is
							// needed.
							mAdapter.remove(planItem);
							isChanged = true;
						}

						public void onCancelClick() {
							mAdapter.notifyDataSetChanged();
						};
					});
			builder.create().show(getSupportFragmentManager(), "alert");
		}
	}
	
	private class DragListener implements DragSortListView.DragSortListener {
		
		@Override
		public void remove(int which) {
			doRemove(which);
		}
		
		@Override
		public void drag(int from, int to) {
		}

		@Override
		public void drop(int from, int to) {
			// A drop onto index 0, or of the row at index 0, is ignored so the first row stays a day
			// header. A scene placed there would get day 0 from reSort.
			if (from != to && to > 0 && from > 0) {
				// remove returns the moved item, which is reinserted at the target index. reSort
				// then gives a moved scene the day of the header now above it, so a scene dropped
				// below the day-2 header becomes day 2.
				mAdapter.add(to, mAdapter.remove(from));
				reSort();
				isChanged = true;
			}
		}
	}
	
	/**
	 * Walks the list in order: each header gets the next number from 1 up, and each scene gets the
	 * number of the latest header seen. Example: [D, S, S, D, S] gives 1, 1, 1, 2, 2. A scene
	 * before any header would get 0.
	 */
	protected void reSort() {
		List<PlanItem> list = mAdapter.getDataList();
		if (list != null) {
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
			mAdapter.notifyDataSetChanged();
		} else {
			Log.e(TAG, "UNEXPECTED:data list is null");
		}
	}

	/**
	 * 点击天数时弹出操作列表<br>
	 * 从前/后添加一天/景点，<br>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlanItem item = mAdapter.getItem(position);
		// Only day headers open the action dialog; the clicked position travels in its arguments
		// and comes back through the listener callbacks below.
		if (item.getType() == 1) {
			PlanDialogFgmnt pdf = new PlanDialogFgmnt();
			Bundle args = new Bundle();
			args.putInt("position", position);
			pdf.setArguments(args);
			pdf.setPlanDayDialogFgmntListener(planDayDialogFgmntListener);
			pdf.show(getSupportFragmentManager(), "pdf");
		}
	}
	
	private PlanDialogFgmnt.PlanDayDialogFgmntListener planDayDialogFgmntListener = new PlanDialogFgmnt.PlanDayDialogFgmntListener() {
		
		@Override
		public void onAddSceneClick(final int position) {
			AddViewDialogFgmnt adf = new AddViewDialogFgmnt();
			Bundle args = new Bundle();
			args.putSerializable("planListItem", planListItem);
			args.putInt("position", position);
			adf.setArguments(args);
			adf.setOnSceneClickListener(new AddViewDialogFgmnt.OnAddSceneListener() {
				
				@Override
				public void onLoadComplete(List<PlanItem> list) {
					// Candidates equal to items already in the plan are dropped from the choices,
					// so a scene cannot be added twice.
					list.removeAll(mAdapter.getDataList());
				}
				
				@Override
				public void onAddSceneClick(int position, List<PlanItem> list) {
					addViewPorts(position, list);
				}
			});
			adf.show(getSupportFragmentManager(), "addf");
		}
		
		@Override
		public void onAddDayBeforeClick(int position) {
			addBefore(position);
		}
		
		@Override
		public void onAddDayAfterClick(int position) {
			addAfter(position);
		}
	};
	
	public void addBefore(int position) {
        // Inserting at the clicked header's own index puts the blank header before it. If the
        // clicked day was day 2, reSort makes the new header day 2 and the old one day 3.
        mAdapter.add(position, new PlanItem(1, 0, ""));
        reSort();
        isChanged = true;
	}
	
	public void addAfter(int position) {
        // The new header goes after the clicked day's last scene, which getNextDayPosition finds.
        mAdapter.add(getNextDayPosition(position), new PlanItem(1, 0, ""));
        reSort();
        isChanged = true;
	}
	
	public void addViewPorts(int position, List<PlanItem> list) {
		// The chosen scenes are inserted in order at the end of the clicked day, and p++ keeps
		// them in the order given.
		int p = getNextDayPosition(position);
		for (PlanItem item : list) {
			mAdapter.add(p++, item);
		}
		reSort();
		isChanged = true;
	}

	/**
	 * Returns the index of the first header after position, or the list size when there is none.
	 * Example: [D, S, S, D] with position 0 gives 3; [D, S] with position 0 gives 2.
	 */
	private int getNextDayPosition(int position) {
		int p = position + 1;
		for (; p<mAdapter.getDataList().size(); p++) {
			PlanItem item = mAdapter.getItem(p);
			if (item == null || item.getType() == 1) {
				break;
			}
		}
		return p;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			if (planListItem != null && WSAplication.getInstance().getCurrentUser() != null) {
				try {
					// list2String runs before the task starts, so a JSONException is caught here
					// and reported with a toast, and no request is sent.
					new UpdatePlan().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							WSAplication.getInstance().getCurrentUser()
									.getMemberSession(),
							list2String(mAdapter.getDataList(), planListItem.getId()));
				} catch (JSONException e) {
					e.printStackTrace();
					ToastTool.show("保存失败");
				}
			}
			break;
		case R.id.btn_change_name:
			if (planListItem != null && WSAplication.getInstance().getCurrentUser() != null) {
				ModifyPlanNameDialogFgmnt dialog = new ModifyPlanNameDialogFgmnt();
				Bundle bundle = new Bundle();
				bundle.putString("planName", planListItem.getName());
				dialog.setArguments(bundle);
				dialog.setOnModifyPlanNameClickListener(this);
				dialog.show(getSupportFragmentManager(), "mpndf");
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 
	 * {"days":0, "goodss":[{"id":0, "name":""}, ...], "memberJourney" {"id":0}} <br>
	 * <br>
	 * {<br>
	 * "days":0, <br>
	 * "goodss":[<br>
	 * 	{"id":0, "name":""}, <br>
	 * 	{"id":0, "name":""}<br>
	 * ],<br>
	 * "memberJourney":<br>
	 * 	{"id":0, }<br>
	 * }
	 * @param list
	 * @param memberJourneyId
	 * @return JSON array text with one object per day
	 * @throws JSONException 
	 */
	public static String list2String(List<PlanItem> list, int memberJourneyId) throws JSONException {
		// day holds the current header's number. A header opens a new object only when its day
		// differs from the last one, and a scene joins the current goodss only when its day
		// matches. Example: [D1, S(id 7, "A"), D2] gives
		// [{"days":1,"goodss":[{"id":7,"name":"A"}],"memberJourney":{"id":id}},{"days":2,"goodss":[],"memberJourney":{"id":id}}].
		int day = 0;
		JSONArray arr = new JSONArray();
		JSONArray goodsArr = null;
		PlanItem item = null;
		
		for (int i=0; i<list.size(); i++) {
			item = list.get(i);
			if (item.getType() == 1 && item.getDay() != day) {
				JSONObject obj = new JSONObject();
				arr.put(obj);
				goodsArr = new JSONArray();
				day = item.getDay();
				obj.put("days", day);
				// goodsArr is put into obj before it is filled; later puts still show in the
				// output because obj holds that same array.
				obj.put("goodss", goodsArr);
				JSONObject memberJourney = new JSONObject();
				memberJourney.put("id", memberJourneyId);
				obj.put("memberJourney", memberJourney);
			}
			if (item.getType() == 2 && item.getDay() == day) {
				JSONObject goodsObj = new JSONObject();
				goodsObj.put("id", item.getSceneId());
				goodsObj.put("name", item.getText());
				goodsArr.put(goodsObj);
			}
		}
		
		Log.d(TAG, arr.toString());
		return arr.toString();
	}
	
	private class LoadTask extends
			AsyncTask<String, Void, ComResult<PlanItem>> {

		@Override
		protected void onPreExecute() {
			// Cancelling here means onPostExecute is not called and the loading dialog is never
			// shown.
			if (!ComTool.isNetworkAvailable()) {
				cancel(true);
			} else {
				// The loading dialog is shared application-wide, so it is shown only if it is not
				// already attached.
				if (!WSAplication.mLoad.isAdded()) {
					WSAplication.mLoad.show(
							PlanDtlActivity.this.getSupportFragmentManager(),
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
			// State 0 is success; any other state is turned into a message by ParseTool.
			if (result.getState() == 0) {
				if (result.getList() != null) {
					if (result.getList().size() == 0) {
						// An empty plan gets one blank day header, so there is a row to tap for
						// adding days and scenes.
						result.getList().add(new PlanItem(1, 0, ""));
					}
					mAdapter.setDataList(result.getList());
					reSort();
				} else {
					Log.e(TAG, "UNEXPECTED onPostExecute:data list is null");
				}
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
			}
		}

	}
	
	private class UpdatePlan extends AsyncTask<String, Void, ComResult<Void>> {

		@Override
		protected void onPreExecute() {
			if (!ComTool.isNetworkAvailable()) {
				cancel(true);
			}
		}

		@Override
		protected ComResult<Void> doInBackground(String... params) {
			return ComTool.updatePlanDtl(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ComResult<Void> result) {
			if (result.getState() == 0) {
				ToastTool.show("保存成功！");
				// Only day headers count as days; the count is stored on the plan and saved
				// locally.
				int days = 0;
				for (PlanItem item : mAdapter.getDataList()) {
					if (item.getType() == 1) days++;
				}
				planListItem.setDays(days);
				UserDataManager.getInstance().createOrUpdatePlan(planListItem);
				// Cleared before leaving, since the list now matches what was sent.
				isChanged = false;
				toFgmntPlan();
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
			}
		}
	}

	@Override
	public void onModifyPlanNameClick(String newName) {
		// An empty name is rejected, and an unchanged name sends nothing. The dialog calling this
		// is opened from btn_change_name only after checking that the plan and current user exist.
		if (TextUtils.isEmpty(newName)) {
			ToastTool.show("名称不能为空");
		} else if (!TextUtils.equals(planListItem.getName(), newName)) {
			new ModifyPlanNameTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, WSAplication.getInstance()
							.getCurrentUser().getMemberSession(),
					planListItem.getId()+"", newName);
		}
	}
	
	private class ModifyPlanNameTask extends
			AsyncTask<String, Void, NewPlanResult> {

		@Override
		protected NewPlanResult doInBackground(String... params) {
			return ComTool.modifyPlanName(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(NewPlanResult result) {
			// On success the name returned by the server, not the typed one, updates the title,
			// the plan and the local store.
			if (result.getResult() == 0) {
				mTVTitle.setText(result.getMemberJourney().getName());
				planListItem.setName(result.getMemberJourney().getName());
				UserDataManager.getInstance().createOrUpdatePlan(planListItem);
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
		}
	}
}
