/*
 * Shows a dialog with an image and text that stays up for at least minShowTime milliseconds. Both
 * show overloads record the moment of showing, and dismiss compares the elapsed time with it. When
 * it is too soon, a background thread sleeps for the remainder and then posts the dismissal to the
 * main thread through the shared handler. mImg and mText are public so that callers can fill them
 * once the view exists.
 */
package com.ws.smarttravel.fgmnt;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;

public class ModelDialogFgmnt extends DialogFragment {
	public ImageView mImg;
	public TextView mText;
	private long minShowTime = 1000;

	private long time;

	/**
	 * Created in onCreate, which runs on the main thread, so posted dismissals run there; being
	 * static, the handler of the most recently created instance serves all instances.
	 */
	private static Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NORMAL, R.style.dialog);

		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmnt_dialog_model, null);

		mImg = (ImageView) v.findViewById(R.id.iv_image);
		mText = (TextView) v.findViewById(R.id.tv_01);
		return v;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// The clock starts after super.show returns; dismiss measures elapsed time from here.
		time = System.currentTimeMillis();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		time = System.currentTimeMillis();

		return super.show(transaction, tag);
	}

	@Override
	public void dismiss() {
		// 显示时间不足minShowTime时，延迟到满足后再关闭
		final long showed = System.currentTimeMillis() - time;
		// Example: with minShowTime 1000 and dismiss called 300 ms after show, the thread sleeps
		// 700 ms before closing; at 1200 ms the dialog closes at once.
		if (showed < minShowTime) {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(minShowTime - showed);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// The fragment may have been removed during the wait; with no
								// fragment manager, the dismissal is skipped. The screen may have
								// saved its state during the wait, so the state loss is allowed.
								if (getFragmentManager() != null) {
									ModelDialogFgmnt.super.dismissAllowingStateLoss();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			super.dismiss();
		}
	}

	public long getMinShowTime() {
		return minShowTime;
	}

	public void setMinShowTime(long time) {
		this.minShowTime = time;
	}
}
