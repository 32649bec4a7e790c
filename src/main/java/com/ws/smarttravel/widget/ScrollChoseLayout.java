/*
 * Shows a stack of cards, one per data item, that the user drags sideways with one finger. The top
 * card is the last child, because addCard always inserts at index 0. onTouchEvent moves that card
 * as the finger moves. On release, handleView either slides it back or animates it off screen.
 * After a fling, the next item taken from the data list is added at the bottom, the flung card is
 * removed and the listener gets that card's tag. While the fling animation runs, `locked` makes
 * the layout ignore touches.
 */
package com.ws.smarttravel.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ws.smarttravel.base.SimpleAnimatorListener;

import java.util.List;

public abstract class ScrollChoseLayout<T> extends FrameLayout {

	
	/**
	 * These thresholds are in dp. init multiplies each by screen density, so at density 2 they
	 * become 800 px/s, 50 px and 300 px.
	 */
	private static final float MIN_FLY_X_VELOCITY = 400;
	private static final float MIN_FLY_DISTANCE = 25;
	private static final float MIN_ACT_DISTANCE = 150;
	private static final int DEFAULT_CACHE_COUNT = 2;
	
	/**
	 * Static, so every instance shares it, and each init call overwrites it with the value for its
	 * own context's density.
	 */
	private static float act_distance;
	private float minVelocity;
	private float minDistance;
	private int cacheCount;
	private float touchSlop;
	/** 记录最后按下的位置 */
	private float mLastX;
	private VelocityTracker mVelocityTracker;
	private float mInitialX;
	/** The ID of the pointer for movement tracking */
	private int mActivePointId;
	private float upX;
	private float translateX;
	private boolean isDraged;
	/** 布局被锁位 */
	private boolean locked;
	private onScrollOverListener<T> listener;
	/** 数据集 */
	private List<T> mData;
	/** 无效的pointerId */
	private int INVALID_POINTER = -1; 
	/**
	 * The returned view's tag is cast to T and passed to the listener after a swipe, so
	 * implementations should tag each card with its item.
	 */
	abstract View getCard(T data,ViewGroup parent);
	

	public ScrollChoseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScrollChoseLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollChoseLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		cacheCount=DEFAULT_CACHE_COUNT;
		touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
		float density = getContext().getResources().getDisplayMetrics().density;
		act_distance = MIN_ACT_DISTANCE * density;
		minDistance = MIN_FLY_DISTANCE * density;
		minVelocity = MIN_FLY_X_VELOCITY * density;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
		// A fling animation is still running. Returning false drops the whole gesture until
		// onAnimationEnd clears the lock.
		if(locked) return false;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		 mVelocityTracker.addMovement(event);
		super.onTouchEvent(event);
		if(getChildCount()>0){
			
			 final int action = event.getAction();
		        switch (action & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_DOWN: {
		            	Log.d("onTouchEvent", "down"+event.getRawX());
		            	mInitialX=event.getX();
		                mLastX = mInitialX;
		                // Pointer 0 is the active pointer until a second finger lands or this one
		                // lifts.
		                mActivePointId = MotionEventCompat.getPointerId(event, 0);
		                break;
		            }
		            	
		            case MotionEvent.ACTION_MOVE: {
		            	Log.d("onTouchEvent", "move"+event.getRawX());
		            	
		            	// isDraged becomes true on the first move event whether or not the slop
		            	// was crossed.
		            	if(!isDraged){
		                final int pointerId = mActivePointId;
		                Log.d("onTouchEvent", pointerId+"");
		                final int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
		                final float x = MotionEventCompat.getX(event, pointerIndex);
		                float xDiff = Math.abs(x - mLastX);
		                // Touch enough distance.
		                if (xDiff >= touchSlop) {
		                	// On the first move mLastX equals mInitialX, so this sets mLastX to x
		                	// itself. For example, a down at 100 and a first move at 130 with slop
		                	// 16 gives mLastX 130 and a deltaX of 0, so the card does not jump by
		                	// the slop. A move under the slop leaves mLastX at 100, and the small
		                	// delta is applied.
		                	mLastX=x-mInitialX>0?mInitialX+xDiff:mInitialX-xDiff;
		                }
		                isDraged=true;
		            }
		            if(isDraged){
		                final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointId);
		                final float x = MotionEventCompat.getX(event, pointerIndex);
		                float deltaX = x - mLastX;
		                // translateX adds up the deltas, so the card follows the finger relative
		                // to where the drag began.
		                translateX += deltaX;
						mLastX=x;
		                // The top card is the last child, because addCard inserts new cards at the
		                // bottom.
		                View v = getChildAt(getChildCount()-1);
		                v.setTranslationX(translateX);
		            }
		                break;
		            }
		                
		            case MotionEvent.ACTION_CANCEL:{
		            	Log.d("onTouchEvent", "cancel"+event.getRawX());
		            	upX=event.getX();
		                translateX=0f;
		            	mActivePointId=INVALID_POINTER;
		            	// handleView still reads the velocity tracker, so the tracker is recycled
		            	// only after it returns.
		            	handleView();
		            	isDraged=false;
		            	mVelocityTracker.recycle();
		                mVelocityTracker = null;
		                break;
		            }
		            case MotionEvent.ACTION_UP: {
		            	Log.d("onTouchEvent", "up"+event.getRawX());
		            	upX=event.getX();
		            	translateX=0f;
		            	mActivePointId=INVALID_POINTER;
		            	handleView();
		            	isDraged=false;
		                mVelocityTracker.recycle();
		                mVelocityTracker = null;
		                break;
		            }
		                
		                
		            // The new finger becomes the active pointer, and mLastX is reset to its x so
		            // the next move measures from there instead of jumping.
		            case MotionEvent.ACTION_POINTER_DOWN: {
		            	Log.d("onTouchEvent", "point_down"+event.getRawX());
		            	final int pointerIndex = MotionEventCompat.getActionIndex(event);
		            	final float x = MotionEventCompat.getX(event, pointerIndex);
		            	mLastX = x;
		                mActivePointId = MotionEventCompat.getPointerId(event, pointerIndex);
		            	
		                break;
		            }

		                
		            case MotionEvent.ACTION_POINTER_UP:
		            	Log.d("onTouchEvent", "point_up"+event.getRawX());
		            	onSecondaryPointerUp(event);
		            	// Reads the pointer that is active after onSecondaryPointerUp, so the next
		            	// move's delta starts from that finger's current position.
		            	final int pointerIndex = MotionEventCompat.findPointerIndex(event,mActivePointId);
		            	final float x = MotionEventCompat.getX(event, pointerIndex);
		            	mLastX = x;
		                break;
		                
		        }
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Always returns true, even after an exception, so the layout keeps receiving the rest of
		// the gesture.
		return true;
	}
	private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == mActivePointId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastX = MotionEventCompat.getX(ev, newPointerIndex);
            mActivePointId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }
	private void handleView() {
		// Net move from down to release, in this view's x (as the move steps read it).
		float x =upX-mInitialX;
		final View v = getChildAt(getChildCount()-1);
		// 1000 makes the velocity come out in pixels per second, the same unit as minVelocity.
		mVelocityTracker.computeCurrentVelocity(1000);
		// A fling needs a move beyond act_distance, or a move beyond minDistance together with a
		// fast velocity in the same direction, where t / x > 0. At density 2, a 60 px drag to the
		// right released at 1000 px/s flings right. The same drag at -1000 px/s snaps back. A 320
		// px drag flings at any speed.
		float t=mVelocityTracker.getXVelocity(mActivePointId);
		// fling the view
		if (Math.abs(x) > act_distance||(Math.abs(x) > minDistance
				&& Math.abs(t) > minVelocity
				&& t / x > 0)) {
			
			if (x > 0) {
				locked = true;
				ViewPropertyAnimator.animate(v).setDuration(200)
						.setListener(new SimpleAnimatorListener(){
							@Override
							public void onAnimationEnd(Animator arg0) {
								removeRight(v);
								locked=false;
							}
							}).translationX(getWidth() * 1.5f);
			} else {
				locked = true;
				ViewPropertyAnimator.animate(v).setDuration(200)
						.setListener(new SimpleAnimatorListener(){
						@Override
						public void onAnimationEnd(Animator arg0) {
							removeLeft(v);
							locked=false;
						}
						}).translationX(-getWidth() * 1.5f);
			}
		}else{
		// Animate view back to original position
		ViewPropertyAnimator.animate(v).setDuration(100).translationX(0);
		}
		
	}
	/**
	 * 移除左边
	 * @param v  移除视图
	 */
	private void removeLeft(View v){
		if (mData.size()>0) {
			// The replacement card goes in before the flung view is removed, so the stack never
			// drops below its cached depth while data remains.
			addCard(getCard(mData.remove(0),this));

		}
		removeView(v);
		if(listener!=null)
			listener.onScroll2Left(v, (T) v.getTag());
	}
	/**
	 * 移除右边
	 * @param v  移除视图
	 */
	private void removeRight(View v){
		// Same refill as removeLeft. Both directions consume the next item from the head of mData.
		if (mData.size()>0) {
			addCard(getCard(mData.remove(0),this));

		}
		removeView(v);
		if(listener!=null)
			listener.onScroll2Right(v,(T) v.getTag());
	}
	
	public onScrollOverListener<T> getListener() {
		return listener;
	}

	public void setListener(onScrollOverListener<T> listener) {
		this.listener = listener;
	}

	public List<T> getData() {
		return mData;
	}

	public void setData(List<T> mData) {
		// The layout keeps the caller's list and removes items from it as cards are built. The
		// list's remaining contents are the items not yet shown.
		this.mData = mData;
		initData();
	}


	public interface onScrollOverListener<T> {
		void onScroll2Left(View v,T t);
		void onScroll2Right(View v,T t);
	}


	public int getCacheCount() {
		return cacheCount;
	}

	public void setCacheCount(int cacheCount) {
		// Takes effect only on the next setData, because only initData reads it.
		this.cacheCount = cacheCount;
	}
	/**
	 * 根据缓存数量加载卡片
	 */
	private void initData(){
		// Always loads the first two items, even when cacheCount is below two. Extra cards beyond
		// two are capped by what the list still holds. For example, cacheCount 4 and 5 items give
		// 2 + min(2, 3) = 4 cards, with 1 item left.
		if(mData==null||mData.size()<=0) return;
		T t=mData.remove(0);
		addCard(getCard(t, this));
		if (mData.size()>0) {
			addCard(getCard(mData.remove(0),this));
		}
		if(cacheCount>DEFAULT_CACHE_COUNT){
			int count=cacheCount-DEFAULT_CACHE_COUNT>mData.size()?mData.size():cacheCount-DEFAULT_CACHE_COUNT;
			for(int i=0;i<count;i++){
				addCard(getCard(mData.remove(0),this));
			}
		}
		
	}
	/**
	 * 将视图添加到最底层
	 * @param v  添加的视图
	 */
	private void addCard(View v){
		// Index 0 is drawn under every other child, so the first data item ends up on top of the
		// stack.
		addView(v,0);
	}
}
