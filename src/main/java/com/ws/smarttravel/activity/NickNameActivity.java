/*
 * Edits the logged-in user's nickname, with the field starting from the current nickname. On
 * submit the trimmed text must be 4 to 16 characters long, and it is sent through the server
 * settings call with the other two values left null. On success the nickname is set on the user,
 * the user is saved back to the application and the screen closes; with no logged-in user the
 * screen closes at once.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.entity.SettingResult;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class NickNameActivity extends AppActivity implements View.OnClickListener {
	private User user;
	private EditText mNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		if ((user = WSAplication.getInstance().getCurrentUser()) == null) {
			ToastTool.show(this, "error");
			finish();
		} else
			init();
	}

	protected void init() {
		mNickName = (EditText) findViewById(R.id.et_nick_name);
		mNickName.setText(user.getNickName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			final String nickName = mNickName.getText().toString().trim();
			// Length is checked after trimming, so "  abc  " counts as 3 and is rejected.
			if (nickName.length() < 4 || nickName.length() > 16)
				ToastTool.show(this, "起个符合规范的昵称吧！");
			else
				ComTool.setting(user.getMemberSession(), nickName, null, null,
						REQUEST_TAG, new BaseListener<SettingResult>() {

							@Override
							public void onSuccess(SettingResult result) {
								ToastTool.show("修改成功");
								// The local copy changes only after the server confirms.
								user.setNickName(nickName);
								WSAplication.getInstance().setUser(user);
								finish();
							}

							@Override
							public void onError(WSError e) {
								ToastTool.show(ParseTool.parseResultCode(e
										.getState()));
							}
						});
			break;
		default:
			break;
		}
	}
}
