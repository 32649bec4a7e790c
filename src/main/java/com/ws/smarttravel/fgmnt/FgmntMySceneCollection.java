/*
 * Lists the current user's collected scenic spots, fetched from the server one page at a time into
 * a CollectionAdapter. The scroll listener and LoadTask share page (the next page to request),
 * total (the server's count) and isLoading (set while a load is pending, so only one runs). A tap
 * in MODE_VIEW opens the spot's detail screen, and the adapter's delete callback runs
 * RemoveCollectionTask, which drops the row locally once the server reports success. A mode set
 * before the view exists is handed to the adapter in init.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SceneDtlActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.CollectionAdapter;
import com.ws.smarttravel.entity.CollectionResult;
import com.ws.smarttravel.entity.RemoveCollectionResult;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 我收藏的景点 
 */
public class FgmntMySceneCollection extends Fgmnt implements AdapterView.OnItemClickListener, CollectionAdapter.DeleteClickListener{

	/**
	 * rootView
	 */
	private View mRootView;
	/**
	 * 收藏执行删除操作listview
	 */
	private ListView mLVCollection;
	/**
	 * adapter
	 */
	private CollectionAdapter mAdapter;
	/**
     * 模式，为2时点击条目打开详情
     */
    private int mMode;
    /**
	 * 分页参数：页码，行数，总数
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int rows = 10;
	/**
	 * Zero until a load succeeds, so the scroll listener requests nothing before then.
	 */
	private int total;
	/**
	 * 是否正在加载
	 */
	private boolean isLoading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated and initialised once per fragment object; later calls return the same view.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fgmnt_my_scene_collection, null);
			init();
		}
		// The reused view's old parent is emptied, because a view with a parent cannot be added to
		// another.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) {
        	parent.removeAllViews();
        }
		return mRootView;
	}
	
	private void init(){
		mLVCollection = (ListView) mRootView.findViewById(R.id.lv_collection);
		mAdapter = new CollectionAdapter(getActivity());
		mLVCollection.setAdapter(mAdapter);
		mLVCollection.setOnItemClickListener(this);
		mAdapter.setDeleteClickListener(this);
		// Applies a mode given to setMode before the adapter existed.
		mAdapter.setMode(mMode);
		//更新列表滚动监听事件，实现上拉加载
		mLVCollection.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {                                                                                          
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// 数据已经滑动到最后一条
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 防止重复请求
					if (!isLoading) {
						// Example: with total 12, page 1 yields 10 rows and page 2 yields 2; at 12
						// of 12 loading stops.
						if (mAdapter.size() < total) {
							// 加载更多数据
							isLoading = true;
							new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WSAplication.getInstance().getCurrentUser().getMemberSession(),rows + "",page + "");
						}
					}
				} 
			}
		});
		// Without a user nothing is requested, total stays 0 and scrolling never loads.
		if(WSAplication.getInstance().getCurrentUser() != null){
            isLoading = true;
    		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,WSAplication.getInstance().getCurrentUser().getMemberSession(),rows + "",page + "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps in any other mode do nothing here.
		if(mMode == CollectionAdapter.MODE_VIEW){
			Intent intent = new Intent(getActivity(), SceneDtlActivity.class);
			intent.putExtra("scene", mAdapter.getItem(position));
			startActivity(intent);
		}
	}
	
	/**
	 * 获取mode
	 */
	public int getMode() {
        return mMode;
    }

	/**
	 * 设置mode
	 */
    public void setMode(int mMode) {
        this.mMode = mMode;
        // mAdapter is null before the view is created; init then applies the stored mode.
        if (mAdapter != null) {
            mAdapter.setMode(mMode);
        }
    }

	@Override
	public void onDeleteClick(int position) {
		if(WSAplication.getInstance().getCurrentUser() != null){
    		// The session string and the item at that position travel as Objects and are cast back
    		// by index in RemoveCollectionTask.
    		new RemoveCollectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,WSAplication.getInstance().getCurrentUser().getMemberSession(),mAdapter.getItem(position));
		}
	}
	
    /**
     * 加载数据
     *
     */
    private class LoadTask extends AsyncTask<String, Void, CollectionResult>{
        @Override
        protected void onPreExecute() {
            if (!ComTool.isNetworkAvailable()) {
                // Cancelling here keeps doInBackground from running; AsyncTask then calls
                // onCancelled instead of onPostExecute.
                this.cancel(true);
            }
        }

        @Override
        protected CollectionResult doInBackground(String... params) {
            return ComTool.getCollectionsList(params[0],params[1], params[2]);
        }

        @Override
        protected void onPostExecute(CollectionResult result) {
            // A nonzero result is toasted through ParseTool and page is left unchanged, so the
            // next scroll retries the same page.
            if (result.getResult() == 0) {
                total = result.getGrid().getTotal();
                mAdapter.addAll(result.getGrid().getRows());
                page += 1;
            }else{
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }

            isLoading = false;
        }

        /**
         * Without this override, a cancelled load would leave isLoading true and block every later
         * scroll load.
         */
        @Override
        protected void onCancelled() {
            // A load cancelled for want of a network ends like a failed one.
            isLoading = false;
        }
    }
    
    /**
     * 取消景点收藏任务
     *
     */
    private class RemoveCollectionTask extends AsyncTask<Object, Void, RemoveCollectionResult>{
    	/**
    	 * Held from doInBackground so onPostExecute can remove the same item from the adapter.
    	 */
    	private TagGoodsResult.Goods item;
		@Override
		protected RemoveCollectionResult doInBackground(Object... params) {
			// params[1] must be a TagGoodsResult.Goods, as onDeleteClick passes from the adapter.
			item = (TagGoodsResult.Goods) params[1];
			return ComTool.removeCollection((String)params[0], item.getId() + "");
		}
		
		@Override
        protected void onPostExecute(RemoveCollectionResult result) {
			// Success is read from getState rather than getResult; on 0 only the adapter row is
			// removed, while total and page stay as they were.
			if(result.getState() == 0){
				mAdapter.remove(item);
			}else{
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
			}
		}
    	
    }
}
