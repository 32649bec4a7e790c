/*
 * Shows a swipeable calendar limited to today through 180 days ahead. A date passed in as the
 * "date" extra is highlighted, and the tapped date is returned to the caller under "selecteddate"
 * with result code 1 before the screen closes.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.wiseljz.xiangqu.activity.AppActivity;

import java.util.Calendar;
import java.util.Date;

public class ChooseDateActivity extends AppActivity {
	
	private CaldroidFragment caldroidFragment;
	private Date selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);
		init();
	}

	protected void init() {
		((TextView)findViewById(R.id.tv_top_title)).setText("选择日期");
		
		caldroidFragment = new CaldroidFragment();
		
		final Calendar cal = Calendar.getInstance();
		Bundle args = new Bundle();
		// Calendar.MONTH counts from 0, so 1 is added; for March, get returns 2 and the fragment
		// receives 3.
		args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
		args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
		args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
		args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);

		caldroidFragment.setArguments(args);
		
		caldroidFragment.setMinDate(cal.getTime());

		// setMinDate must read the calendar before this add moves that same Calendar 180 days
		// forward for the maximum.
		cal.add(Calendar.DATE, 180);
		caldroidFragment.setMaxDate(cal.getTime());
		
		// A date passed in by the caller becomes the current selection so the listener can clear
		// its highlight later.
		if(getIntent().getSerializableExtra("date") != null){
			selectedDate = (Date) getIntent().getSerializableExtra("date");
			caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.app_theme_color), selectedDate);
		}
		
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.fl_calendar, caldroidFragment);
		t.commit();

		// Setup listener
		caldroidFragment.setCaldroidListener(listener);
		
	}

	/**
	 * Clears the old highlight to white before marking the new date, though the screen closes
	 * right after, returning the date with result code 1.
	 */
	private final CaldroidListener listener = new CaldroidListener() {

		@Override
		public void onSelectDate(Date date, View view) {
			if(selectedDate != null){
				caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(android.R.color.white), selectedDate);
			}
			selectedDate = date;
			caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.app_theme_color), date);
			caldroidFragment.refreshView();
			
			Intent intent = new Intent();
			intent.putExtra("selecteddate", selectedDate);
			setResult(1, intent);
			finish();
		}
	};
	
}
