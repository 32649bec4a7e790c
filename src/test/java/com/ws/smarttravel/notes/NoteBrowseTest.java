/*
 * Tests the travel-notes tab of HomeActivity: the notes list, the title menu that switches between
 * hot, nearby, all and one's own notes, paging when the list is scrolled to its footer,
 * pull-to-refresh and the bar of recent notes. openNotesTab finds the FgmntTravelNote fragment,
 * its child FgmntNoteList and the ListView inside it, and stores them in fields the other helpers
 * share, so it must run first. The list's adapter is a HeaderViewListAdapter, which notes()
 * unwraps to count only notes. Location system properties set by a test are cleared after it.
 */
package com.ws.smarttravel.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterViewFlipper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.NoteAdapter;
import com.ws.smarttravel.adapter.RecentNoteAdapter;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.fgmnt.FgmntNoteList;
import com.ws.smarttravel.fgmnt.FgmntTravelNote;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NoteBrowseTest extends NotesSupport {
	@After
	public void deviceInBeijing() {
		System.clearProperty("smarttravel.location.lat");
		System.clearProperty("smarttravel.location.lng");
	}

	private HomeActivity home;
	private View tab;
	private ListView list;
	private FgmntNoteList noteList;

	private void openNotesTab() {
		// Tab 1 is the notes tab.
		home = start(HomeActivity.class, new Intent().putExtra("currentTab", 1));
		// The first fragment of type FgmntTravelNote among the ones the activity holds; get()
		// throws if there is none.
		Fragment notes = home.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FgmntTravelNote).findFirst().get();
		tab = notes.getView();
		noteList = (FgmntNoteList) notes.getChildFragmentManager().findFragmentById(R.id.fgmnt_note_list);
		list = find(noteList.getView(), ListView.class);
		// Lets delayed tasks, such as the first refresh, run before any test reads the list.
		later();
	}

	private NoteAdapter notes() {
		// Unwraps the header and footer wrapper, so size() counts notes only, never the footer
		// row.
		return (NoteAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Menu positions used by the tests: 1 nearby, 2 all, 3 one's own notes; the titles and
	 * contents checked below bear this out.
	 */
	private void pickMenu(int position) {
		tab.findViewById(R.id.rl_title).performClick();
		// The menu is a PopupWindow, reached through the application shadow's latest popup.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_menu);
		menu.performItemClick(null, position, position);
		later();
	}

	@Test
	public void browseHotThenAllAndOpenANote() {
		openNotesTab();
		waitFor(() -> notes().size() > 0);
		// Before any menu choice the tab shows the hot notes title.
		assertEquals("热门游记", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
		pickMenu(2);
		assertEquals("全部游记", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> notes().size() >= 3);
		TravelNote first = notes().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent detail = next(home);
		assertEquals(NoteDtlActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getId(), ((TravelNote) detail.getSerializableExtra("note")).getId());
	}

	@Test
	public void myNotesWithNoUserStopTheRefresh() {
		openNotesTab();
		// Asks for one's own notes with nobody logged in; the refresh must stop, so no
		// "refreshing" text is left after the looper runs.
		noteList.doPullRefreshing(FgmntNoteList.NoteType.MINE, true, 0);
		later();
		assertFalse(hasText(noteList.getView(), "正在刷新..."));
	}

	@Test
	public void nearbyWithNoNotesAroundIsAnEmptyList() {
		// The test expects these coordinates to have no notes near them, so the nearby header
		// reports 0.
		System.setProperty("smarttravel.location.lat", "0.5");
		System.setProperty("smarttravel.location.lng", "0.5");
		openNotesTab();
		pickMenu(1);
		waitFor(() -> hasText(tab, "在您附近搜索到0篇游记"));
		assertEquals(0, notes().size());
	}

	@Test
	public void nearbyPagesTenAtATime() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		User me = newUser();
		// Eleven notes, one more than the ten a nearby page holds.
		for (int i = 0; i < 11; i++)
			note(me, "near" + i, 0, false);
		openNotesTab();
		pickMenu(1);
		waitFor(() -> notes().size() > 0);
		assertEquals(10, notes().size());
		scrollToEnd();
		waitFor(() -> notes().size() > 10);
	}

	@Test
	public void recentNotesBarOpensANoteOnce() {
		login();
		openNotesTab();
		AdapterViewFlipper bar = (AdapterViewFlipper) tab.findViewById(R.id.avf_recent_note);
		waitFor(() -> bar.getAdapter() != null);
		RecentNoteAdapter recent = (RecentNoteAdapter) bar.getAdapter();
		int before = recent.size();
		// The first recent note's id, which the click must open and then remove from the bar.
		int id = recent.getItem(0).getId();
		recent.getView(0, null, bar).performClick();
		Intent detail = next(home);
		assertEquals(id, (int) ((TravelNote) detail.getSerializableExtra("note")).getId());
		// The opened note leaves the bar and its id is saved as a string in the "looked" set of
		// the recentNote preferences.
		assertEquals(before - 1, recent.size());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("recentNote", Context.MODE_PRIVATE)
				.getStringSet("looked", null).contains(id + ""));
	}

	@Test
	public void myNotesPageUpToTheTotalAndPullDownReloads() {
		// A finger scrolls the list (out of touch mode the list does not scroll to its footer).
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		User me = newUser();
		// Twelve notes: ten on the first page and two on the second.
		for (int i = 0; i < 12; i++)
			note(me, "mine" + i, 0, false);
		openNotesTab();
		pickMenu(3);
		waitFor(() -> notes().size() == 10);
		for (int i = 0; i < 10; i++)
			assertEquals(me.getId(), notes().getItem(i).getMember().getId());
		scrollToEnd();
		waitFor(() -> notes().size() == 12);
		// A third scroll must bring nothing more, and the footer then shows the no-more-data text.
		scrollToEnd();
		settle();
		assertEquals(12, notes().size());
		assertTrue(hasText(footer(), "没有更多数据了"));

		// A note made after the list loaded, which only a reload can show.
		note(me, "newest", 0, false);
		list.setSelection(0);
		later();
		View pull = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Each row is an action and a y position; the finger goes down at y 10 on the pull
		// container and drags to 400 before lifting.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } };
		for (int[] m : moves)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, m[1], 0));
		// The pull reloads from the first page: ten notes with the newest first, and the footer
		// offers more again.
		waitFor(() -> notes().size() == 10 && "newest".equals(notes().getItem(0).getTitle()));
		assertTrue(hasText(footer(), "上拉加载更多"));
	}

	private View footer() {
		// The footer is the adapter's last row.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/** Scrolls the notes to the footer and lets the scroll stop there. */
	private void scrollToEnd() {
		// Selecting the last row moves the list to the footer; the parent is then told the scroll
		// has stopped, as it would be after a finger scroll.
		list.setSelection(list.getCount() - 1);
		later();
		((AbsListView.OnScrollListener) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Depth-first search for a TextView with exactly this text, anywhere under the view.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (hasText(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
