package com.panoramagl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.panoramagl.transitions.PLITransition;
import com.panoramagl.transitions.PLTransitionBlend;

/**
 * Stand-in for PanoramaGL's PLView (no registry serves PanoramaGL): an Activity that shows the
 * panorama image flat in an ImageView, fading it in for a blend transition. There is no 3D view,
 * so the sensor rotation never starts.
 */
public class PLView extends Activity implements PLIView {
	private ImageView imageView;
	private PLViewListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(onContentViewCreated(imageView));
	}

	/**
	 * Gets the panorama's own view and returns the content view to show.
	 */
	protected View onContentViewCreated(View view) {
		return view;
	}

	public void setListener(PLViewListener listener) {
		this.listener = listener;
	}

	public void setLocked(boolean locked) {
	}

	public void reset() {
	}

	public void startTransition(final PLITransition transition, PLSpherical2Panorama panorama) {
		if (listener != null) {
			listener.onDidBeginTransition(this, transition);
		}
		imageView.setImageBitmap(panorama.image.bitmap);
		imageView.setAlpha(0f);
		long millis = transition instanceof PLTransitionBlend
				? (long) (((PLTransitionBlend) transition).duration * 1000) : 0;
		imageView.animate().alpha(1f).setDuration(millis).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDidEndTransition(PLView.this, transition);
				}
			}
		});
	}

	public boolean startSensorialRotation() {
		return false;
	}

	public void updateInitialSensorialRotation() {
	}
}
