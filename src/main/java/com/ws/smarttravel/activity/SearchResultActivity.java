/*
 * Shows the spots found for the keyword passed in ARG_KEY. onCreate reads the key, and init
 * attaches a GoodsAdapter and starts a single LoadTask with no paging. Tapping a row opens
 * SceneDtlActivity with that item.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.GoodsAdapter;
import com.ws.smarttravel.entity.SearchGoodsResult;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class SearchResultActivity extends AppActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private GoodsAdapter mAdapter;
    public static final String ARG_KEY = "SearchResultActivity_ARG_KEY";
    private String key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity is started without the extra; init then starts no load and the
        // list stays empty.
        key = getIntent().getStringExtra(ARG_KEY);
        setContentView(R.layout.activity_search_result);
        init();
    }

    protected void init() {
        mListView= (ListView) findViewById(R.id.lv_content);
        mAdapter=new GoodsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        if(key!=null){
            // One request only: all returned rows are added in one addAll, and no further pages
            // are requested.
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i=new Intent(this,SceneDtlActivity.class);
        // The selected item is passed under the key "scene".
        i.putExtra("scene", mAdapter.getItem(position));
        startActivity(i);
    }
    
    /**
     * There is no onPreExecute, so unlike the other LoadTasks no network check runs before the
     * request.
     */
    private class LoadTask extends AsyncTask<String, Void, SearchGoodsResult>{

        @Override
        protected SearchGoodsResult doInBackground(String... params) {
            return ComTool.searchGoods(params[0]);
        }

        @Override
        protected void onPostExecute(SearchGoodsResult result) {
            if (result.getResult() == 0) {
                mAdapter.addAll(result.getGrid().getRows());
            } else {
                // A nonzero code leaves the list empty and shows ParseTool's message as a toast.
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }
        }
        
    }

    
}
