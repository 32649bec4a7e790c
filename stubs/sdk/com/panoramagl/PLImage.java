package com.panoramagl;

import android.graphics.Bitmap;

/**
 * Stand-in for PanoramaGL's PLImage: the bitmap of a panorama.
 */
public class PLImage {
	final Bitmap bitmap;

	public PLImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
