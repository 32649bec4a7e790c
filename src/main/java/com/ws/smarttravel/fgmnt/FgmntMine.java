/*
 * Shows the signed-in user's nickname, head image and unread message count, and turns taps on its
 * rows into other screens. onCreateView inflates the root view and calls init once per fragment
 * object, then reuses that view. onResume calls refresh, which rereads the user and unread count
 * from WSAplication each time. The public static instance field points at this fragment from view
 * creation until onDestroy clears it. Rows that need a user open their screen only when
 * isLoggedIn() returns true.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.FeedbackActivity;
import com.ws.smarttravel.activity.MemberInfoActivity;
import com.ws.smarttravel.activity.MyConversationActivity;
import com.ws.smarttravel.activity.MyIntegralActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SettingsActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.tools.ComTool;

public class FgmntMine extends Fgmnt implements View.OnClickListener {
	/**
	 * 实例
	 */
	public static FgmntMine instance;
	/**
	 * rootView
	 */
	private View mRootView;
	/**
	 * 未读留言
	 */
	private TextView unreadLabel; 
	/**
	 * 头像
	 */
	private ImageView mIVHead;
	/**
	 * 昵称
	 */
	private TextView mNickName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and init runs only on the first call, so listeners and view
		// lookups are set up once and later calls hand back the same view.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fgmnt_home_mine, null);
			init();
		}
		// Set on every view creation, not only the first, so it tracks the latest creation of this
		// object.
		instance = this;
		// A reused root view may still sit in the container of an earlier creation; a view that
		// has a parent cannot be added to another, so its old parent is emptied before the view is
		// returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) {
        	parent.removeAllViews();
        }
		return mRootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because refresh runs on every resume, a login or nickname change made while another
		// screen was in front appears on return.
		refresh();
	}
	
	public void refresh(){
		if(WSAplication.getInstance().getCurrentUser() != null){
			mNickName.setText(WSAplication.getInstance().getCurrentUser().getNickName());
			ImageLoader.getInstance().displayImage("http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + WSAplication.getInstance().getCurrentUser().getPicPath(), mIVHead);
		}else{
			mNickName.setText("还未登录，点击登录");
			mIVHead.setImageDrawable(getResources().getDrawable(R.drawable.default_head1));
		}
		
		// Any count above zero is shown as a number; zero or less hides the label with INVISIBLE,
		// so it keeps its layout space.
		if (WSAplication.getInstance().getUnreadPersonalMsgCount() > 0) {
		    unreadLabel.setText(String.valueOf(WSAplication.getInstance().getUnreadPersonalMsgCount()));
		    unreadLabel.setVisibility(View.VISIBLE);
		} else {
		    unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * refresh reads mIVHead, mNickName and unreadLabel, so init must run first; onCreateView runs
	 * it before the fragment reaches onResume.
	 */
	private void init(){
		mRootView.findViewById(R.id.rl_assess_us).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_feedback).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_setting).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_integral).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_head).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_my_conversation).setOnClickListener(this);
		mIVHead = (ImageView) mRootView.findViewById(R.id.iv_head);
		mNickName = (TextView) mRootView.findViewById(R.id.tv_nickname);
		unreadLabel = (TextView) mRootView.findViewById(R.id.tv_unread_msg_count);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_head:
			// The member id extra is read from the current user, which the isLoggedIn() check
			// above is relied on to make non-null.
			if(isLoggedIn()){
				intent = new Intent(getActivity(), MemberInfoActivity.class);
				intent.putExtra("memberId", WSAplication.getInstance().getCurrentUser().getId());
				startActivity(intent);
			}
			break;
		case R.id.rl_my_conversation:
			if(isLoggedIn()){
				startActivity(new Intent(getActivity(), MyConversationActivity.class));
			}
			break;
		case R.id.rl_setting:
			if(isLoggedIn()){
				startActivity(new Intent(getActivity(), SettingsActivity.class));
			}
			break;
		case R.id.rl_integral:
			if(isLoggedIn()){
				startActivity(new Intent(getActivity(), MyIntegralActivity.class));
			}
			break;
		case R.id.rl_feedback:
			// Feedback is the only row among those needing no login check apart from the rating
			// row.
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.rl_assess_us:
			// Builds a market URI carrying this app's package name, so the store app opens this
			// app's page.
			String mAddress = "market://details?id="+getActivity().getPackageName(); 
			intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mAddress));
			// With no app to handle the market URI, startActivity throws; the exception is caught
			// and printed, so the tap does nothing.
			try{
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
}
