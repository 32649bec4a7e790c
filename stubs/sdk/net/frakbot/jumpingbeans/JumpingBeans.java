/*
 * Each character from start up to end gets a span whose baseline shift follows its own endlessly
 * repeating animator; wave spreads their start delays over half a loop, and stopJumping cancels
 * every animator and puts the saved plain text back.
 */
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * Replacement for the JumpingBeans library (not served by any registry): the characters of a
 * TextView's text between start and end jump in a loop, one after another for a wave, until
 * stopJumping puts the plain text back.
 */
public class JumpingBeans {
	private final TextView textView;
	private final CharSequence text;
	private final ValueAnimator[] animators;

	private JumpingBeans(TextView textView, int start, int end, boolean wave, int loopDuration) {
		this.textView = textView;
		text = textView.getText().toString();
		SpannableString jumping = new SpannableString(text);
		animators = new ValueAnimator[Math.max(0, end - start)];
		float height = textView.getTextSize() / 3;
		for (int i = 0; i < animators.length; i++) {
			final Bean bean = new Bean();
			jumping.setSpan(bean, start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Up and down in the first half of each loop, still in the second.
			animators[i] = ValueAnimator.ofFloat(0, -height, 0, 0, 0);
			animators[i].setDuration(loopDuration);
			animators[i].setRepeatCount(ValueAnimator.INFINITE);
			animators[i].setStartDelay(wave ? (long) loopDuration * i / (2 * animators.length) : 0);
			animators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					bean.shift = (Float) animation.getAnimatedValue();
					JumpingBeans.this.textView.invalidate();
				}
			});
		}
		textView.setText(jumping);
		for (ValueAnimator animator : animators) {
			animator.start();
		}
	}

	public void stopJumping() {
		for (ValueAnimator animator : animators) {
			animator.cancel();
		}
		textView.setText(text);
	}

	private static class Bean extends MetricAffectingSpan {
		float shift;

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += (int) shift;
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift += (int) shift;
		}
	}

	public static class Builder {
		private TextView textView;
		private int start;
		private int end;
		private boolean wave;
		private int loopDuration;

		public Builder makeTextJump(TextView textView, int start, int end) {
			this.textView = textView;
			this.start = start;
			this.end = end;
			return this;
		}

		public Builder setIsWave(boolean wave) {
			this.wave = wave;
			return this;
		}

		public Builder setLoopDuration(int loopDuration) {
			this.loopDuration = loopDuration;
			return this;
		}

		public JumpingBeans build() {
			return new JumpingBeans(textView, start, end, wave, loopDuration);
		}
	}
}
