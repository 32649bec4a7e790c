/*
 * Lets the user pick a trip start date and an optional end date on a calendar for the city passed
 * in the intent, then creates a plan on the server. Taps on the calendar drive a small state
 * machine held in startDate and endDate, and an on-screen hint changes at each step. Completing
 * makes two chained requests: createPlan returns the new plan, and only then does savePlanDtl
 * upload one empty entry per day. When that succeeds the plan is stored locally, an invitation
 * goes to the city's group and the home screen opens on its plan tab. The back button asks for
 * confirmation before leaving.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CityItem;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;
import com.ws.smarttravel.volley.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 新建行程计划界面
 */
public class NewPlanActivity extends AppActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the serializable CityItem; without it the screen finishes immediately.
	 */
	public static final String ARG_CITY = "cityItem";
	private CityItem cityItem;
	private CaldroidFragment caldroid;
	private Date startDate, endDate; // 计划开始时间和结束时间
	private String planName; // 计划名
	private List<PlanItem> planList; // 计划清单
	private TextView mNotice;
	/**
	 * Tag attached to every request started here, so onDestroy can cancel them together.
	 */
	private static final String REQUEST_TAG = NewPlanActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (check()) {
			setContentView(R.layout.activity_new_plan);
			init();
		} else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued and running requests with this tag are cancelled, so their responses are not
		// delivered after the screen is gone.
		VolleyManager.getInstance().cancelAll(REQUEST_TAG);
	}

	protected void init() {
		resetBackBehavior();
		mNotice = ((TextView) findViewById(R.id.tv_notice));
		mNotice.setText("点击设置行程起始日期");
		planName = cityItem.getName() + "旅游计划";
		((TextView) findViewById(R.id.tv_top_title)).setText(planName);
		caldroid = new CaldroidFragment();
		Calendar cal = Calendar.getInstance();
		Bundle args = new Bundle();
		// Calendar.MONTH is zero-based, so one is added to open the calendar on the current month.
		args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
		args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
		args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
		args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
		caldroid.setArguments(args);
		// The bounds keep today's month, day and time and change only the year, giving a range
		// from 1900 to 2100.
		cal.set(Calendar.YEAR, 1900);
		caldroid.setMinDate(cal.getTime()); // 设置日历的最小有效日期
		cal.set(Calendar.YEAR, 2100);
		caldroid.setMaxDate(cal.getTime()); // 设置日历的最大有效日期
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.fl_container, caldroid);
		t.commit();
		caldroid.setCaldroidListener(new CaldroidListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onSelectDate(Date date, View view) {
				// On the first tap the date becomes the start and is highlighted alone as a
				// one-day range.
				if (startDate == null) {
					startDate = date;
					caldroid.setSelectedDates(startDate, date);
					caldroid.refreshView();
					mNotice.setText("您还可以设置结束日期");
				} else if (startDate.equals(date)) {
					caldroid.clearSelectedDates();
					caldroid.refreshView();
					startDate = null;
					endDate = null;
					mNotice.setText("点击设置行程起始日期");
				} else if (date.after(startDate)) {
					// Both ends are counted, so a start on the 1st with an end on the 30th gives
					// 29 + 1 = 30 days and is accepted, while the 31st gives 31 and only raises an
					// alert, leaving endDate unchanged.
					int total = (int) (getBetweenDays(startDate, date) + 1); // 起止日期都计入天数
					if (total > 30) {
						showAlert("暂不支持规划超过30天的行程，请重新选择");
					} else {
						// A later tap on a different date after the start replaces any end date
						// chosen earlier.
						endDate = date;
						caldroid.setSelectedDates(startDate, endDate);
						caldroid.refreshView();
						mNotice.setText("点击创建，可以完成了!");
					}
				} else
					showAlert("结束日期不能在起始日期之前,请重新选择");
			}
		});
	}

	private void showAlert(String message) {
		AppMsg appMsg = AppMsg.makeText(NewPlanActivity.this, message,
				new AppMsg.Style(3000, R.color.alert));
		// The alert is attached over the calendar container.
		appMsg.setParent(R.id.fl_container);
		appMsg.show();
	}

	/** 获得两个 java.util.Date 类型的时间之间的间隔的天数 */
	public long getBetweenDays(Date beginDate, Date endDate) {
		long beginTime = beginDate.getTime();
		long endTime = endDate.getTime();
		// The millisecond difference is divided by one day as a double, and 0.5 is added before
		// truncation, so it rounds to the nearest whole day; a 23-hour gap gives 0.958 + 0.5 =
		// 1.458, which becomes 1.
		return (long) ((endTime - beginTime) / (1000 * 60 * 60 * 24.0) + 0.5);
	}

	/**
	 * 检查是否传入了城市
	 * 
	 * @return true为检查通过
	 */
	private boolean check() {
		cityItem = (CityItem) getIntent().getSerializableExtra(ARG_CITY);
		if (cityItem == null) {
			ToastTool.show("error：没有选择城市");
			return false;
		} else
			return true;
	}

	private void resetBackBehavior() {
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the back button finishes only after the user confirms in the
				// dialog.
				new TextDialog.Builder()
						.setMessage("行程还未创建，确定要取消创建吗？")
						.setListener(new SimpleTextDialogListener() {
							@Override
							public void onOkClick() {
								finish();
							}
						}).create().show(getSupportFragmentManager(), "alert");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prior:
			finish();
			break;
		case R.id.btn_complete:
			onCompleteClick();
			break;
		}
	}

	/**
	 * 创建新的计划，完成后回到首页的计划页
	 */
	@SuppressWarnings("deprecation")
	private void onCompleteClick() {
		// With no start date nothing is sent, and an alert asks for a date.
		if (startDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			final String date = sdf.format(startDate);
			// With no end date the plan covers a single day; otherwise the inclusive day count, at
			// most 30, is used.
			int days = endDate == null ? 1 : (int) (getBetweenDays(startDate,
					endDate) + 1);
			planList = new ArrayList<PlanItem>(days);
			// One placeholder item per day, numbered 1 to days, forms the plan detail that is sent
			// after the plan is created.
			for (int i = 1; i <= days; i++)
				planList.add(new PlanItem(1, i, ""));
			// No request is made when no user is logged in.
			if (WSAplication.getInstance().getCurrentUser() != null) {
				// The shared loading dialog stays up across both requests and is dismissed when
				// the detail upload succeeds, when the create result is null, or when either
				// request reports an error.
				WSAplication.mLoad.show(getSupportFragmentManager(), "ldf");
				ComTool.createPlan(WSAplication.getInstance().getCurrentUser()
						.getMemberSession(), planName, cityItem.getId() + "",
						date, REQUEST_TAG, new BaseListener<PlanListItem>() {

							@Override
							public void onSuccess(final PlanListItem result) {
								if (result != null) {
									// The day count comes from the local list, because this result
									// object is what gets stored locally later.
									result.setDays(planList.size());
									try {
										// The detail is linked to the new plan through the id in
										// the create result.
										ComTool.savePlanDtl(WSAplication
												.getInstance().getCurrentUser()
												.getMemberSession(), PlanDtlActivity
												.list2String(planList,
														result.getId()),
												REQUEST_TAG,
												new BaseListener<Void>() {

													@Override
													public void onSuccess(
															Void v) {
														// Only after both requests succeed is the plan saved
														// locally and the invitation, built from the start
														// date, city name and day count, sent to the city's
														// group.
														UserDataManager
																.getInstance()
																.createOrUpdatePlan(
																		result);
														WSAplication.mLoad
																.dismiss();
														
														WSAplication
																.getInstance()
																.sendJoinGroupMsg(
																		"我想在"
																				+ date
																				+ "去"
																				+ cityItem
																						.getName()
																				+ "玩"
																				+ planList
																						.size()
																				+ "天，有想一起去的小伙伴可以联系我哦！[;)]",
																		cityItem.getGroupId());
														// Result code 2 is set before the screen finishes
														// and goes to the home plan tab.
														setResult(2);
														toFgmntPlan();
													}

													@Override
													public void onError(
															WSError e) {
														WSAplication.mLoad
																.dismiss();
														ToastTool
																.show(ParseTool
																		.parseResultCode(e
																				.getState()));
													}
												});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									// A null create result is treated as a failure.
									WSAplication.mLoad.dismiss();
									ToastTool.show("创建失败");
								}
							}

							@Override
							public void onError(WSError e) {
								WSAplication.mLoad.dismiss();
								ToastTool.show(ParseTool.parseResultCode(e
										.getState()));
							}
						});
			}
		} else
			showAlert("请选择你想去的日期");
	}

	private void toFgmntPlan() {
		finish();
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP brings back an existing home screen and removes the screens above it, and
		// currentTab 2 selects the tab it shows.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("currentTab", 2);
		startActivity(intent);
	}
}
