/*
 * Draws a row of page dots, one per child of the attached ViewGroup, or 3 when none is attached,
 * plus one active dot. In snap mode the active dot sits on the position from onSwitched. Otherwise
 * it slides with the offset reported to onScrolled. When fadeOut is set, each update shows the
 * view and restarts a FadeTimer background task. When that task finishes, a fade-out animation
 * runs, and its end sets the view to GONE until the next update.
 */
package com.ws.smarttravel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ws.smarttravel.activity.R;

public class WSIndicator extends View implements Animation.AnimationListener{
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    private float mRadius = 4;
    private float mRadiusInactive = 4;
    private float mRadiusActive = 4;
    
    private float spacing = 4;
    private int fadeOutTime = 0;
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentScroll = 0;
    private int currentPosition = 0;
    private int flowWidth = 0;

    private ViewGroup viewFlow;
    private Animation animation;
    private FadeTimer timer;

    /**
     * Handed to the fade-out animation in onPostExecute, so onAnimationEnd below hides the view.
     */
    public Animation.AnimationListener animationListener = this;
	private boolean mSnap = false;

    /**
     * The code path does not add the diameter to spacing here, unlike the attribute constructor,
     * so dots are 4 px apart centre to centre with a 4 px radius.
     */
    public WSIndicator(Context context) {
        super(context);

        initColors(Color.WHITE, Color.WHITE, STYLE_FILL, STYLE_STROKE);
    }

    public WSIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int defaultFillColor = 0xFFFFFFFF;
        final int defaultOrientation = STYLE_FILL;
        final int defaultStrokeColor = 0x44FFFFFF;
        final float defaultRadius = 4.0f;
        final float defaultSpacing = 4.0f;

        // Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WSIndicator);

        int fillStyle = a.getInt(R.styleable.WSIndicator_activeType, defaultOrientation);
        int fillColor = a.getColor(R.styleable.WSIndicator_fillColor, defaultFillColor);
        int strokeStyle = a.getInt(R.styleable.WSIndicator_inactiveType, STYLE_STROKE);
        int pageColor = a.getColor(R.styleable.WSIndicator_pageColor, defaultStrokeColor);
        mRadius = a.getDimension(R.styleable.WSIndicator_radius, defaultRadius);
        mRadiusActive = mRadius;
        mRadiusInactive = mRadius;
        spacing = a.getDimension(R.styleable.WSIndicator_spacing, defaultSpacing);
        // spacing becomes centre-to-centre distance, the gap plus one diameter. Radius 4 and
        // spacing 4 give 12.
        spacing += 2 * mRadiusActive;
        fadeOutTime = a.getInt(R.styleable.WSIndicator_fadeOut, 0);
        mSnap = a.getBoolean(R.styleable.WSIndicator_indicatorSnap,false);
        // Retrieve the colors to be used for this view and apply them.
        initColors(fillColor, pageColor, fillStyle, strokeStyle);

        a.recycle();
    }

    private void initColors(int fillColor, int pageColor, int fillStyle, int strokeStyle) {
        // Apply fill color
        switch (strokeStyle) {
            case STYLE_FILL:
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;

            case STYLE_STROKE:
            default:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth == 0) {
                    // A stroke width of 0 draws a one-pixel hairline, so one physical pixel is
                    // expressed as 1 / density.
                    strokeWidth = 1f / getResources().getDisplayMetrics().density;
                }
                // A stroke is centred on the circle's outline. Shrinking the radius by half the
                // stroke keeps the outer edge within mRadius.
                mRadiusInactive -= strokeWidth / 2.0f;
                break;
        }
        mPaintInactive.setColor(pageColor);

        // Apply stroke color
        switch (fillStyle) {
            case STYLE_STROKE:
                mPaintActive.setStyle(Paint.Style.STROKE);
                // This reads the stroke width from mPaintInactive, not from mPaintActive.
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth == 0) {
                    strokeWidth = 1f / getResources().getDisplayMetrics().density;
                }
                mRadiusActive -= strokeWidth / 2.0f;
                break;

            case STYLE_FILL:
            default:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
        }
        mPaintActive.setColor(fillColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = 3;
        if (viewFlow != null)
            count = viewFlow.getChildCount();

        // Draw stroked circles
        float centeringOffset = 0;
        for (int iLoop = 0; iLoop < count; iLoop++) {
            canvas.drawCircle(getPaddingLeft() + mRadius + iLoop * spacing  + centeringOffset, getPaddingTop() + mRadius, mRadiusInactive, mPaintInactive);

        }

        // Draw the filled circle according to the current scroll
        float cX = 0;
        if (mSnap) {
        	cX = (currentPosition) * spacing;
        } else {
        	if (flowWidth != 0) {
        		// One full page width of scroll moves the dot by one spacing. For example, scroll
        		// 1080, flowWidth 720 and spacing 12 give 18, halfway between the second and third
        		// dots.
        		cX = (currentScroll * spacing) / flowWidth;
        	}
        }
        canvas.drawCircle(getPaddingLeft() + mRadius + cX  + centeringOffset, getPaddingTop() + mRadius, mRadiusActive, mPaintActive);
    }

    public void onSwitched(View view, int position) {
        // The position is always stored, but in scroll mode it does not trigger a redraw.
        currentPosition = position;
        if (mSnap) {
            setVisibility(VISIBLE);
            resetTimer();
            invalidate();
        }
    }

    public void setViewFlow(ViewGroup view) {
        resetTimer();
        viewFlow = view;
        // This is 0 if the view has not been measured yet. onScrolled reads the width again on
        // every call.
        flowWidth = viewFlow.getMeasuredWidth();
        invalidate();
    }

    public void onScrolled(int h, int v, int oldh, int oldv) {
        // viewFlow must be set with setViewFlow before this is called, because its width is read
        // on the next line.
        currentScroll = h;
        flowWidth = viewFlow.getMeasuredWidth();
        if (!mSnap) {
            setVisibility(VISIBLE);
            resetTimer();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int count = 3;
            if (viewFlow != null)
                count = viewFlow.getChildCount();
            // The width fits count dots. Radius 4, spacing 12, 3 dots and no padding give 8 + 2 *
            // 12 = 32 px.
            result = (int) (getPaddingLeft() + getPaddingRight() + 2 * mRadius + (count - 1) * spacing);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The extra pixel keeps the bottom edge of the antialiased circles from being clipped
            // when the float height is truncated.
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setFillColor(int fillColor) {
        mPaintActive.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintInactive.setColor(strokeColor);
        invalidate();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void resetTimer() {
        // A fadeOut of 0 turns the fade off, and the indicator stays visible.
        if (fadeOutTime > 0) {
            if (timer != null && timer._run) {
                // A running task is reused by zeroing its counter. An AsyncTask can execute only
                // once, so a finished task is replaced with a new one.
                timer.resetTimer();
            } else {
                timer = new FadeTimer();
                timer.execute();
            }
        }
    }

    private class FadeTimer extends AsyncTask<Void, Void, Void> {

        /**
         * Counts ticks of roughly one millisecond. It is synchronized with resetTimer because the
         * UI thread zeroes it while the background thread increments it.
         */
        private int timer = 0;
        private boolean _run = true;

        public synchronized void resetTimer() {
            timer = 0;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            while (_run) {
                try {
                    Thread.sleep(1);
                    synchronized (this) {
                        timer++;
                        // The loop ends only when the counter equals fadeOutTime exactly.
                        if (timer == fadeOutTime) {
                            _run = false;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the animation can be started here.
            animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            animation.setAnimationListener(animationListener);
            startAnimation(animation);
        }

    }

}
