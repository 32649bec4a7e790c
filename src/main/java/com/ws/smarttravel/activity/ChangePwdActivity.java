/*
 * Lets a signed-in user change their password. A submit click starts a background task that sends
 * the session, phone number, old password and new password. The screen closes on success, and
 * otherwise shows the mapped error message.
 */
package com.ws.smarttravel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.entity.ChangePwdResult;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class ChangePwdActivity extends AppActivity implements
		View.OnClickListener {
	
	private EditText mOld;
	private EditText mNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chg_pwd);
		init();
	}

	protected void init() {
		((TextView)findViewById(R.id.tv_top_title)).setText("修改密码");
		mOld = (EditText)findViewById(R.id.et_old_pwd);
		mNew = (EditText)findViewById(R.id.et_new_pwd);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			// With no current user the click does nothing; the four strings are passed in the
			// order ComTool.changePassword takes them.
			if(WSAplication.getInstance().getCurrentUser() != null){
				// Runs on the shared thread pool so the request is not queued behind other tasks
				// on the default serial executor.
				new ChangePwdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
						WSAplication.getInstance().getCurrentUser().getMemberSession(),
						WSAplication.getInstance().getCurrentUser().getMobile(),
						mOld.getText().toString(),
						mNew.getText().toString());
			}
			break;
		}
	}
	
	private class ChangePwdTask  extends AsyncTask<String, Void, ChangePwdResult> {

		@Override
		protected ChangePwdResult doInBackground(String... params) {
			return ComTool.changePassword(params[0],params[1],params[2],params[3]);
		}
		@Override
		protected void onPostExecute(ChangePwdResult result) {
			// State 0 means success; any other state is turned into a message by ParseTool.
			if(result.getState() == 0){
				ToastTool.show("密码修改成功");
				finish();
			}else{
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
			}
		}
	}

}
