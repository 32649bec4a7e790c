/*
 * Registration screen that collects a phone number, a verification code and a password. Typing
 * exactly 11 characters into the phone field enables the get-code button, which runs GetCodeTask.
 * When the server reports success, that task reveals the registration section and starts
 * ReRecoverCodeTask, a 60-second countdown that locks the phone field and code button. The
 * register button is enabled only while both the code and password fields are non-empty. Clicking
 * it calls ComTool.regist, and the screen closes on success. Both requests share the mLoad dialog.
 */
package com.ws.smarttravel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.base.SimpleTextWatcher;
import com.ws.smarttravel.entity.RegistGetCodeResult;
import com.ws.smarttravel.entity.RegistResult;
import com.ws.smarttravel.fgmnt.LoadingDialogFgmnt;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class RegistActivity extends AppActivity implements View.OnClickListener {

	private EditText mPhone, mCodeET, mPwdET;
	private Button mRegistBtn, mCode;
	private LoadingDialogFgmnt mLoad;
	/**
	 * The code and password fields share this one watcher, so it rereads both fields instead of
	 * using s, and an edit in either field re-evaluates both.
	 */
	private TextWatcher mWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (mCodeET.getText().length() > 0 && mPwdET.getText().length() > 0) {
				mRegistBtn.setEnabled(true);
			} else {
				mRegistBtn.setEnabled(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		init();
	}

	protected void init() {
		mLoad = new LoadingDialogFgmnt();
		// The user cannot dismiss the dialog mid-request, so every request path must call dismiss
		// itself.
		mLoad.setCancelable(false);
		mPhone = (EditText) findViewById(R.id.et_phone);
		mCode = (Button) findViewById(R.id.btn_get_auth_code);
		mCodeET = (EditText) findViewById(R.id.et_code);
		mPwdET = (EditText) findViewById(R.id.et_pwd);
		mRegistBtn = (Button) findViewById(R.id.btn_regist);
		mPhone.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Only a length of exactly 11 enables the code button; 10 or 12 characters disable
				// it.
				if (mPhone.getText().length() == 11) {
					mCode.setEnabled(true);
				} else {
					mCode.setEnabled(false);
				}

			}
		});
		mCodeET.addTextChangedListener(mWatcher);
		mPwdET.addTextChangedListener(mWatcher);
		mCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_regist:// 注册
			mLoad.show(getSupportFragmentManager(), "ldf");
			ComTool.regist(mPhone.getText().toString(), mPwdET.getText().toString(), mCodeET
					.getText().toString(), REQUEST_TAG, new BaseListener<RegistResult>() {

				@Override
				public void onSuccess(RegistResult result) {
					mLoad.dismiss();
					ToastTool.show("注册成功,你可以去登陆啦！");
					// The screen closes only on success; on error it stays open with the fields
					// intact so the user can retry.
					finish();
				}

				@Override
				public void onError(WSError e) {
					mLoad.dismiss();
					ToastTool.show(ParseTool.parseResultCode(e.getState()));
				}

			});
			break;

		case R.id.btn_get_auth_code:// 获取验证码
			GetCodeTask gCTask = new GetCodeTask();
			// Runs on the thread pool so the request is not queued behind other AsyncTasks on the
			// default serial executor.
			gCTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhone.getText().toString());
			break;
		default:
			break;
		}
	}

	private class GetCodeTask extends AsyncTask<String, Void, RegistGetCodeResult> {

		@Override
		protected void onPreExecute() {
			if (!ComTool.isNetworkAvailable()) {
				// Cancelling here means the loading dialog is never shown and onPostExecute, which
				// would dismiss it, is not called.
				cancel(true);
			} else {
				mLoad.show(getSupportFragmentManager(), "ldf");
			}
		}

		@Override
		protected RegistGetCodeResult doInBackground(String... params) {
			return ComTool.getCode(params[0]);
		}

		@Override
		protected void onPostExecute(RegistGetCodeResult result) {
			mLoad.dismiss();
			// A state of 0 means the code was sent; any other state is turned into a message by
			// ParseTool.
			if (result.getState() == 0) {
				ReRecoverCodeTask rcTask = new ReRecoverCodeTask();
				// The countdown starts only after a successful send, so a failed send leaves the
				// phone field and button usable.
				rcTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
				findViewById(R.id.ll_regist).setVisibility(View.VISIBLE);
				ToastTool.show("验证码发送成功");
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
			}
		}

	}

	private class ReRecoverCodeTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPhone.setEnabled(false);
			mCode.setEnabled(false);
			mCode.setText("重新获取验证码（60）");

		}

		@Override
		protected Void doInBackground(Void... params) {
			int time = 60;
			// Post-decrement makes the loop run 60 times and publish 59 down to 0, following the
			// initial 60 set in onPreExecute, one value per second.
			while (time-- > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Progress is still published after an interrupted sleep, so the countdown keeps
				// moving, only faster.
				publishProgress(time);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mCode.setText("重新获取验证码（" + values[0] + "）");
		}

		@Override
		protected void onPostExecute(Void result) {
			// Restores the plain label and unlocks both the phone field and the code button after
			// the countdown ends.
			mCode.setText("重新获取验证码");
			mCode.setEnabled(true);
			mPhone.setEnabled(true);
		}
	}
}
