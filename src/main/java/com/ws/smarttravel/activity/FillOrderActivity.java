/*
 * Order form with a fixed price line, a date picker and a count stepper. Tapping the date row
 * opens ChooseDateActivity with any date already chosen, and the date it returns under result code
 * 1 is formatted into the date field. The count stays between 0 and 100, with the buttons enabled
 * or disabled at each end.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FillOrderActivity extends AppActivity implements
		View.OnClickListener {
	private TextView mTVDate;
	private Date mDate;
	private TextView mTVCount;
	private ImageButton mIBAdd;
	private ImageButton mIBReduce;
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_order);
		init();
	}

	protected void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText("填写订单");
		SpannableString price = new SpannableString("现价￥98元/份");
		// Colours from the third character to the end, leaving the first two in the default
		// colour.
		price.setSpan(new ForegroundColorSpan(Color.parseColor("#f69921")), 2,
				price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.tv_price)).setText(price);
		mTVDate = (TextView)findViewById(R.id.tv_date);
		mTVCount = (TextView)findViewById(R.id.tv_count);
		mIBAdd = (ImageButton)findViewById(R.id.ib_add);
		mIBReduce = (ImageButton)findViewById(R.id.ib_reduce);
		// The count starts at 0, so reducing is disabled until the first add.
		mIBReduce.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_choose_date:
			Intent intent = new Intent(this, ChooseDateActivity.class);
			if(mDate != null){
				intent.putExtra("date", mDate);
			}
			startActivityForResult(intent,1);
			break;
		case R.id.ib_add:
			addClick();
			break;
		case R.id.ib_reduce:
			reduceClick();
			break;
		}
	}

	private void reduceClick() {
		mTVCount.setText(""+(--mCount));
		mIBAdd.setEnabled(true);
		// Reaching 0 disables reduce; for example, 1 becomes 0 and the button turns off, so the
		// count cannot go negative.
		if(mCount <= 0){
			mIBReduce.setEnabled(false);
		}
	}

	private void addClick() {
		mTVCount.setText(""+(++mCount));
		mIBReduce.setEnabled(true);
		// Reaching 100 disables add; for example, 99 becomes 100, and only a reduce click
		// re-enables it.
		if(mCount >= 100){
			mIBAdd.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1, which ChooseDateActivity sets on a tap, carries a date; leaving that
		// screen by back gives a different code and is ignored.
		switch(resultCode){
		case 1:
			setDate((Date)data.getSerializableExtra("selecteddate"));
			break;
		}
	}

	private void setDate(Date date) {
		mDate = date;
		// E adds the weekday name after the date, in the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 E",Locale.getDefault());
		mTVDate.setText(sdf.format(mDate));
	}

}
