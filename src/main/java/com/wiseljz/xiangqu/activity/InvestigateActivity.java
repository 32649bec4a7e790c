/*
 * Loads the cached recommendation JSON into a card layout and reacts to swipes. Every swipe, left
 * or right, ends with finishIfDone. When the layout has no children left, finishIfDone calls
 * onClick(null), which opens home and finishes. A right swipe first stores the card's row through
 * addWantTo. The skip button shares the same onClick.
 */
package com.wiseljz.xiangqu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.tools.SharedPreferenceManager;
import com.ws.smarttravel.widget.ScrollChoseLayout;
import com.ws.smarttravel.widget.WSScrollChoseLayout;

/**
 * A guest swipes through the cached recommended places: right keeps one as a place to go, left
 * passes it. After the last card, or on skip, home opens.
 */
public class InvestigateActivity extends AppActivity implements View.OnClickListener {
	private WSScrollChoseLayout mCards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investigate);
		findViewById(R.id.btn_skip).setOnClickListener(this);
		mCards = (WSScrollChoseLayout) findViewById(R.id.scl_cards);
		mCards.setListener(new ScrollChoseLayout.onScrollOverListener<RecommendGoodsResult.Row>() {
			@Override
			public void onScroll2Left(View v, RecommendGoodsResult.Row row) {
				finishIfDone();
			}

			@Override
			public void onScroll2Right(View v, RecommendGoodsResult.Row row) {
				SharedPreferenceManager.getInstance().addWantTo(row);
				finishIfDone();
			}
		});
		String cache = SharedPreferenceManager.getInstance().getInvestigateCache();
		// When nothing is cached, data stays null and no cards are set.
		RecommendGoodsResult data = cache == null ? null : JSON.parseObject(cache, RecommendGoodsResult.class);
		if (data != null)
			mCards.setData(data.getGrid().getRows());
		// This check also runs once after loading, so a layout left with no children (for example,
		// with no cache) goes straight home.
		finishIfDone();
	}

	private void finishIfDone() {
		// Completion is judged by the layout's child count, not by the data list.
		if (mCards.getChildCount() == 0)
			onClick(null);
	}

	@Override
	public void onClick(View v) {
		// finishIfDone calls this with a null view, so it must not read v.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
