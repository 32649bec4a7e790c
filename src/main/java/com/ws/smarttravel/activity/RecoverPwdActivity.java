/*
 * Recovers a password by phone number. The request button is enabled only while the phone field
 * holds exactly 11 characters, and pressing it runs RecoverPwdTask, which calls ComTool.recoverPwd
 * off the UI thread behind a loading dialog. On success a toast says the new password was sent to
 * the phone, and ReRecoverCodeTask locks the phone field and button for a 60-second countdown. The
 * code and password fields only toggle whether the set-password button is enabled.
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
import com.ws.smarttravel.base.SimpleTextWatcher;
import com.ws.smarttravel.entity.RecoverPwdResult;
import com.ws.smarttravel.fgmnt.LoadingDialogFgmnt;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class RecoverPwdActivity extends AppActivity implements View.OnClickListener{
    
    private EditText mPhone;
    private EditText mCodeET;
    private EditText mPwdET;
    private Button mCode;
    private Button mSetPwdBtn;
    /**
     * Made non-cancelable in init so the user cannot dismiss it while the request runs.
     */
    private LoadingDialogFgmnt mLoad;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_pwd);
        init();
    }

    protected void init() {
        mLoad = new LoadingDialogFgmnt();
        mLoad.setCancelable(false);
        
        mPhone = (EditText) findViewById(R.id.et_phone);
        mCode = (Button) findViewById(R.id.btn_get_auth_code);
        mCodeET = (EditText) findViewById(R.id.et_code);
        mPwdET = (EditText) findViewById(R.id.et_pwd);
        mSetPwdBtn = (Button) findViewById(R.id.btn_set_pwd);
        mPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked; there is no other format check on the number.
                if (mPhone.getText().length() == 11) {
                    mCode.setEnabled(true);
                }else {
                    mCode.setEnabled(false);
                }
            }
        });
        mCodeET.addTextChangedListener(mWatcher);
        mPwdET.addTextChangedListener(mWatcher);
        mCode.setOnClickListener(this);
    }
    
    /**
     * Built by a field initializer, so it already exists when init registers it on both fields;
     * the set-password button stays enabled only while both fields are non-empty.
     */
    private TextWatcher mWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (mCodeET.getText().length() > 0 && mPwdET.getText().length() > 0) {
                mSetPwdBtn.setEnabled(true);
            }else {
                mSetPwdBtn.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_get_auth_code:
            new RecoverPwdTask().execute(mPhone.getText().toString());
            break;
        }
    }
    
    private class RecoverPwdTask extends AsyncTask<String, Void, RecoverPwdResult>{

        @Override
        protected void onPreExecute() {
            // Offline the task is cancelled, which skips onPostExecute, so no dialog and no toast
            // appear.
            if (!ComTool.isNetworkAvailable()) {
                cancel(true);
            }else {
                mLoad.show(getSupportFragmentManager(), "ldf");
            }
        }

        @Override
        protected RecoverPwdResult doInBackground(String... params) {
            return ComTool.recoverPwd(params[0]);
        }

        @Override
        protected void onPostExecute(RecoverPwdResult result) {
            mLoad.dismiss();
            if (result.getState() == 0) {
                ToastTool.show("找回成功，新密码已发送到您的手机");
                // Runs on the thread pool so that its minute of sleeping does not hold up other
                // AsyncTasks queued on the serial executor.
                new ReRecoverCodeTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
            else {
                ToastTool.show(ParseTool.parseResultCode(result.getState()));
            }
        }
    }
    
    public class ReRecoverCodeTask extends AsyncTask<Void, Integer, Void>{
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPhone.setEnabled(false);
            mCode.setEnabled(false);
            mCode.setText("重新获取验证码（60）");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // time-- > 0 runs the loop 60 times, publishing 59 down to 0 once per second after the
            // initial "60" label.
            int time = 60;
            while (time-- > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(time) ;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mCode.setText("重新获取验证码（"+values[0]+"）");
        }

        @Override
        protected void onPostExecute(Void result) {
            // Restores the label and re-enables both controls once the countdown ends.
            mCode.setText("重新获取验证码");
            mCode.setEnabled(true);
            mPhone.setEnabled(true);
        }
    }
}
