/*
 * Extends ViewFlipper to report the child count and the new displayed index to an optional
 * listener after each showNext or showPrevious. It also blocks the parent from intercepting
 * touches from down until up or cancel. A WSIndicator reference can be stored and read back
 * through a setter and getter.
 */
package com.ws.smarttravel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class WSViewFlipper extends ViewFlipper
{
	
	private OnViewChangeListener mViewChange;

	private WSIndicator mIndicator;
	public WSViewFlipper(Context context)
	{
		super(context);
	}

	public WSViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	public void showNext() {
		super.showNext();
		if(mViewChange!=null){
			// Read after super so the index is the new child. ViewFlipper wraps around, so showing
			// child 2 of 3 and calling showNext reports (3, 0).
			mViewChange.onViewChange(getChildCount(),getDisplayedChild());
		}
	}
	@Override
	public void showPrevious() {
		super.showPrevious();
		if(mViewChange!=null){
			mViewChange.onViewChange(getChildCount(),getDisplayedChild());
		}
	}
	//按下时禁止父布局拦截触摸事件，抬起或取消时恢复
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getAction is not masked, so only plain down, up and cancel match. Every event still goes
		// to super.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				this.requestDisallowInterceptTouchEvent(false);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public OnViewChangeListener getOnViewChangeListener()
	{
		return mViewChange;
	}



	public void setOnViewChangeListener(OnViewChangeListener vL)
	{
		mViewChange = vL;
	}

	public interface OnViewChangeListener
	{
		/**
		 * count is the number of children and index is the displayed child, counted from 0.
		 */
		void onViewChange(int count,int index);
	}

	public WSIndicator getIndicator()
	{
		return mIndicator;
	}

	public void setIndicator(WSIndicator mIndicator)
	{
		this.mIndicator = mIndicator;
	}

	

}
