/*
 * Signs a member in with a name and password or through a Sina Weibo, QQ or WeChat account, then
 * logs the same member into the chat server before opening the next screen. Password login passes
 * the server answer straight to huanxinLogin. Third-party login first authorizes through ShareSDK,
 * whose callbacks post messages to mHandler. mHandler calls authorize again, and the now-valid
 * platform's profile goes to joinLogin on a worker thread. Both successful paths end in
 * huanxinLogin, and lockOperate blocks further clicks until a path finishes or fails.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.wiseljz.xiangqu.activity.WantToActivity;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.LoginResult;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.SharedPreferenceManager;
import com.ws.smarttravel.tools.ToastTool;

import java.util.HashMap;

public class LoginActivity extends AppActivity implements View.OnClickListener{

	private Button mRegist;
	private Button mLogin;
	/** The chat account's password: the member's own session from the login answer. */
	private String password;
	
	private EditText mUserName;
	private EditText mPassword;
	private ImageView mClear1;
	private ImageView mClear2;
	/**
	 * Message codes for mHandler: 1 to 3 come from the authorization listener, 5 and 6 from the
	 * joinLogin callback.
	 */
	private static final int MSG_AUTH_CANCELED = 1;
	private static final int MSG_AUTH_ERROR= 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	private static final int MSG_JOIN_LOGIN_SUCCESS = 5;
	private static final int MSG_JOIN_LOGIN_ERROR = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_login);
		init();
	}
	

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}


	protected void init() {
		mRegist = (Button) findViewById(R.id.btn_regist);
		mLogin = (Button) findViewById(R.id.btn_login);
		mUserName = (EditText) findViewById(R.id.et_user_name);
		mPassword = (EditText) findViewById(R.id.et_pwd);
		mClear1 = (ImageView)findViewById(R.id.iv_clear1);
		mClear2 = (ImageView)findViewById(R.id.iv_clear2);
		mRegist.setOnClickListener(this);
		mClear1.setOnClickListener(this);
		mClear2.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		findViewById(R.id.tv_recover_pwd).setOnClickListener(this);
		// Both fields share one watcher, which re-checks both lengths on every change.
		mUserName.addTextChangedListener(mWatcher);
		mPassword.addTextChangedListener(mWatcher);
	}

	@Override
	public void onClick(View v) {
		// While a login is in flight every click is ignored, clear and register included.
		if (lockOperate) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_clear1:
			mUserName.setText("");
			break;
		case R.id.iv_clear2:
			mPassword.setText("");
			break;
		case R.id.tv_recover_pwd:
			startActivity(new Intent(this, RecoverPwdActivity.class));
			break;
		case R.id.btn_regist:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.btn_login:
			// Set before the request so a second tap cannot start a parallel login; it is cleared
			// only in an error branch or once the chat login ends.
			lockOperate = true;
			
			WSAplication.mLoad.show(getSupportFragmentManager(), "load");
			ComTool.login(mUserName.getText().toString(), mPassword.getText().toString(), REQUEST_TAG, new BaseListener<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					// The lock and the loading dialog stay in place until the chat login below
					// ends.
					huanxinLogin(result);
				}
				@Override
				public void onError(WSError e) {
					WSAplication.mLoad.dismiss();
					ToastTool.show(ParseTool.parseResultCode(e.getState()));
					lockOperate = false;
				}
			});
			break;
		case R.id.rl_sina:
			lockOperate = true;
			authorize(new SinaWeibo(this));
			break;
		case R.id.rl_qq:
			lockOperate = true;
			authorize(new QQ(this));
			break;
		case R.id.rl_wechat:
			lockOperate = true;
			authorize(new Wechat(this));
			break;

		default:
			break;
		}
	}
	
	/**
	 * For a platform not yet authorized this runs twice. The first call starts authorization. When
	 * mHandler gets MSG_AUTH_COMPLETE it calls here again with a valid platform that has a user
	 * id.
	 */
	private void authorize(final Platform plat) {
		if (plat == null) {
			return;
		}
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			Log.d(TAG, "id:" + userId);
			// With no stored user id, control falls through to a fresh authorization below.
			if (!TextUtils.isEmpty(userId)) {
				WSAplication.mLoad.show(getSupportFragmentManager(), "load");
				final String id = userId;
				// The profile reads and the joinLogin call run off the UI thread, and their
				// results come back through mHandler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String nickName = plat.getDb().getUserName();
						String imgPath = plat.getDb().getUserIcon();
						String sex = null;
						String loginType =  null;
						// Gender "m" maps to "1" and "f" to "0"; any other value leaves sex null.
						if ("m".equals(plat.getDb().getUserGender())) {
							sex = "1";
						} else if ("f".equals(plat.getDb().getUserGender())) {
							sex = "0";
						}
						
						// Platform names map to login types: QQ is 1, Sina Weibo 2, WeChat 3, and
						// any other platform leaves loginType null.
						if ((QQ.NAME).equals(plat.getDb().getPlatformNname())) {//QQ
							loginType = "1";
						} else if ((SinaWeibo.NAME).equals(plat.getDb().getPlatformNname())) {
							loginType = "2";
						} else if ((Wechat.NAME).equals(plat.getDb().getPlatformNname())) {
							loginType = "3";
						}
			
						ComTool.joinLogin(id, loginType, nickName, sex, imgPath, REQUEST_TAG, new BaseListener<LoginResult>() {
							
							@Override
							public void onSuccess(LoginResult result) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_JOIN_LOGIN_SUCCESS, result));
							}
							
							@Override
							public void onError(WSError e) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_JOIN_LOGIN_ERROR, e));
							}
						});
						// The stored platform account is dropped once the joinLogin call has been
						// issued.
						plat.removeAccount();
					}
				}).start();
				// Returning here keeps the authorization below from starting.
				return;
			}
		}
		// Authorization results reach listener, which only posts them to mHandler.
		plat.setPlatformActionListener(listener);
		plat.SSOSetting(false);
		// While this is set, finish() does nothing; mHandler clears it when an authorization
		// result arrives.
		isAuthorizing = true;
		plat.showUser(null);
	}
	
	/**
	 * Logs into the chat server with the member id as user name and the member session as
	 * password. Each onError starts another attempt, until retryCount reaches 3. At that point it
	 * gives up, resets the count, dismisses the dialog, clears the current user and unlocks.
	 */
	private void huanxinLogin(final LoginResult result) {
		if (retryCount < 3) {
			password = result.getMemberInfo().getMemberSession();
			EMChatManager.getInstance().login(result.getMemberInfo().getId() + "",
					password, new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							// The counter is static and shared, so it is reset here and the next
							// login gets its full retries.
							retryCount = 0;
							try {
								WSAplication.getInstance().setUser(result.getMemberInfo());
								Log.d(TAG, System.currentTimeMillis() + "");
								// Initialized with this member's id before the sync calls below
								// use getInstance().
								UserDataManager.init(result.getMemberInfo().getId());
								UserDataManager.getInstance().syncPlansWithRemoteData(result.getMemberJourneyList());
								UserDataManager.getInstance().syncMarkedMembersWithRemoteData(result.getMarkMembers());
								UserDataManager.getInstance().syncPraisedGoodsWithRemoteData(result.getPraisedGoods());
								UserDataManager.getInstance().syncPraisedNoteWithRemoteData(result.getPraisedNote());
								Log.d(TAG, System.currentTimeMillis() + "");
								
								WSAplication.mLoad.dismiss();
								// On this member's first login with these preferences, wants saved
								// before login move into the member's data. The saved list is then
								// cleared and the member is marked, so later logins go to
								// HomeActivity.
								if (!SharedPreferenceManager.getInstance().isInvestigated(result.getMemberInfo().getId())) {
									for (RecommendGoodsResult.Row item : SharedPreferenceManager.getInstance().getWantTo()) {
										UserDataManager.getInstance().addWantto(item);
									}
									SharedPreferenceManager.getInstance().clearWantTo();
									SharedPreferenceManager.getInstance().setInvestigateState(result.getMemberInfo().getId(), true);
									startActivity(new Intent(LoginActivity.this, WantToActivity.class));
								} else {
									startActivity(new Intent(LoginActivity.this, HomeActivity.class));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Goes through the overridden finish, which does nothing while
							// isAuthorizing is set.
							LoginActivity.this.finish();
							lockOperate = false;
						}
						@Override
						public void onProgress(int progress, String status) {}
						
						@Override
						public void onError(int code, String message) {
							Log.d(TAG, code + ":" + message);
							huanxinLogin(result);
							retryCount++;
						}
					});
		} else {
			retryCount = 0;
			WSAplication.mLoad.dismiss();
			// Reached on the chat callback thread, so the toast is shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LoginActivity.this, "登录聊天服务器失败", Toast.LENGTH_SHORT).show();
				}
			});
			// Clears the member so a failed chat login leaves no current user.
			WSAplication.getInstance().setUser(null);
			lockOperate = false;
		}
	}
	
	/**
	 * Static, so the count is shared by every instance of this activity.
	 */
	private static int retryCount = 0;
	/**
	 * Built with the activity on its thread, so chat, ShareSDK and worker-thread results are
	 * handled there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_CANCELED:
				ToastTool.show("取消授权");
				isAuthorizing = false;
				lockOperate = false;
				break;
			case MSG_AUTH_ERROR:
				ToastTool.show("授权失败,请重试");
				isAuthorizing = false;
				lockOperate = false;
				break;
			// Re-enters authorize with the platform; lockOperate stays set because the join login
			// goes on from there.
			case MSG_AUTH_COMPLETE:
				authorize((Platform) msg.obj);
				isAuthorizing = false;
				break;
			case MSG_JOIN_LOGIN_SUCCESS:
				huanxinLogin((LoginResult) msg.obj);
				break;
			case MSG_JOIN_LOGIN_ERROR:
				WSAplication.mLoad.dismiss();
				ToastTool.show(ParseTool.parseResultCode(((WSError)msg.obj).getState()));
				lockOperate = false;
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Each ShareSDK callback only logs and posts a message, leaving UI work to mHandler.
	 */
	private PlatformActionListener listener = new PlatformActionListener() {
		// 取消回调
		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.d(TAG, "onCancel");
			mHandler.sendEmptyMessage(MSG_AUTH_CANCELED);
		}

		// 完成回调
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			Log.d(TAG, "onComplete:" + JSON.toJSONString(res));
			Message message = mHandler.obtainMessage(MSG_AUTH_COMPLETE, plat);
			mHandler.sendMessage(message);
		}

		// 错误回调
		@Override
		public void onError(Platform plat, int action, Throwable e) {
			mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
			Log.d(TAG, "auth error! 登录失败,请重试" + JSON.toJSONString(e) +action + JSON.toJSONString(plat));
		}
	};

	private boolean lockOperate;
	private boolean isAuthorizing;
	
	/**
	 * Ignored while isAuthorizing is set, which also covers the finish call made after a chat
	 * login.
	 */
	@Override
	public void finish() {
		if (!isAuthorizing) {
			super.finish();
		}
	}
	
	/**
	 * Login is enabled only when both fields have text, and each clear icon shows only while its
	 * own field has text.
	 */
	private TextWatcher mWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mUserName.getText().length() > 0 && mPassword.getText().length() > 0) {
				mLogin.setEnabled(true);
			} else {
				mLogin.setEnabled(false);
			}
			if (mUserName.getText().length() > 0) {
				mClear1.setVisibility(View.VISIBLE);
			} else {
				mClear1.setVisibility(View.GONE);
			}
			if (mPassword.getText().length() > 0) {
				mClear2.setVisibility(View.VISIBLE);
			} else {
				mClear2.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
