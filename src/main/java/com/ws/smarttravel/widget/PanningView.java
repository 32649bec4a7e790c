package com.ws.smarttravel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture shown in place of the scene list when a tag has no scenes.
 */
public class PanningView extends ImageView {

	public PanningView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
