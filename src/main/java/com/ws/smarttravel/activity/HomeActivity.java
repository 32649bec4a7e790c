/*
 * The main screen. It holds the drawer fragment, an optional feedback fragment, and four tab
 * fragments that are created lazily and shown one at a time in fl_content. It starts a location
 * client whose fixes update the public latitude and longitude, and it starts MyService. Each
 * launch or new intent switches to the "currentTab" extra. A "conflict" extra logs out and offers
 * the login screen. The static instance lets other screens check whether home is alive.
 */
package com.ws.smarttravel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.fgmnt.FgmntDrawer;
import com.ws.smarttravel.fgmnt.FgmntFeedback;
import com.ws.smarttravel.fgmnt.FgmntMine;
import com.ws.smarttravel.fgmnt.FgmntPlan;
import com.ws.smarttravel.fgmnt.FgmntTravelNote;
import com.ws.smarttravel.fgmnt.FgmntViewMain;
import com.ws.smarttravel.service.MyService;
import com.ws.smarttravel.tools.SharedPreferenceManager;

/**
 * Main screen: the drawer, the four tabs (scenes, notes, plans, mine) and the feedback button.
 */
public class HomeActivity extends AppActivity implements View.OnClickListener {
	public static HomeActivity instance;
	/** The device's last fix; 0,0 until one has arrived. */
	public double latitude, longitude;
	public SlidingPaneLayout mDrawerPane;

	/**
	 * Index i of TAB_IDS matches tabs[i]: 0 scene, 1 note, 2 plan, 3 mine. showTab, onClick and
	 * updateUnreadLabel all rely on this order.
	 */
	private static final int[] TAB_IDS = { R.id.rb_scene, R.id.rb_note, R.id.rb_plan, R.id.rb_mine };
	private final Fragment[] tabs = new Fragment[4];
	private FgmntDrawer mDrawer;
	private FgmntFeedback mFeedback;
	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_home);
		mDrawerPane = (SlidingPaneLayout) findViewById(R.id.spl_drawer);
		mDrawer = new FgmntDrawer();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction().add(R.id.fl_drawer, mDrawer);
		// The feedback fragment is added only while isBackFeeded is false. Otherwise mFeedback
		// stays null, which removeFeedbackFragment checks.
		if (!SharedPreferenceManager.getInstance().isBackFeeded()) {
			mFeedback = new FgmntFeedback();
			ft.add(R.id.fl_feedback, mFeedback);
		}
		ft.commit();
		for (int id : TAB_IDS)
			findViewById(id).setOnClickListener(this);
		mLocClient = new LocationClient(this);
		// Each fix overwrites the public coordinates. POI callbacks are ignored.
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
		// The client is stopped in onDestroy, the counterpart to this start.
		mLocClient.start();
		startService(new Intent(this, MyService.class));
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent, not the launch one.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	private void handleIntent(Intent intent) {
		// A missing extra shows tab 0. The value is used as an array index, so it must be 0 to 3.
		showTab(intent.getIntExtra("currentTab", 0));
		if (intent.getBooleanExtra("conflict", false)) {
			// Logout happens before the dialog. Pressing OK opens LoginActivity without finishing
			// home.
			WSAplication.getInstance().logout();
			new AlertDialog.Builder(this).setMessage(R.string.connect_conflict)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(HomeActivity.this, LoginActivity.class));
						}
					}).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The tab index is found by matching the clicked view's id against TAB_IDS.
		for (int i = 0; i < TAB_IDS.length; i++)
			if (v.getId() == TAB_IDS[i])
				showTab(i);
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A tab fragment is created and added only on its first show. Later it is only shown or
		// hidden, which keeps its state.
		if (tabs[index] == null) {
			tabs[index] = index == 0 ? new FgmntViewMain() : index == 1 ? new FgmntTravelNote()
					: index == 2 ? new FgmntPlan() : new FgmntMine();
			ft.add(R.id.fl_content, tabs[index]);
		}
		// One transaction shows the chosen tab, hides every other created tab, and marks only its
		// button as selected. For example, showTab(2) from tab 0 adds tabs[2], shows it and hides
		// tabs[0].
		for (int i = 0; i < tabs.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
			if (tabs[i] != null) {
				if (i == index)
					ft.show(tabs[i]);
				else
					ft.hide(tabs[i]);
			}
		}
		ft.commit();
	}

	/** Shows the unread message count on the drawer's and the mine tab's badge. */
	public void updateUnreadLabel() {
		// A fragment is refreshed only once its view exists. tabs[3] may not have been created
		// yet.
		if (mDrawer.getView() != null)
			mDrawer.refresh();
		if (tabs[3] != null && tabs[3].getView() != null)
			((FgmntMine) tabs[3]).refresh();
	}

	public void removeFeedbackFragment() {
		// A second call finds mFeedback null and does nothing.
		if (mFeedback != null) {
			getSupportFragmentManager().beginTransaction().remove(mFeedback).commit();
			mFeedback = null;
		}
	}
}
