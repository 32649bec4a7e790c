/*
 * Hosts a sliding pane that holds the tag menu from FgmntViewLeft and the spot content from
 * FgmntViewSpot, and links the two. A menu selection makes the spot fragment load that tag and,
 * for user taps, toggles the pane; the spot fragment's toggle button also toggles it. While the
 * pane slides, the main panel shrinks and the menu grows and fades in. The menu's options menu is
 * enabled only while the pane is open.
 */
package com.ws.smarttravel.fgmnt;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.TagListResult;

public class FgmntViewMain extends Fgmnt {
	
	private FgmntViewLeft fgmntLeft;
	private FgmntViewSpot fgmntRight;
	
	private View mRootView;
	SlidingPaneLayout spl = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_view_main, null);
			init();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		return mRootView;
	}
	
	private void init() {
		spl = (SlidingPaneLayout) mRootView
				.findViewById(R.id.slidingpanellayout);
		// A fully transparent fade color keeps the main panel from being dimmed as it slides.
		spl.setSliderFadeColor(Color.parseColor("#00000000"));
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		// Both child fragments must already exist in the inflated layout with their views created,
		// because their views are used right away.
		fgmntLeft = (FgmntViewLeft) getChildFragmentManager().findFragmentById(R.id.leftfragment);
		fgmntRight = (FgmntViewSpot) getChildFragmentManager().findFragmentById(R.id.rightfragment);
		
		fgmntLeft.getView().setPivotX(0f);
		// Pivots at the left edge and the vertical middle of the screen make the scaling below
		// shrink toward the left-centre.
		fgmntLeft.getView().setPivotY(screenHeight / 2);
		fgmntRight.getView().setPivotX(0f);
		fgmntRight.getView().setPivotY(screenHeight / 2);
		
		fgmntLeft.setOnMenuClickListener(new FgmntViewLeft.OnMenuClickListener() {

			@Override
			public void onMenuClick(TagListResult.Tag tag, boolean autoToggle) {
				// Every selection reloads the spot list, but only user taps (autoToggle true) move
				// the pane.
				fgmntRight.loadData(tag);
				if (autoToggle) {
					toggle();
				}
			}
			
		});
		
		fgmntRight.setOnToggleClickListener(new FgmntViewSpot.OnToggleClickListener() {
			
			@Override
			public void onToggleClick() {
				toggle();
			}
		});
		
		spl.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View v, float slideOffset) {
				// At slideOffset 0 (closed) the main panel is at scale 1 and the menu at 0.7 with
				// alpha 0; at 0.5 they are 0.925 and 0.85; at 1 (open) they are 0.85 and 1.0,
				// fully opaque.
				v.setScaleX((1 - slideOffset) * 0.15f + 0.85f);
				v.setScaleY((1 - slideOffset) * 0.15f + 0.85f);
				fgmntLeft.getView().setScaleX(0.3f * slideOffset + 0.7f);
				fgmntLeft.getView().setScaleY(0.3f * slideOffset + 0.7f);
				fgmntLeft.getView().setAlpha(slideOffset);
			}

			@Override
			public void onPanelOpened(View view) {
				// The left fragment is looked up again here, and its options menu is enabled only
				// while the pane is open.
				getChildFragmentManager().findFragmentById(R.id.leftfragment).setHasOptionsMenu(true);
			}

			@Override
			public void onPanelClosed(View view) {
				getChildFragmentManager().findFragmentById(R.id.leftfragment).setHasOptionsMenu(false);
			}

		});
	}
	
	private void toggle() {
		// Opens the pane when closed and closes it when open; used both by menu taps and by the
		// spot fragment's toggle button.
		if (spl.isOpen()) {
			spl.closePane();
		} else {
			spl.openPane();
		}
	}
}
