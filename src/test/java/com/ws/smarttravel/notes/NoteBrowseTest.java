package com.ws.smarttravel.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.ws.smarttravel.fgmnt.FgmntTravelNote;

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

	private void openNotesTab() {
		home = start(HomeActivity.class, new Intent().putExtra("currentTab", 1));
		Fragment notes = home.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FgmntTravelNote).findFirst().get();
		tab = notes.getView();
		list = find(notes.getChildFragmentManager().findFragmentById(R.id.fgmnt_note_list).getView(), ListView.class);
		later();
	}

	private NoteAdapter notes() {
		return (NoteAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void pickMenu(int position) {
		tab.findViewById(R.id.rl_title).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_menu);
		menu.performItemClick(null, position, position);
		later();
	}

	@Test
	public void browseHotThenAllAndOpenANote() {
		openNotesTab();
		waitFor(() -> notes().size() > 0);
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
	public void nearbyWithNoNotesAroundIsAnEmptyList() {
		System.setProperty("smarttravel.location.lat", "0.5");
		System.setProperty("smarttravel.location.lng", "0.5");
		openNotesTab();
		pickMenu(1);
		waitFor(() -> hasText(tab, "在您附近搜索到0篇游记"));
		assertEquals(0, notes().size());
	}

	@Test
	public void recentNotesBarOpensANoteOnce() {
		login();
		openNotesTab();
		AdapterViewFlipper bar = (AdapterViewFlipper) tab.findViewById(R.id.avf_recent_note);
		waitFor(() -> bar.getAdapter() != null);
		RecentNoteAdapter recent = (RecentNoteAdapter) bar.getAdapter();
		int before = recent.size();
		int id = recent.getItem(0).getId();
		recent.getView(0, null, bar).performClick();
		Intent detail = next(home);
		assertEquals(id, (int) ((TravelNote) detail.getSerializableExtra("note")).getId());
		assertEquals(before - 1, recent.size());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("recentNote", Context.MODE_PRIVATE)
				.getStringSet("looked", null).contains(id + ""));
	}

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
