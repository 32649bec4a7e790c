/*
 * Shows users near a given position. It needs a logged-in user and latitude/longitude extras, then
 * requests nearby members from the server, adds each member's distance from that position, sorts
 * them nearest first and lists them. setState switches a shared loading/failure panel around the
 * request, and after a failure a reload button runs startLoad again. Tapping a row opens a chat
 * with that member, and the map icon passes the current list as a JSON string to the map screen.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.devspark.appmsg.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.MemberNearbyAdapter;
import com.ws.smarttravel.entity.LoadState;
import com.ws.smarttravel.entity.NearbyMemberResult;
import com.ws.smarttravel.entity.NearbyMemberResult.Row;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * 附近用户列表界面
 */
public class NearbyMembersActivity extends AppActivity implements View.OnClickListener {
	/**
	 * Intent extra keys for the reference position; if either is missing the screen finishes at
	 * once.
	 */
	public static final String ARG_LATITUDE = "latitude";
	public static final String ARG_LONGITUDE = "longitude";
	private User user;
	private JumpingBeans jumpingBeans; // 跳动文字
	private double latitude;
	private double longitude;
	private MemberNearbyAdapter mAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// check() also fills user, latitude and longitude, so it must run before init() and
		// startLoad() read them.
		if (check()) {
			setContentView(R.layout.activity_nearby_members);
			init();
		} else
			finish();
	}

	private void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText("附近的人");
		findViewById(R.id.iv_map).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_nearby);
		mAdapter = new MemberNearbyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NearbyMembersActivity.this,
						ChatActivity.class);
				// The member id of the tapped row is passed to the chat screen as its userId
				// extra.
				intent.putExtra("userId", mAdapter
						.getItem(position).getId());
				startActivity(intent);
			}

		});
		startLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_map:
			// The map is not opened until the adapter has a data list to serialize.
			if (mAdapter == null || mAdapter.getDataList() == null)
				break;
			Intent intent = new Intent(this, NearbyMemberMapActivity.class);
			intent.putExtra("nearby",
					JSON.toJSONString(mAdapter.getDataList()));
			startActivity(intent);
			break;
		}
	}

	private boolean check() {
		// The assignment inside the condition stores the logged-in user for the later session
		// call; a missing user or a missing coordinate shows a toast and returns false.
		if ((user = WSAplication.getInstance().getCurrentUser()) == null)
			ToastTool.show("没有登录");
		else if (!getIntent().hasExtra(ARG_LATITUDE)
				|| !getIntent().hasExtra(ARG_LONGITUDE))
			ToastTool.show("位置参数不能为空");
		else {
			latitude = getIntent().getDoubleExtra(ARG_LATITUDE, 0);
			longitude = getIntent().getDoubleExtra(ARG_LONGITUDE, 0);
			return true;
		}
		return false;
	}

	private void startLoad() {
		// The loading panel is shown before the request, so the list stays hidden until a result
		// or an error arrives.
		setState(LoadState.LOADING);
		ComTool.getNearbyMembers(user.getMemberSession(), latitude, longitude,
				REQUEST_TAG, new BaseListener<NearbyMemberResult>() {

					@Override
					public void onSuccess(NearbyMemberResult result) {
						setState(LoadState.SUCCESS);
						// A null result, grid or row list still switches to SUCCESS but adds
						// nothing, so the list stays as it was.
						if (result != null && result.getGrid() != null
								&& result.getGrid().getRows() != null)
							if (result.getGrid().getTotal() == 0) { // 附近没有人
								AppMsg appMsg = AppMsg.makeText(
										NearbyMembersActivity.this, "没有搜到附近的人",
										new AppMsg.Style(2000,
												R.color.info));
								appMsg.setParent(R.id.layout_main);
								appMsg.show();
							} else {
								// Rows get their distances and are sorted before they are appended
								// to the adapter.
								mAdapter.addElements(calculateDistance(result
										.getGrid().getRows()));
								mAdapter.notifyDataSetChanged();
							}
					}

					@Override
					public void onError(WSError e) {
						setState(LoadState.FAILED);
						ToastTool.show(ParseTool.parseResultCode(e.getState()));
					}
				});
	}

	/**
	 * 计算列表中每个人与当前位置的距离，并按距离由近到远排序
	 * 
	 * @param list
	 */
	protected List<Row> calculateDistance(List<Row> list) {
		if (list != null) {
			double distance;
			for (Row row : list) {
				// Distance is measured from each member's coordinates to the position received in
				// the intent.
				distance = DistanceUtil.getDistance(
						new LatLng(row.getLatitude(), row.getLongitude()),
						new LatLng(latitude, longitude));
				row.setDistance(distance);
			}
			Collections.sort(list, new Comparator<Row>() {
				@Override
				public int compare(Row lhs, Row rhs) {
					// Distances are truncated to whole numbers before subtracting, so 12.7 and
					// 12.2 compare as equal (12 - 12 = 0) and keep their relative order, while
					// 30.4 against 12.9 gives 30 - 12 = 18 and puts the nearer row first.
					return (int) lhs.getDistance() - (int) rhs.getDistance();
				}
			});
			return list;
		}
		return null;
	}

	private void setState(LoadState state) {
		switch (state) {
		case SUCCESS:
			findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_include).setVisibility(View.GONE);
			if (jumpingBeans != null)
				jumpingBeans.stopJumping();
			break;
		case LOADING:
			findViewById(R.id.layout_main).setVisibility(View.GONE);
			findViewById(R.id.layout_pb).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_ll).setVisibility(View.GONE);
			findViewById(R.id.layout_include).setVisibility(View.VISIBLE);
			// Each LOADING call builds a fresh wave animation over the whole text of tv_loading,
			// looping every 1000 ms; SUCCESS and FAILED stop it.
			jumpingBeans = new JumpingBeans.Builder()
					.makeTextJump(
							((TextView) findViewById(R.id.tv_loading)),
							0,
							((TextView) findViewById(R.id.tv_loading))
									.getText().length()).setIsWave(true)
					.setLoopDuration(1000).build();
			break;
		case FAILED:
			if (jumpingBeans != null)
				jumpingBeans.stopJumping();
			findViewById(R.id.layout_include).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_main).setVisibility(View.GONE);
			findViewById(R.id.layout_pb).setVisibility(View.GONE);
			findViewById(R.id.layout_ll).setVisibility(View.VISIBLE);
			// Reload is offered only in the failed state and reruns the full request, which
			// returns the screen to LOADING.
			findViewById(R.id.btn_reload).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoad();
						}
					});
			break;
		}
	}

	@Override
	protected void onPause() {
		// The text animation is stopped whenever the screen leaves the foreground.
		if (jumpingBeans != null)
			jumpingBeans.stopJumping();
		super.onPause();
	}
}
