/*
 * Searches members by keyword and lets the logged-in user follow or unfollow them. A search needs
 * a login: LoadTask sends the session and keyword, drops the current user from the results and
 * replaces the adapter's rows. For the mark button, UserDataManager's local record of followed ids
 * decides whether a cancel or a mark request is sent. On success the local record is updated and
 * the adapter is refreshed so the row redraws. A link click opens NoteDtlActivity with a
 * TravelNote that carries only the id parsed from the link.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.FriendAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.Member;
import com.ws.smarttravel.entity.SearchFriendResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 查询好友
 */
public class SearchFriendActivity extends AppActivity implements View.OnClickListener {
    private EditText mETSearch;
    private ImageButton mIBSearch;
    private ImageButton mIBClear;
    private ListView mListView;
    private FriendAdapter mAdapter;
    private RelativeLayout mRLClear;
    private RelativeLayout mRLSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        init();
    }

    protected void init() {
        ((TextView) findViewById(R.id.tv_top_title)).setText("关注好友");
        mRLSearch = (RelativeLayout) findViewById(R.id.rl_search);
        mETSearch = (EditText) findViewById(R.id.et_search);
        mETSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Copies the field's focus onto the container's selected state.
                mRLSearch.setSelected(hasFocus);
            }
        });
        mListView = (ListView) findViewById(R.id.lv_friend);
        mAdapter = new FriendAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnMarkClickListener(new FriendAdapter.OnMarkClickListener() {

            @Override
            public void onMarkClick(int position) {
                handleBtnMarkClickEvent(position);
            }

            @Override
            public void onLinkClick(String url) {
                TravelNote tn = new TravelNote();
                // The link text must be a decimal integer: "42" gives note id 42, while anything
                // else makes Integer.valueOf throw NumberFormatException.
                tn.setId(Integer.valueOf(url));
                Intent i = new Intent(SearchFriendActivity.this, NoteDtlActivity.class);
                // Only the id is set; every other field of the TravelNote keeps its default.
                i.putExtra("note", tn);
                startActivity(i);
            }

        });
        mRLClear = (RelativeLayout) findViewById(R.id.rl_clear);
        mIBSearch = (ImageButton) findViewById(R.id.ib_search);
        mIBClear = (ImageButton) findViewById(R.id.ib_clear);
        mIBClear.setOnClickListener(this);
        mIBSearch.setOnClickListener(this);
        mETSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses afterTextChanged rather than onTextChanged as SearchActivity does, with the
                // same visibility toggle.
                if (s.length() > 0) {
                    mRLClear.setVisibility(View.VISIBLE);
                    mIBSearch.setVisibility(View.VISIBLE);
                } else {
                    mRLClear.setVisibility(View.GONE);
                    mIBSearch.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_clear:
            // This setText triggers afterTextChanged above, which hides the clear and search
            // buttons.
            mETSearch.setText("");
            break;
        case R.id.ib_search:
            // 验证用户登陆状态
            if (WSAplication.getInstance().getCurrentUser() == null) {
                startActivity(new Intent(SearchFriendActivity.this, LoginActivity.class));
                return;
            } else {
                // Each tap starts a new task, since there is no loading flag, so the task that
                // finishes last decides the rows shown. The argument order is session then
                // keyword, matching params[0] and params[1].
                new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WSAplication.getInstance()
                        .getCurrentUser().getMemberSession(), mETSearch.getText().toString());
            }
            break;
        }
    }

    /** 点击事件处理 */
    private void handleBtnMarkClickEvent(final int position) {

        // 验证用户登陆状态
        if (WSAplication.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(SearchFriendActivity.this, LoginActivity.class));
            return;
        } else {
            // The choice uses the local followed-state, not the server's. position is captured
            // here, and each callback reads mAdapter.getItem(position) again, so it acts on
            // whatever row sits at that position when the response arrives.
            if (UserDataManager.isMarkd(mAdapter.getItem(position).getId())) {
                ComTool.cancelMarkedMember(WSAplication.getInstance().getCurrentUser().getMemberSession(), mAdapter
                        .getItem(position).getId(), REQUEST_TAG, new BaseListener<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        ToastTool.show("取消了对" + mAdapter.getItem(position).getNickName() + "的关注");
                        // The local record changes only after the server reports success, so a
                        // failed request leaves the row's state unchanged.
                        UserDataManager.getInstance().deleteMarkedMember(mAdapter.getItem(position).getId());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(WSError e) {
                        ToastTool.show(ParseTool.parseResultCode(e.getState()));
                    }
                });
            } else {
                ComTool.markMember(WSAplication.getInstance().getCurrentUser().getMemberSession(), mAdapter
                        .getItem(position).getId(), REQUEST_TAG, new BaseListener<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        // A centered toast with the icon inserted before its text. The cast
                        // requires the default toast view to be a LinearLayout; text toasts have
                        // no view since Android 11, and then show without the icon.
                        Toast toast = Toast.makeText(SearchFriendActivity.this, "关注成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        LinearLayout toastView = (LinearLayout) toast.getView();
                        ImageView img = new ImageView(SearchFriendActivity.this);
                        img.setImageResource(R.drawable.icon_shouchang);
                        if (toastView != null)
                            toastView.addView(img, 0);
                        toast.show();
                        // The id is recorded as followed only on success; notifyDataSetChanged
                        // then redraws the rows from the local record.
                        UserDataManager.getInstance().createOrUpdateMarkedMember(mAdapter.getItem(position).getId());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(WSError e) {
                        ToastTool.show(ParseTool.parseResultCode(e.getState()));
                    }
                });
            }
        }

    }

    private class LoadTask extends AsyncTask<String, Void, SearchFriendResult> {

        @Override
        protected void onPreExecute() {
            if (!ComTool.isNetworkAvailable()) {
                // A task cancelled here never reaches onPostExecute, and with no onCancelled
                // override nothing is shown to the user.
                cancel(true);
            }
        }

        @Override
        protected SearchFriendResult doInBackground(String... params) {
            return ComTool.searchFriend(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(SearchFriendResult result) {
            if (result.getResult() == 0) {
                // At most one member is removed, and the loop breaks right after the removal, so
                // the list is never iterated again after it changes.
                for (Member item : result.getMemberList()) {
                    // This reads getCurrentUser() again, so a user must still be logged in when the
                    // response arrives.
                    if (item.getId().equals(WSAplication.getInstance().getCurrentUser().getId())) {
                        result.getMemberList().remove(item);
                        break;
                    }
                }
                // Each search replaces the rows rather than appending to them.
                mAdapter.clear();
                mAdapter.addAll(result.getMemberList());
                mAdapter.notifyDataSetChanged();
            } else {
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }
        }
    }
}
