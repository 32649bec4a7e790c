/*
 * Runs a voice search screen: tapping the microphone image starts the speech recognizer, whose
 * listener collects text pieces into mResultText and switches the icon by volume. When the final
 * piece arrives, the spoken query is shown as a right-hand bubble and handed to SearchTask, which
 * searches in the background. Its outcome becomes a left-hand bubble that the synthesizer also
 * reads aloud, and a search with hits opens SearchResultActivity with the query. The root view,
 * recognizer and synthesizer are built once in init and released in onDestroy.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SearchResultActivity;
import com.ws.smarttravel.entity.SearchGoodsResult;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.JsonParser;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class FgmntVoiceSearch extends Fgmnt implements OnClickListener {
	private View mRootView;
	private ImageView mImage;
	private TextView mTView;
	/**
	 * Queues scroll requests so that they run after the current call has returned, once the bubble
	 * just added can be measured.
	 */
	private Handler handler = new Handler();

	private ScrollView mScroll;
	private LinearLayout.LayoutParams rightParams;
	private LinearLayout.LayoutParams leftParams;

	private LinearLayout mLinearLayout;

	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音合成对象
	private SpeechSynthesizer mTts;

	/**
	 * mVoice0 is the idle icon and mVoice the listening icon at zero volume; mVoice1 to mVoice3
	 * are the rising volume levels chosen in onVolumeChanged.
	 */
	private Drawable mVoice0;
	private Drawable mVoice1;
	private Drawable mVoice2;
	private Drawable mVoice3;
	private Drawable mVoice;
	/**
	 * Holds the text of one recognition session; voiceSearch replaces it before each start, so
	 * pieces from an earlier session never carry over.
	 */
	private StringBuilder mResultText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and init is run only on the first call; later calls reuse the same
		// view, so the conversation bubbles survive when the fragment's view is recreated.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_voice_search, null);

			init();
		}
		// A reused view may still be attached to its old container, and a view that has a parent
		// cannot be added again, so the old parent's children are removed first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		return mRootView;
	}

	private void init() {
		mImage = (ImageView) mRootView.findViewById(R.id.iv_speech);
		mScroll = (ScrollView) mRootView.findViewById(R.id.sv);
		mTView = (TextView) mRootView.findViewById(R.id.tv_speech);
		mLinearLayout = (LinearLayout) mRootView
				.findViewById(R.id.ll_speech_result);

		mImage.setOnClickListener(this);
		mTView.setText("点击开始聆听");
		mImage.setImageResource(R.drawable.icon_voice_no);

		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(getActivity(), null);// 初始化听写Recognizer对象
		// 设置听写参数
		mIat.setParameter("domain", "iat");// 短信和日常用语：iat
		mIat.setParameter("language", "zh_cn");// 设置中文
		mIat.setParameter("accent", "mandarin");// 设置普通话

		mTts = SpeechSynthesizer.createSynthesizer(getActivity(), null);// 初始化语音合成对象
		mTts.setParameter("voice_name", "xiaoyan");// 设置发音人
		mTts.setParameter("speed", "50");// 设置语速
		mTts.setParameter("volume", "80");// 设置音量

		// rightParams places the user's bubbles and leftParams the replies; both have a 15dp top
		// margin converted to pixels.
		rightParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rightParams.gravity = Gravity.RIGHT;
		rightParams.topMargin = OperTool.dip2px(getActivity(), 15);

		leftParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftParams.gravity = Gravity.LEFT;
		leftParams.topMargin = OperTool.dip2px(getActivity(), 15);

		mVoice = getResources().getDrawable(R.drawable.icon_voice);
		mVoice0 = getResources().getDrawable(R.drawable.icon_voice_no);
		mVoice1 = getResources().getDrawable(R.drawable.icon_voice_1);
		mVoice2 = getResources().getDrawable(R.drawable.icon_voice_2);
		mVoice3 = getResources().getDrawable(R.drawable.icon_voice_3);
	}

	@Override
	public void onDestroy() {
		// The recogniser and the synthesiser hold the audio engine until they are destroyed.
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
			mTts.stopSpeaking();
			mTts.destroy();
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_speech:
			voiceSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * Callbacks for one listening session; onResult may be called several times, and only the call
	 * with isLast set ends the session.
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {
		// 听写结果回调接口；完整的识别内容是多次结果的累加，
		// isLast等于true时会话结束。
		public void onResult(RecognizerResult results, boolean isLast) {
			// Results can arrive after the fragment is detached; without its activity the text is
			// dropped and no bubble or search is made.
			if (getActivity() != null) {
				String text = JsonParser.parseIatResult(results
						.getResultString());

				mResultText.append(text);
				if (isLast) {
					// 最后的结果
					Log.d(TAG, results.getResultString());
					mImage.setImageDrawable(mVoice0);
					mTView.setText("点击开始聆听");
					Log.d(TAG, text);
					// Example: the pieces "west" and " lake" arriving, the second with isLast set,
					// give one bubble and one search for "west lake".
					addRightView(mResultText.toString());

					// The search runs off the UI thread, with the whole accumulated text as its
					// only parameter.
					new SearchTask()
							.execute(new String[] { mResultText.toString() });
				}
			}

		}

		// 会话发生错误回调接口
		public void onError(SpeechError error) {
			// On error the icon and prompt return to idle, and the SDK's description is shown as a
			// toast; no search is made.
			mImage.setImageDrawable(mVoice0);
			mTView.setText("点击开始聆听");
			ToastTool.show(error.getErrorDescription());
			Log.d(TAG, "speech error");
		}

		// 开始录音
		public void onBeginOfSpeech() {
			mImage.setImageDrawable(mVoice);
			mTView.setText("正在聆听");
		}

		// 结束录音
		public void onEndOfSpeech() {
			Log.d(TAG, "end");
			mImage.setImageDrawable(mVoice0);
			mTView.setText("点击开始聆听");
		}

		// 扩展用接口
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		// 音量变化时切换图标
		public void onVolumeChanged(int volume) {
			Log.d(TAG, volume + "");
			// Volume maps to icons: 0 gives the plain listening icon, 1 to 5 level one, 6 to 10
			// level two, and above 10 level three; e.g. 7 shows mVoice2. A negative value leaves
			// the icon unchanged.
			if (volume == 0) {
				mImage.setImageDrawable(mVoice);
			} else if (volume > 0 && volume <= 5) {
				mImage.setImageDrawable(mVoice1);
			} else if (volume > 5 && volume <= 10) {
				mImage.setImageDrawable(mVoice2);
			} else if (volume > 10) {
				mImage.setImageDrawable(mVoice3);
			}
		}
	};

	/**
	 * Passed to every startSpeaking call; all of its callbacks are empty, so nothing reacts to
	 * playback.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		// 会话结束回调接口
		public void onCompleted(SpeechError error) {
		}

		// 缓冲进度回调
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		// 开始播放
		public void onSpeakBegin() {
		}

		// 暂停播放
		public void onSpeakPaused() {
		}

		// 播放进度回调
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		// 恢复播放回调接口
		public void onSpeakResumed() {
		}

		// 会话事件回调接口
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}
	};

	private void voiceSearch() {
		// A fresh builder for each tap; the recognizer's parameters were already set once in init.
		mResultText = new StringBuilder();
		mIat.startListening(mRecoListener);
	}

	/**
	 * Appends a reply bubble with white text and speaks the same text aloud; the view is returned
	 * so the caller can attach a click handler.
	 */
	private View addLeftView(String content) {
		TextView tv = new TextView(getActivity());
		tv.setTextColor(Color.WHITE);
		tv.setText(content);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setBackgroundResource(R.drawable.speech_left_bg);
		// Inserting at getChildCount appends, which keeps the bubbles in the order they were
		// added.
		mLinearLayout.addView(tv, mLinearLayout.getChildCount(), leftParams);
		mTts.startSpeaking(content, mSynListener);
		smoothScrollToBottom();

		return tv;
	}

	/**
	 * Appends the user's query as a right-aligned bubble; unlike a reply, it is not spoken.
	 */
	private View addRightView(String content) {
		TextView v = new TextView(getActivity());
		v.setText(content);
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		v.setBackgroundResource(R.drawable.speech_right_bg);
		mLinearLayout.addView(v, mLinearLayout.getChildCount(), rightParams);
		smoothScrollToBottom();

		return v;
	}

	/**
	 * The scroll is posted instead of done at once, so it runs after the current call and can
	 * reach the bottom that includes the new child.
	 */
	private void smoothScrollToBottom() {
		handler.post(new Runnable() {

			public void run() {
				mScroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Searches for the recognized text in the background and answers on the UI thread with a
	 * spoken bubble.
	 */
	private class SearchTask extends AsyncTask<String, Void, SearchGoodsResult> {
		/**
		 * Saved in doInBackground so that the click handler and the intent in onPostExecute pass
		 * the same query on.
		 */
		private String key;

		@Override
		protected SearchGoodsResult doInBackground(String... params) {
			key = params[0];
			return ComTool.searchGoods(params[0]);
		}

		@Override
		protected void onPostExecute(SearchGoodsResult result) {
			// The screen may be gone by now; without its activity nothing is shown.
			if (getActivity() == null) {
				return;
			}
			// A result code of 0 means the request succeeded; any other code is turned into a
			// message by ParseTool and spoken with a full stop appended.
			if (result.getResult() == 0) {
				// On success the grid's total picks the reply: 0 gives the not-found message,
				// while e.g. 3 gives a bubble saying three sights were found.
				if (result.getGrid().getTotal() == 0) {
					addLeftView("对不起,没有搜索到相关景点。");
				} else {
					View v = addLeftView("已为您找到" + result.getGrid().getTotal()
							+ "个相关景点。");
					// Tapping this bubble later opens the result list again for the same key.
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									SearchResultActivity.class);
							intent.putExtra(
									"SearchResultActivity_ARG_KEY", key);
							startActivity(intent);
						}
					});

					// The result list is also opened at once, without waiting for a tap.
					Intent intent = new Intent(getActivity(),
							SearchResultActivity.class);
					intent.putExtra("SearchResultActivity_ARG_KEY", key);
					startActivity(intent);
				}
			} else {
				addLeftView(ParseTool.parseResultCode(result.getResult()) + "。");
			}
		}
	}
}
