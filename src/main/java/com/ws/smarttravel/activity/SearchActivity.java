/*
 * Search screen for scenic spots. A text watcher shows the clear and search buttons only while the
 * field holds text. The search button starts SearchTask with the keyword. isLoading is set in
 * onPreExecute and cleared in onPostExecute, so taps made during a request start no new task. When
 * the search finds at least one spot, this screen only forwards the keyword to
 * SearchResultActivity, which runs the same search again to fill its list.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.entity.SearchGoodsResult;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 搜索景点
 */
public class SearchActivity extends AppActivity implements TextWatcher, View.OnClickListener {
    private RelativeLayout mClearRL;
    private EditText mSearchET;
    private ImageButton mSearch;
    private ImageButton mClear;
    private ImageButton mBack;
    /**
     * True from onPreExecute until onPostExecute; the search click checks it.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    protected void init() {
        mClearRL = (RelativeLayout) findViewById(R.id.rl_clear);
        mSearchET = (EditText) findViewById(R.id.et_search);
        mSearch = (ImageButton) findViewById(R.id.ib_search);
        mClear = (ImageButton) findViewById(R.id.ib_clear);
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mClear.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mSearchET.addTextChangedListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including the setText("") done by ib_clear. Clearing the field
        // therefore also hides both buttons.
        if (s.length() > 0) {
            mClearRL.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.VISIBLE);
        } else {
            mClearRL.setVisibility(View.GONE);
            mSearch.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_clear:
            mSearchET.setText("");
            break;
        case R.id.ib_back:
            finish();
            break;
        case R.id.ib_search:
            // Only an empty field is rejected; text made of spaces, such as " ", passes and is
            // searched.
            if (TextUtils.isEmpty(mSearchET.getText())) {
                ToastTool.show("关键字不能为空");
            } else {
                if (!isLoading) {
                    new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSearchET.getText().toString());
                }
            }
            break;
        }
    }

    private class SearchTask extends AsyncTask<String, Void, SearchGoodsResult> {
        private String key;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread inside executeOnExecutor, so the flag is already
            // set when the click handler returns.
            isLoading = true;
        }

        @Override
        protected SearchGoodsResult doInBackground(String... params) {
            // The keyword is kept so onPostExecute forwards exactly the text that was searched,
            // not what the field holds later.
            key = params[0];
            return ComTool.searchGoods(params[0]);
        }

        @Override
        protected void onPostExecute(SearchGoodsResult result) {
            if (result.getResult() == 0) {
                // The rows fetched here are not passed on; only a zero total is checked, and
                // SearchResultActivity requests the rows again from the key.
                if (result.getGrid().getTotal() == 0) {
                    ToastTool.show("没有搜索到相关景点");
                } else {
                    Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
                    i.putExtra(SearchResultActivity.ARG_KEY, key);
                    startActivity(i);
                }
            } else {
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }
            // Cleared on both branches. The task has no onCancelled and is never cancelled here.
            isLoading = false;
        }

    }

}
