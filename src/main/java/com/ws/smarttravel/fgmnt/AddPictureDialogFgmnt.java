/*
 * Shows a full-screen picker with camera, gallery and a third "quanjing" option, and passes the
 * choice to an OnAddPictureListener. Each option button closes the dialog and then calls the
 * listener if one is set. Tapping the backdrop or cancel only closes it. setQuanJingVisiable must
 * be called before the view is created, because the flag is read only while inflating.
 */
package com.ws.smarttravel.fgmnt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ws.smarttravel.activity.R;

public class AddPictureDialogFgmnt extends DialogFragment implements
		View.OnClickListener {

	public interface OnAddPictureListener {
		void onAddFromCameraClick();

		void onAddFromGalleryClick();

		void onAddQuanJingClick();
	}

	/**
	 * Read only in onCreateView. It defaults to true, so the third option shows unless it is
	 * turned off first.
	 */
	private boolean quanJingVisiable = true;
	private OnAddPictureListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fgmnt_add_picture, null);
		v.findViewById(R.id.layout_parent).setOnClickListener(this);
		v.findViewById(R.id.btn_camera).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.btn_gallery).setOnClickListener(this);
		v.findViewById(R.id.btn_quanjing).setOnClickListener(this);
		// The third button and the v1 view are hidden together.
		if (quanJingVisiable == false) {
			v.findViewById(R.id.btn_quanjing).setVisibility(View.GONE);
			v.findViewById(R.id.v1).setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		// A null listener makes every option act like cancel: the dialog closes and nothing else
		// happens.
		switch (v.getId()) {
		case R.id.btn_camera:
			dismiss();
			if (listener != null) {
				listener.onAddFromCameraClick();
			}
			break;
		case R.id.layout_parent:
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_gallery:
			dismiss();
			if (listener != null) {
				listener.onAddFromGalleryClick();
			}
			break;
		case R.id.btn_quanjing:
			dismiss();
			if (listener != null) {
				listener.onAddQuanJingClick();
			}
			break;
		default:
			break;
		}
	}

	public OnAddPictureListener getOnAddPictureListener() {
		return listener;
	}

	public void setOnAddPictureListener(OnAddPictureListener onAddPictureListener) {
		this.listener = onAddPictureListener;
	}

	public void setQuanJingVisiable(boolean visiable) {
		this.quanJingVisiable = visiable;
	}

}
