/*
 * Plays a splash image animation while it turns on feedback and push services, caches the
 * recommended goods list once, and asks the server for the update policy. The animation's end
 * decides where the app goes next. A policy of 2 opens a forced update dialog, and that dialog
 * closes this screen. Any other policy sends the first launch to the guide screen. Later launches
 * go to home if a current user exists, or to the investigate screen if not.
 */
package com.ws.smarttravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.wiseljz.xiangqu.activity.InvestigateActivity;
import com.ws.smarttravel.base.SimpleAnimationListener;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.SharedPreferenceManager;
import com.ws.smarttravel.tools.ToastTool;

public class SplashActivity extends Activity {
	/**
	 * Written only by the version check callback. It stays 0 until the reply arrives, so the
	 * animation end acts on whatever value has arrived by then.
	 */
	private int updatePolicy;
	private Animation.AnimationListener animListener = new SimpleAnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			Log.d("sss", "sssss" + updatePolicy);
			// In the forced update branch the activity is not finished here. The dialog listener
			// finishes it after a button is pressed.
			if (updatePolicy == 2) {
				forceUpdate();
			} else {
				if (!SharedPreferenceManager.getInstance().isGuided()) {
					Intent guideIntent = new Intent(SplashActivity.this,
							GuideActivity.class);
					startActivity(guideIntent);
					// The guided flag is set after the guide starts, so every later launch skips
					// the guide.
					SharedPreferenceManager.getInstance().setGuided();
				} else {
					if (WSAplication.getInstance().getCurrentUser() != null) {
						startActivity(new Intent(SplashActivity.this,
								HomeActivity.class));
					} else {
						startActivity(new Intent(SplashActivity.this,
								InvestigateActivity.class));
					}
				}

				// Finishing takes the splash off the back stack, so pressing back on the next
				// screen does not return here.
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// umeng反馈
		FeedbackAgent agent = new FeedbackAgent(SplashActivity.this);
		agent.openFeedbackPush();
		// umeng推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		mPushAgent.enable();

		ImageView imgView = (ImageView) findViewById(R.id.iv_1);

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.splash_scale_alpha);
		// The listener is attached before the animation starts, so onAnimationEnd is sure to reach
		// it.
		anim.setAnimationListener(animListener);
		imgView.startAnimation(anim);

		MobclickAgent.openActivityDurationTrack(false);

		// The shared preference flag limits the recommended goods fetch to launches where nothing
		// is cached yet.
		if (!SharedPreferenceManager.getInstance().isInvestigateCached()) {
			cacheInvestigateData();
		}

		// 检查版本号
		ComTool.checkVersion("8", OperTool.getVersion(SplashActivity.this)+"", "ss", new BaseListener<ModelResult>() {

			@Override
			public void onSuccess(ModelResult data) {
				updatePolicy = data.getResult();
			}

			@Override
			public void onError(WSError e) {

			}
		});

	}

	// 缓存首次筛选的图片列表
	private void cacheInvestigateData() {
		ComTool.getRecommendGoods("no_cancel", new BaseListener<RecommendGoodsResult>() {

			@Override
			public void onSuccess(RecommendGoodsResult data) {

				// Only a response that has both a grid and its rows list is saved, as a JSON
				// string. Anything else leaves the cache empty, so the next launch fetches again.
				if (data != null && data.getGrid() != null
						&& data.getGrid().getRows() != null) {
					SharedPreferenceManager.getInstance()
							.saveInvestigateCache(JSON.toJSONString(data));
				}
			}

			@Override
			public void onError(WSError e) {

			}
		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void forceUpdate() {
		// 设置监听器
		UmengUpdateAgent
				.setDialogListener(new UmengDialogButtonListener() {

					@Override
					public void onClick(int status) {
						// 无论选择如何，app都会退出
						switch (status) {
						case 6:
						case 7:
							ToastTool.show(SplashActivity.this, "请先更新!");
							break;
						default:
							break;
						}

						// Every status finishes the screen. Statuses 6 and 7 only add a toast
						// first.
						finish();
					}
				});
		// The listener is registered before forceUpdate, so the dialog's buttons reach it.
		UmengUpdateAgent.forceUpdate(SplashActivity.this);
	}

}
