package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.wiseljz.xiangqu.activity.InvestigateActivity;
import com.ws.smarttravel.widget.WSViewFlipper;

/**
 * Guide pages shown on the first start; a tap turns the page, and the last page leads on to home
 * for a stored user or to the investigate screen for a guest.
 */
public class GuideActivity extends AppActivity implements View.OnClickListener {
	private WSViewFlipper mFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mFlipper = (WSViewFlipper) findViewById(R.id.vf_guide);
		mFlipper.setOnClickListener(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vf_guide && mFlipper.getDisplayedChild() < mFlipper.getChildCount() - 1) {
			mFlipper.showNext();
			return;
		}
		startActivity(new Intent(this, WSAplication.getInstance().getCurrentUser() != null ? HomeActivity.class
				: InvestigateActivity.class));
		finish();
	}
}
