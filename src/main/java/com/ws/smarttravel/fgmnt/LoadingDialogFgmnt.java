/*
 * Shows a loading indicator as a dialog that the user cannot cancel by back press or outside
 * touch. When the view is created, the image's drawable is started if it is animatable.
 */
package com.ws.smarttravel.fgmnt;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ws.smarttravel.activity.R;

public class LoadingDialogFgmnt extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialog1);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmnt_dialog_loading, null);
		Drawable d = ((ImageView) v.findViewById(R.id.iv_loading))
				.getDrawable();
		// Only an Animatable drawable, such as an animation list, can be started; any other
		// drawable is shown still.
		if (d instanceof Animatable) {
			((Animatable) d).start();
		}

		return v;
	}

}
