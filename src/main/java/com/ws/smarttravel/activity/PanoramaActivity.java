/*
 * Shows a spherical panorama image whose URL arrives in the ARG_IMG_PATH extra, on top of the
 * panoramagl PLView. onContentViewCreated wraps the library's view in the activity_paranoma layout
 * and starts the download. When the bitmap arrives it is turned into a PLSpherical2Panorama and
 * shown through a blend transition. The listener registered in onCreate calls
 * setControlsEnabled(false) when a loader or transition begins and true when it completes, fails
 * or stops.
 */
package com.ws.smarttravel.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.ZoomControls;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.panoramagl.PLIView;
import com.panoramagl.PLImage;
import com.panoramagl.PLSpherical2Panorama;
import com.panoramagl.PLView;
import com.panoramagl.PLViewListener;
import com.panoramagl.hotspots.PLIHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.loaders.PLILoader;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.transitions.PLITransition;
import com.panoramagl.transitions.PLTransitionBlend;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ToastTool;

public class PanoramaActivity extends PLView{
	/**
	 * Extra key for the full panorama image URL, sent by NoteDtlActivity.
	 */
	public static final String ARG_IMG_PATH = "arg_img_path";
	private static final String TAG = "PanoramaActivity";
	private Spinner mPanoramaTypeSpinner;
	private ZoomControls mZoomControls;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setListener(new PLViewListener() {
			public void onDidBeginLoader(PLIView panoramaView, PLILoader loader) {
				setControlsEnabled(false);
			}

			public void onDidBeginTransition(PLIView panoramaView,
					PLITransition transition) {
				setControlsEnabled(false);
			}

			public void onDidClickHotspot(PLIView panoramaView,
					PLIHotspot hotspot, CGPoint screenPoint,
					PLPosition scene3DPoint) {
			}

			public void onDidCompleteLoader(PLIView panoramaView,
					PLILoader loader) {
				setControlsEnabled(true);
			}

			public void onDidEndTransition(PLIView panoramaView,
					PLITransition transition) {
				setControlsEnabled(true);
			}

			public void onDidErrorLoader(PLIView panoramaView,
					PLILoader loader, String description) {
				setControlsEnabled(true);
			}

			public void onDidStopTransition(PLIView panoramaView,
					PLITransition transition, int percentComplete) {
				setControlsEnabled(true);
			}
		});
	}

	@Override
	protected View onContentViewCreated(View view) {
		// The library's view is inserted at index 0 so it sits beneath the layout's other
		// children; the download starts here because the view now exists.
		ViewGroup mainView = (ViewGroup) this.getLayoutInflater().inflate(
				R.layout.activity_paranoma, null);
		mainView.addView(view, 0);
		loadPanorama(getIntent().getStringExtra(ARG_IMG_PATH));
		return super.onContentViewCreated(mainView);
	}

	/**
	 * Posts to the UI thread so it can be called from the listener callbacks on any thread; the
	 * null check skips the update while the controls are unset.
	 */
	private void setControlsEnabled(final boolean enabled) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (PanoramaActivity.this.mPanoramaTypeSpinner != null) {
					PanoramaActivity.this.mPanoramaTypeSpinner.setEnabled(enabled);
					PanoramaActivity.this.mZoomControls.setIsZoomInEnabled(enabled);
					PanoramaActivity.this.mZoomControls.setIsZoomOutEnabled(enabled);
				}
			}
		});
	}

	private void loadPanorama(String imagePath) {
		// Both caches are turned off, so each time the screen opens the image is downloaded again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false)
				.build();
		Log.d(TAG, imagePath);
		ImageLoader.getInstance().loadImage(
				imagePath,
				options, new SimpleImageLoadingListener() {
					public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
						PLSpherical2Panorama panorama = new PLSpherical2Panorama();
						// The view is locked and reset, and the camera angle is set before the
						// 2-second blend transition starts; if sensor-driven rotation cannot
						// start, the initial sensor rotation is updated instead.
						PanoramaActivity.this.setLocked(true);
						panorama.setImage(new PLImage(bm));
						panorama.getCamera().lookAt(0.0f, 170.0f);
						PanoramaActivity.this.reset();
						PanoramaActivity.this.startTransition(new PLTransitionBlend(2.0f), panorama);
						if(!PanoramaActivity.this.startSensorialRotation())
							PanoramaActivity.this.updateInitialSensorialRotation();
					}

					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A toast appears only when a failure reason is given; otherwise a failure
						// passes silently.
						if (failReason != null) {
							ToastTool.show("fail:"+failReason.toString());
						}
					}
				});
	}
}
