/*
 * Lists the current user's collected travel notes, fetched from the server one page at a time into
 * a NoteCollectionAdapter. The scroll listener, LoadTask and RemoveCollectionTask share page (the
 * next page to request), total (the server's count) and isLoading (set while a load is pending, so
 * only one runs). Tapping an item in MODE_VIEW opens its detail, and the adapter's delete callback
 * starts a removal that, on success, may reload the list from page 1. AsyncTask runs onPreExecute
 * and onPostExecute on the main thread, so these fields are read and written there.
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

import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.NoteCollectionAdapter;
import com.ws.smarttravel.entity.NoteCollectionResult;
import com.ws.smarttravel.entity.RemoveNoteCollectionResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 我收藏的笔记 
 */
public class FgmntMyNoteCollection extends Fgmnt implements AdapterView.OnItemClickListener, NoteCollectionAdapter.DeleteClickListener{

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
	private NoteCollectionAdapter mAdapter;
	/**
     * 模式，为2时点击条目打开详情
     */
    private int mMode;
    /**
	 * 分页参数：页码，行数，总数
	 */
	private int page = 1;
	/**
	 * Page size sent with every load request.
	 */
	private int rows = 10;
	/**
	 * Stays 0 until a load succeeds, so before that the scroll listener finds size < total false
	 * and requests nothing.
	 */
	private int total;
	/**
	 * 是否正在加载
	 */
	private boolean isLoading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated and initialised once per fragment object; later calls reuse the view.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fgmnt_my_note_collection, null);
			init();
		}
		// A reused view may still have an old parent, and a view with a parent cannot be added
		// again, so that parent is emptied first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) {
        	parent.removeAllViews();
        }
		return mRootView;
	}
	
	private void init(){
		mLVCollection = (ListView) mRootView.findViewById(R.id.lv_collection);
		mAdapter = new NoteCollectionAdapter(getActivity());
		mLVCollection.setAdapter(mAdapter);
		mLVCollection.setOnItemClickListener(this);
		mAdapter.setDeleteClickListener(this);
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
						// Example: with total 23, page 1 gives 10 rows and page becomes 2; the
						// next two scrolls bring 20 and then 23 rows, after which 23 < 23 is false
						// and loading stops.
						if (mAdapter.size() < total) {
							// 加载更多数据
							isLoading = true;
							new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WSAplication.getInstance().getCurrentUser().getMemberSession(),rows + "",page + "");
						}
					}
				} 
			}
		});
		// Without a user no first page is requested, total stays 0 and scrolling never loads.
		if(WSAplication.getInstance().getCurrentUser() != null){
            isLoading = true;
    		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,WSAplication.getInstance().getCurrentUser().getMemberSession(),rows + "",page + "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps in any other mode do nothing here.
		if(mMode == NoteCollectionAdapter.MODE_VIEW){
			Intent intent = new Intent(getActivity(), NoteDtlActivity.class);
			intent.putExtra("note", mAdapter.getItem(position));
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
        // Called before the view exists, only the field is stored because mAdapter is still null.
        this.mMode = mMode;
        if (mAdapter != null) {
            mAdapter.setMode(mMode);
        }
    }

	@Override
	public void onDeleteClick(int position) {
		if(WSAplication.getInstance().getCurrentUser() != null){
    		// The session string and the TravelNote at that position are passed as Objects;
    		// RemoveCollectionTask reads them back by index.
    		new RemoveCollectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,WSAplication.getInstance().getCurrentUser().getMemberSession(),mAdapter.getItem(position));
		}
	}
	
    /**
     * 加载数据
     *
     */
    private class LoadTask extends AsyncTask<String, Void, NoteCollectionResult>{
        @Override
        protected void onPreExecute() {
            // With no network, the task is cancelled before doInBackground runs, and a later scroll
            // may load again.
            if (!ComTool.isNetworkAvailable()) {
                this.cancel(true);
                isLoading = false;
            }
        }

        @Override
        protected NoteCollectionResult doInBackground(String... params) {
            // Arguments arrive in the order session, rows, page, as passed to executeOnExecutor.
            return ComTool.getNoteCollectionsList(params[0],params[1], params[2]);
        }

        @Override
        protected void onPostExecute(NoteCollectionResult result) {
            // Result 0 means success; any other code is turned into a message by ParseTool and
            // toasted, and page is not advanced, so the next scroll asks for the same page.
            if (result.getResult() == 0) {
                total = result.getGrid().getTotal();
                mAdapter.addAll(result.getGrid().getRows());
                page += 1;
            }else{
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }

            // Cleared on success and failure alike, so the next scroll to the bottom can start a
            // load.
            isLoading = false;
        }
    }
    
    /**
     * 取消笔记收藏任务
     *
     */
    private class RemoveCollectionTask extends AsyncTask<Object, Void, RemoveNoteCollectionResult>{
    	/**
    	 * Kept from doInBackground so onPostExecute knows which row to drop.
    	 */
    	private TravelNote item;
		@Override
		protected RemoveNoteCollectionResult doInBackground(Object... params) {
			// params[1] must be a TravelNote, as onDeleteClick passes.
			item = (TravelNote) params[1];
			return ComTool.removeNoteCollection((String)params[0], item.getId() + "");
		}
		
		@Override
        protected void onPostExecute(RemoveNoteCollectionResult result) {
			// The item is removed locally only when the server returns 0, and total with it. The
			// server's later rows moved up by one, so with pages still to load the list reloads
			// from page 1.
			if(result.getResult() == 0){
				mAdapter.remove(item);
				total--;
				// Example: total 23 with 20 rows loaded; one removal leaves 19 rows and total 22,
				// so the list is cleared and page 1 reloads. With 23 of 23 loaded, the removal
				// leaves 22 of 22 and nothing reloads.
				if(mAdapter.size() < total){
					page = 1;
					mAdapter.clear();
					isLoading = true;
					new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WSAplication.getInstance().getCurrentUser().getMemberSession(), rows + "", page + "");
				}
			}else{
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
		}
    	
    }
}
