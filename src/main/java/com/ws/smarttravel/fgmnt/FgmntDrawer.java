/*
 * Side drawer that shows the current user's name, avatar and unread personal message count, with
 * entries for conversations, settings, feedback and rating in the app market. The root view is
 * inflated once and reused. init looks up views and attaches one shared touch listener that
 * toggles each entry's highlight view through refreshState, while clicks go to onClick. The avatar
 * header, conversations and settings open their screens only when isLoggedIn() returns true;
 * feedback and rating open regardless. refresh runs on every resume to pick up the current user
 * and unread count from the application object.
 */
package com.ws.smarttravel.fgmnt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.FeedbackActivity;
import com.ws.smarttravel.activity.MemberInfoActivity;
import com.ws.smarttravel.activity.MyConversationActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SettingsActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.tools.ComTool;

public class FgmntDrawer extends Fgmnt implements View.OnClickListener {

	private LinearLayout mConversation, mSettings, mFeedback, mAssess;
	private View mC, mS, mF, mA;
	private ImageView mHead;
	private TextView mName;
	public View mRootView;
	private TextView mUnReadLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only once keeps the views and listeners across view recreation. Detaching from
		// the old parent lets the same view be returned again, since a view can have only one
		// parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_drawer, container,
					false);
			init();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		return mRootView;
	}

	private void init() {
		mConversation = (LinearLayout) mRootView
				.findViewById(R.id.ll_conversation);
		// Each entry holds its own highlight view, looked up inside that entry.
		mC = mConversation.findViewById(R.id.v_conversation);
		mSettings = (LinearLayout) mRootView.findViewById(R.id.ll_setting);
		mS = mSettings.findViewById(R.id.v_setting);
		mFeedback = (LinearLayout) mRootView.findViewById(R.id.ll_feedback);
		mF = mFeedback.findViewById(R.id.v_feedback);
		mAssess = (LinearLayout) mRootView.findViewById(R.id.ll_assess);
		mA = mAssess.findViewById(R.id.v_assess);

		// touchListener is a field initialised with the instance, so it already exists when init
		// runs.
		mConversation.setOnTouchListener(touchListener);
		mConversation.setOnClickListener(this);
		mSettings.setOnTouchListener(touchListener);
		mSettings.setOnClickListener(this);
		mFeedback.setOnTouchListener(touchListener);
		mFeedback.setOnClickListener(this);
		mAssess.setOnTouchListener(touchListener);
		mAssess.setOnClickListener(this);
		mHead = (ImageView) mRootView.findViewById(R.id.iv_head);
		mName = (TextView) mRootView.findViewById(R.id.tv_name);
		mUnReadLabel = (TextView) mRootView.findViewById(R.id.tv_unread_msg_count);
		mRootView.findViewById(R.id.rl_head).setOnClickListener(this);

	}

	/**
	 * Shows the touched entry's highlight while pressed and hides it as INVISIBLE, which keeps its
	 * layout space. Views with other ids are ignored.
	 */
	void refreshState(View v, boolean pressed) {
		switch (v.getId()) {
		case R.id.ll_conversation:
			mC.setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
			break;
		case R.id.ll_setting:
			mS.setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
			break;
		case R.id.ll_feedback:
			mF.setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
			break;
		case R.id.ll_assess:
			mA.setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_head:
			if (isLoggedIn()) {
				Intent intent = new Intent(getActivity(),
						MemberInfoActivity.class);
				// Passes the logged-in user's id as "memberId", so the profile screen opens for
				// that user.
				intent.putExtra("memberId", WSAplication.getInstance()
						.getCurrentUser().getId());
				startActivity(intent);
			}
			break;
		case R.id.ll_conversation:
			if (isLoggedIn()) {
				startActivity(new Intent(getActivity(),
						MyConversationActivity.class));
			}
			break;
		case R.id.ll_setting:
			if (isLoggedIn()) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
			}
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.ll_assess:
			// Builds a market: URI from this app's package name. If no app handles it,
			// startActivity throws, and the catch keeps that from escaping the click handler.
			String mAddress = "market://details?id="
					+ getActivity().getPackageName();
			Intent marketIntent = new Intent("android.intent.action.VIEW");
			marketIntent.setData(Uri.parse(mAddress));
			try {
				startActivity(marketIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				refreshState(v, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				refreshState(v, false);
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the highlight changes.
			return false;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		// Without a current user, the name shows a login prompt and the default avatar. With one,
		// the avatar URL is joined from ComTool.host, a fixed path and the user's picture path.
		if (WSAplication.getInstance().getCurrentUser() != null) {
			mName.setText(WSAplication.getInstance().getCurrentUser().getNickName());
			ImageLoader.getInstance().displayImage(
					"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
							+ WSAplication.getInstance().getCurrentUser()
									.getPicPath(), mHead);
		} else {
			mName.setText("还未登录，点击登录");
			mHead.setImageDrawable(getResources().getDrawable(
					R.drawable.default_head1));
		}
		
		int unreadMsgCount = WSAplication.getInstance().getUnreadPersonalMsgCount();
		// Counts of zero or less hide the badge; a count of 3 shows "3".
		if (unreadMsgCount > 0) {
			mUnReadLabel.setText(String.valueOf(unreadMsgCount));
			mUnReadLabel.setVisibility(View.VISIBLE);
		} else {
			mUnReadLabel.setVisibility(View.INVISIBLE);
		}
	}

}
