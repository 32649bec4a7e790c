/*
 * Lists the travel notes tied to a goods item, loaded one page at a time. init starts the load of
 * page 1. The scroll listener asks for the next page when the last row is visible, no load is
 * running and the adapter holds fewer rows than the server's total. page, total and isLoading are
 * shared by the listener and LoadTask: the task clears isLoading when it ends and advances page
 * only on success. Tapping a note opens NoteDtlActivity with that note.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.NoteAdapter;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.TravelNoteListResult;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class SceneNoteActivity extends AppActivity implements AdapterView.OnItemClickListener {
    public static final String ARG_GOODS = "SceneNoteActivity_ARG_GOODS";
    private ListView mListView;
    private NoteAdapter mAdapter;
    private TagGoodsResult.Goods mArgGoods;
    /**
     * 1-based number of the next page to request; it advances only after a successful load.
     */
    private int page = 1;
    /**
     * Row count reported by the server; it stays 0 until the first page arrives, so scrolling
     * cannot trigger a load before then.
     */
    private int total;
    /**
     * Set just before each execute and cleared in onPostExecute or onCancelled, so only one
     * LoadTask runs at a time.
     */
    private boolean isLoading;
    private int rows = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This extra is required: init calls getName and getId on it without a null check.
        mArgGoods = (TagGoodsResult.Goods) getIntent().getSerializableExtra(ARG_GOODS);
        setContentView(R.layout.activity_scene_note);
        init();
    }

    protected void init() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(mArgGoods.getName());
        mListView = (ListView) findViewById(R.id.lv_note);
        mAdapter = new NoteAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 rows loaded and total 25, reaching row 10 of 10 requests page
                // 2. Once the adapter holds 25 rows the last clause stays false and no further
                // load starts.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading
                        && (mAdapter.getCount() < total)) {
                    isLoading = true;
                    // Arguments go as strings in the order id, rows, page, matching params[0..2]
                    // in doInBackground.
                    new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mArgGoods.getId() + "", rows + "", page + "");
                }
            }
        });
        // Marks the first load as running, the same way the scroll listener does, so the flag
        // matches the task until it ends.
        isLoading = true;
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mArgGoods.getId() + "", rows + "", page + "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, NoteDtlActivity.class);
        // The key "note" is the same one SearchFriendActivity uses when it opens NoteDtlActivity.
        i.putExtra("note", mAdapter.getItem(position));
        startActivity(i);
    }

    private class LoadTask extends AsyncTask<String, Void, TravelNoteListResult> {

        @Override
        protected void onPreExecute() {
            if (!ComTool.isNetworkAvailable()) {
                // Cancelling here skips doInBackground, and onCancelled runs instead of
                // onPostExecute, so page and total stay unchanged.
                cancel(true);
            }
        }

        @Override
        protected TravelNoteListResult doInBackground(String... params) {
            return ComTool.getNoteListByGoods(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(TravelNoteListResult result) {
            // Only code 0 uses the data; any other code is turned into a message by ParseTool and
            // shown as a toast.
            if (result.getResult() == 0) {
                // total is refreshed from every page, so the scroll check uses the latest count.
                total = result.getGrid().getTotal();
                mAdapter.addAll(result.getGrid().getRows());
                page++;
            } else {
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }
            isLoading = false;
        }

        @Override
        protected void onCancelled() {
            // A load cancelled for want of a network ends like a failed one.
            isLoading = false;
        }

    }

}
