/*
 * Side menu that shows the signed-in member's name and avatar above a list of tags fetched from
 * the server. The tags are requested once, when the view is first built; on success the first tag
 * goes to the registered OnMenuClickListener without toggling, and later row taps pass the tapped
 * tag with toggling requested. Tapping the name or avatar opens login when no user is signed in,
 * and otherwise opens the member info screen.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.MemberInfoActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.TagAdapter;
import com.ws.smarttravel.entity.TagListResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;
import com.ws.smarttravel.volley.VolleyManager;

import java.util.List;

public class FgmntViewLeft extends Fgmnt implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set in onCreate and reset to null in onDestroy, so it holds the most recently created
	 * instance and becomes null once any instance is destroyed.
	 */
	public static FgmntViewLeft instance = null;

	private ImageView mHeadImg;
	private TextView mName;
	private ListView mListView;
	
	private View mRootView;
	private TagAdapter mAdapter;
	private OnMenuClickListener listener;
	
	/**
	 * autoToggle is false for the automatic choice of the first tag after a load or reload, and
	 * true when the user taps a row.
	 */
	public static interface OnMenuClickListener {
		public void onMenuClick(TagListResult.Tag tag, boolean autoToggle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_view_left, null);
			init();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the header follows a login or logout done elsewhere; the avatar
		// URL joins the host from ComTool.host, a fixed path and the user's picture path.
		if (WSAplication.getInstance().getCurrentUser() != null) {
			mName.setText(WSAplication.getInstance().getCurrentUser().getNickName());
			ImageLoader.getInstance().displayImage("http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + 
					WSAplication.getInstance().getCurrentUser().getPicPath(), mHeadImg);
		} else {
			mName.setText("还未登录，点击登录");
			mHeadImg.setImageResource(R.drawable.default_head1);
		}
	}
	
	private void init() {
		mName = (TextView) mRootView.findViewById(R.id.tv_name);
		mHeadImg = (ImageView) mRootView.findViewById(R.id.iv_head);
		
		mName.setOnClickListener(this);
		mHeadImg.setOnClickListener(this);
		
		mListView = (ListView) mRootView.findViewById(R.id.lv_tag);
		mAdapter = new TagAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// Called only from init, so the tags are fetched once per inflated view unless tryReload
		// asks again.
		loadTag();
	}
	
	private void loadTag() {
		// Cancels any pending request under the same tag first, so a reload doesn't leave two tag
		// requests both adding into the adapter.
		VolleyManager.getInstance().cancelAll(REQUEST_TAG);
		ComTool.getTagList(REQUEST_TAG, new BaseListener<List<TagListResult.Tag>>() {

			@Override
			public void onSuccess(List<TagListResult.Tag> result) {
				// A null or empty result leaves the adapter unchanged and the listener uncalled.
				if (result != null && result.size() > 0) {
					mAdapter.addAll(result);
					if (listener != null) {
						listener.onMenuClick(mAdapter.getItem(0), false);
					}
				}
			}

			@Override
			public void onError(WSError e) {
				// The error's state code is turned into a message and shown as a toast.
				ToastTool.show(ParseTool.parseResultCode(e.getState()));
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
		// The avatar and the name share one action.
		case R.id.tv_name:
			if (WSAplication.getInstance().getCurrentUser() == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
				// The member id travels under the key "memberId".
				intent.putExtra("memberId", WSAplication.getInstance().getCurrentUser().getId());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	public OnMenuClickListener getOnMenuClickListener() {
		return listener;
	}
	
	public void setOnMenuClickListener(OnMenuClickListener l) {
		listener = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			// The tapped row's tag is sent with autoToggle true, so the host closes or opens the
			// pane.
			listener.onMenuClick(mAdapter.getItem(position), true);
		}
	}
	
	/**
	 * Does nothing before init has created the adapter. With no tags loaded it requests them
	 * again; otherwise it resends the first tag without toggling, so the host can refresh its
	 * content.
	 */
	public void tryReload() {
		if (mAdapter != null) {
			if (mAdapter.size() == 0) {
				mAdapter.clear();
				loadTag();
			} else {
				if (listener != null) {
					listener.onMenuClick(mAdapter.getItem(0), false);
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
