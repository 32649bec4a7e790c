package com.ws.smarttravel.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Holds the pager adapter that MyCollectionsActivity reuses.
 */
public class MyCommentsActivity {

	/**
	 * One page per fragment, in list order.
	 */
	public static class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public TabPageIndicatorAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
