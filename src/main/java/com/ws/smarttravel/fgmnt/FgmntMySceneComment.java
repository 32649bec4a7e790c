/*
 * Lists the current user's scenic-spot comment records, fetched from ComTool.getMySceneComments a
 * page at a time into a NoteCommentAdapter, and reuses the note-comment layout. The scroll
 * listener and LoadTask share page (next page to request), total (server count) and isLoading (set
 * while a request is pending, so only one runs); init starts the first load when the view is first
 * created.
 */
package com.ws.smarttravel.fgmnt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.NoteCommentAdapter;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 我的景点-评论
 */
public class FgmntMySceneComment extends Fgmnt {
	/**
	 * rootView
	 */
	private View mRootView;
	/**
	 * 执行评论操作listview
	 */
	private ListView mLVComments;
	/**
	 * adapter
	 */
	private NoteCommentAdapter mAdapter;
	/**
	 * 分页参数：页码，行数，总数
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int rows = 10;
	/**
	 * Zero until a load succeeds, so the scroll listener loads nothing before then.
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
			mRootView = inflater.inflate(R.layout.fgmnt_my_note_comment, null);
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
		mLVComments = (ListView) mRootView.findViewById(R.id.lv_comment);
		mAdapter = new NoteCommentAdapter(getActivity());
		mLVComments.setAdapter(mAdapter);
		//更新列表滚动监听事件，实现上拉加载
		mLVComments.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {                                                                                          
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// 数据已经滑动到最后一条
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 防止重复请求
					if (!isLoading) {
						// Example: total 25 loads 10, 20, then 25 rows over three requests; at 25
						// of 25 no more are made.
						if (mAdapter.size() < total) {
							// 加载更多数据
							isLoading = true;
							new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WSAplication.getInstance().getCurrentUser().getMemberSession(),rows + "",page + "");
						}
					}
				} 
			}
		});
		// This first load runs without checking for a user, so getCurrentUser() must be non-null when
		// this view is created.
		isLoading = true;
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,WSAplication.getInstance().getCurrentUser().getMemberSession(), rows + "",page + "");
	}
	
    /**
     * 加载数据
     *
     */
    private class LoadTask extends AsyncTask<String, Void, CommentsResult>{

        @Override
        protected CommentsResult doInBackground(String... params) {
            // Arguments are session, rows and page, in the order passed to executeOnExecutor.
            return ComTool.getMySceneComments(params[0],params[1], params[2]);
        }

        @Override
        protected void onPostExecute(CommentsResult result) {
            // On a nonzero result the code is toasted via ParseTool and page is not advanced, so
            // the next scroll asks again for the same page.
            if (result.getResult() == 0) {
                total = result.getGrid().getTotal();
                mAdapter.addAll(result.getGrid().getRows());
                page += 1;
            }else{
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }

            // Cleared on success and failure alike, so a later scroll can start another load.
            isLoading = false;
        }
    }
}
