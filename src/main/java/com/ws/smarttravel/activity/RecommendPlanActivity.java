/*
 * Shows recommended itineraries for the city passed in the launching Intent and turns a chosen one
 * into the user's own plan. onCreate validates the extra, init wires up the list and the date
 * picker, and loadData fetches the recommendations; if none come back, the user is sent straight
 * to NewPlanActivity. When the next button is pressed with an item selected and a date picked,
 * three requests run in a chain: fetch the recommendation's day list, create the plan, then save
 * that day list under the new plan id. After the chain, the plan is stored locally, a group
 * message is posted and the home screen opens. Result code 2 goes back to the caller whenever a
 * plan was made here or in NewPlanActivity (request code 1).
 */
package com.ws.smarttravel.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.RecommendPlanAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CityItem;
import com.ws.smarttravel.entity.ComResult;
import com.ws.smarttravel.entity.NewPlanResult;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.RecommendPlanItem;
import com.ws.smarttravel.fgmnt.RecommendPlanDialogFgmnt;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * 推荐行程
 */
public class RecommendPlanActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RecommendPlanAdapter.OnImgClickListener{
	/**
	 * Extra key for the CityItem; it is also forwarded to NewPlanActivity so that screen receives
	 * the same city.
	 */
	public static final String ARG_CITY = "cityItem";

	/**
	 * Class name used as the request tag for every ComTool call made from this screen.
	 */
	private static final String REQUEST_TAG = RecommendPlanActivity.class.getName();

	/**
	 * Date row, expanded or collapsed by onImgClick depending on whether a recommendation is
	 * selected.
	 */
	private RelativeLayout rlDate;
	private TextView mDate;
	private ListView mLVPlan;
	private RecommendPlanAdapter mAdapter;
	private CityItem cityItem;

	/**
	 * Null until the picker sets it; fields are not zero-padded, so month index 2 and day 5 give
	 * "year-3-5".
	 */
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is only inflated when the city extra is present; otherwise the activity
		// finishes without a view.
		if (checkIntent()) {
			setContentView(R.layout.activity_recommend_plan);
			init();
		}else {
			finish();
		}
	}

	protected void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText("推荐行程");

		rlDate = (RelativeLayout) findViewById(R.id.rl_date);
		mDate = (TextView) findViewById(R.id.tv_date);
		mDate.setOnClickListener(this);

		mLVPlan = (ListView) findViewById(R.id.lv_plans);
		mAdapter = new RecommendPlanAdapter(this);
		mAdapter.setOnImgClickListener(this);
		mLVPlan.setAdapter(mAdapter);
		mLVPlan.setOnItemClickListener(this);
		// Relies on checkIntent having already set cityItem in onCreate.
		loadData();
	}

	private void loadData(){
		// With no logged-in user nothing is requested, so the list stays empty and no toast
		// appears.
		if(WSAplication.getInstance().getCurrentUser() != null && cityItem != null){
			ComTool.getRecommendPlans(WSAplication.getInstance().getCurrentUser().getMemberSession(), cityItem.getId()+"", REQUEST_TAG,
					new BaseListener<List<RecommendPlanItem>>() {

						@Override
						public void onSuccess(List<RecommendPlanItem> t) {
							mAdapter.addAll(t);
							// Checked after addAll, so any items already in the adapter count
							// toward the size.
							if (mAdapter.size() == 0) {
								ToastTool.show("没有可推荐的行程");
								Intent intent = new Intent(RecommendPlanActivity.this, NewPlanActivity.class);
								intent.putExtra(ARG_CITY, cityItem);
								// Request code 1 lets onActivityResult pass NewPlanActivity's
								// result code 2 back up.
								startActivityForResult(intent, 1);
							}
						}

						@Override
						public void onError(WSError e) {
							ToastTool.show(ParseTool.parseResultCode(e.getState()));
						}
					});
		}
	}

	private boolean checkIntent(){
		// Sets cityItem as a side effect, which init and every request later read.
		cityItem = (CityItem) getIntent().getSerializableExtra(ARG_CITY);
		if (cityItem == null) {
			ToastTool.show("error：参数错误");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// -1 means no recommendation is selected (the same value onImgClick receives); in that
			// case the button acts as "skip" and opens NewPlanActivity.
			if (mAdapter.getSelectedPosition() != -1) {
				if (date == null) {
					ToastTool.show("请选择你想去的时间");
					return;
				}
				// With no logged-in user the click does nothing beyond the date check.
				if(WSAplication.getInstance().getCurrentUser() != null){
					final RecommendPlanItem item = mAdapter.getItem(mAdapter.getSelectedPosition());
					// The loading dialog is dismissed in each onError below and at the end of the
					// final success.
					WSAplication.mLoad.show(getSupportFragmentManager(), "ldf");
					ComTool.getRecommendPlanDtl(WSAplication.getInstance().getCurrentUser().getMemberSession(), item.getId()+"", REQUEST_TAG,
							new BaseListener<List<PlanItem>>() {

								@Override
								public void onSuccess(final List<PlanItem> planList) {
									// The date is checked again inside the callback before the
									// plan is created.
									if (TextUtils.isEmpty(date)) {
										ToastTool.show("请选择你想去的时间");
									}else {
										ComTool.createPlan(WSAplication.getInstance().getCurrentUser().getMemberSession(), item.getName(), cityItem.getId()+"", date, REQUEST_TAG,
												new BaseListener<PlanListItem>() {
													@Override
													public void onSuccess(final PlanListItem result) {
														if (result != null) {
															try {
																// list2String serializes the fetched day list
																// against the id of the plan just created, so the
																// saved details attach to that new plan.
																ComTool.savePlanDtl(WSAplication.getInstance().getCurrentUser().getMemberSession(), PlanDtlActivity.list2String(planList, result.getId()), REQUEST_TAG, new BaseListener<Void>() {
																	@Override
																	public void onSuccess(Void t) {
																		// The day count comes from the last item whose type
																		// is 1; later matches overwrite earlier ones.
																		for (PlanItem day : planList) {
																			if (day.getType() == 1) result.setDays(day.getDay());
																		}
																		UserDataManager.getInstance().createOrUpdatePlan(result);
																		WSAplication.mLoad.dismiss();
																		WSAplication.getInstance().sendJoinGroupMsg("我想在"+date+"去"+cityItem.getName()+"玩，有想一起去的小伙伴可以联系我哦！[;)]", cityItem.getGroupId());
																		// setResult comes before finish so the caller sees
																		// code 2; HomeActivity is then brought to the front
																		// with CLEAR_TOP on tab 2.
																		setResult(2);
																		finish();
																		Intent intent = new Intent(RecommendPlanActivity.this, HomeActivity.class);
																		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																		intent.putExtra("currentTab", 2);
																		startActivity(intent);
																	}

																	@Override
																	public void onError(WSError e) {
																		WSAplication.mLoad.dismiss();
																		ToastTool.show(ParseTool.parseResultCode(e.getState()));
																	}
																});
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													}

													@Override
													public void onError(WSError e) {
														WSAplication.mLoad.dismiss();
														ToastTool.show(ParseTool.parseResultCode(e.getState()));
													}
												});
									}

								}

								@Override
								public void onError(WSError e) {
									WSAplication.mLoad.dismiss();
									ToastTool.show("获取推荐行程详情失败，创建行程失败，" + ParseTool.parseResultCode(e.getState()));
								}
							});
				}

			}else {
				Intent intent = new Intent(this, NewPlanActivity.class);
				intent.putExtra(ARG_CITY, cityItem);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.tv_date:
			final Calendar calendar = Calendar.getInstance();
			// The picker opens on today's date.
			DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1: picking index 0 and day 7 gives
					// "year-1-7".
					date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					mDate.setText(year+"年"+(monthOfYear + 1)+"月"+ dayOfMonth+"日");
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;

		case R.id.btn_prior:
			finish();
			break;

		default:
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // A row tap only shows details in a dialog, keyed by "modelId" = the recommendation id;
	    // selection happens through the image callback instead.
	    RecommendPlanItem item = mAdapter.getItem(position);
	    RecommendPlanDialogFgmnt fgmnt = new RecommendPlanDialogFgmnt();
	    Bundle args = new Bundle();
	    args.putInt("modelId", item.getId());
	    fgmnt.setArguments(args);
	    fgmnt.show(getSupportFragmentManager(), "rpdf");
    }

    /**
     * Blocking version of the next-button chain. params[0] goes to every call, params[0..2] go to
     * newPlan and params[3] goes to getRecommendPlanDtl; doInBackground returns null if plan
     * creation or detail fetch fails.
     */
    private class CreatePlanTask extends AsyncTask<String, Void, ComResult<Void>>{

        private PlanListItem planListItem;

        @Override
        protected void onPreExecute() {
            // A task cancelled here skips onPostExecute, so offline there is no dialog and no
            // toast.
            if(!ComTool.isNetworkAvailable()){
                cancel(true);
            }else {
                WSAplication.mLoad.show(getSupportFragmentManager(), "ldf");
            }
        }

        @Override
        protected ComResult<Void> doInBackground(String... params) {
            NewPlanResult result = ComTool.newPlan(params[0], params[1], params[2]);
            // A state or result of 0 is treated as success by every check in this file.
            if (result.getResult() == 0) {
                planListItem = result.getMemberJourney();
                ComResult<PlanItem> planDtls = ComTool.getRecommendPlanDtl(params[0], params[3]);
                if (planDtls.getState() == 0) {
                    try {
                    	return ComTool.savePlanDtl(params[0], PlanDtlActivity.list2String(planDtls.getList(), planListItem.getId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ComResult<Void> result) {
            // Dismissed first so the dialog closes on every outcome, including null.
            WSAplication.mLoad.dismiss();
            if (result == null) {
                ToastTool.show("行程创建失败！");
            }else if (result.getState() == 0) {
                // Opens the new plan's detail screen, then reports 2 to the caller and closes.
                Intent intent = new Intent(RecommendPlanActivity.this, PlanDtlActivity.class);
                intent.putExtra("planListItem", planListItem);
				startActivity(intent);
				setResult(2);
				finish();
            }else {
                ToastTool.show(ParseTool.parseResultCode(result.getState()));
            }
        }
    }

    /**
     * Passes params[0] and params[1] to the blocking getRecommendPlans and appends the result list
     * to the adapter on success.
     */
    private class LoadTask extends AsyncTask<String, Void, ComResult<RecommendPlanItem>>{

        @Override
        protected void onPreExecute() {
            if(!ComTool.isNetworkAvailable()){
                cancel(true);
            }else {
                WSAplication.mLoad.show(getSupportFragmentManager(), "ldf");
            }
        }

        @Override
        protected ComResult<RecommendPlanItem> doInBackground(String... params) {
            return ComTool.getRecommendPlans(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ComResult<RecommendPlanItem> result) {
            WSAplication.mLoad.dismiss();
            if (result.getState() == 0) {
                mAdapter.addAll(result.getList());
            }else {
                ToastTool.show(ParseTool.parseResultCode(result.getState()));
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ssss", "ChooseDest onActivityResult:"+requestCode+":"+resultCode);
		// Only a plan created downstream (code 2 on request 1) closes this screen, passing 2
		// further up the chain.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2);
			finish();
		}
	}

	@Override
	public void onImgClick(int selectedPosition) {
		// Called by the adapter when an image toggles selection: -1 sets the button to "skip" and
		// collapses the date row, and any other position sets it to "create" and expands the row.
		// The visibility checks keep the 400 ms animation from re-running.
		if (selectedPosition == -1) {
			((Button)findViewById(R.id.btn_next)).setText("跳过");
			if (rlDate.getVisibility() == View.VISIBLE) {
				OperTool.collapse(rlDate, 400);
			}
		}else {
			((Button)findViewById(R.id.btn_next)).setText("创建");
			if (rlDate.getVisibility() == View.GONE) {
				OperTool.expand(rlDate, 400);
			}
		}
	}
}
