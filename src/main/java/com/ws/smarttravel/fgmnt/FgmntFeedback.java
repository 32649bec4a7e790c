/*
 * Feedback entry shown as an animated image; tapping it drops down a popup with a text box and a
 * commit button. On commit, non-empty text becomes a user reply in the feedback library's default
 * conversation, is synced, and is recorded in SharedPreferenceManager. The fragment then asks
 * HomeActivity to remove it and closes the popup. The animation runs between onResume and onPause.
 * The popup is built once, together with the kept root view.
 */
package com.ws.smarttravel.fgmnt;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.tools.SharedPreferenceManager;

import java.util.List;

public class FgmntFeedback extends Fgmnt implements View.OnClickListener {

	private ImageView mImage;
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and builds the popup only once; later calls detach and reuse the same root
		// view.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_feedback, null);
			init(inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		return mRootView;
	}

	private EditText mContent;
	private Button mCommit;
	private PopupWindow mPopupWindow;

	private void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mImage = (ImageView) mRootView.findViewById(R.id.iv_fb);
		mImage.setOnClickListener(this);
		initDropDown();
	}

	@Override
	public void onResume() {
		super.onResume();
		((AnimationDrawable) mImage.getDrawable()).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		((AnimationDrawable) mImage.getDrawable()).stop();
	}

	private void initDropDown() {
		View pwContentView = getActivity().getLayoutInflater().inflate(
				R.layout.popup_window_feedback, null);
		mCommit = (Button) pwContentView.findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);
		mContent = (EditText) pwContentView.findViewById(R.id.et_content);
		mPopupWindow = new PopupWindow(pwContentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background, together with setOutsideTouchable, lets a touch outside close the popup.
		// Focusable lets the edit text take keyboard input, and ADJUST_RESIZE resizes the window
		// for the soft keyboard.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupWindowFeedbackAnimStyle);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();

	}

	private Conversation mConversation;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// The conversation is created on the first commit and reused for later ones.
			if (mConversation == null) {
				mConversation = new FeedbackAgent(getActivity())
						.getDefaultConversation();
			}
			String content = mContent.getText().toString();
			// Empty text skips sending, but the fragment is still removed and the popup closed.
			if (!TextUtils.isEmpty(content)) {
				mConversation.addUserReply(content);
				sync();
				SharedPreferenceManager.getInstance().setFeedBacked();
			}
			// Relies on the static HomeActivity.instance being set while this fragment is shown.
			HomeActivity.instance.removeFeedbackFragment();
			mPopupWindow.dismiss();
			break;
		case R.id.iv_fb:
			mPopupWindow.showAsDropDown(mImage);
			mContent.requestFocus();
			break;
		default:
			break;
		}

	}

	private void sync() {
		// Both callbacks only log, so no sync result reaches the screen.
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				Log.d(TAG, "onSendUserReply");
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				Log.d(TAG, "onReceiveDevReply");
			}
		});
	}

}
