/*
 * Robolectric tests that drive the destination chooser, the view history screen and the collection
 * screens, then check the outcome. They check toasts, the intents the screens start, result codes,
 * the local history database and the member's favorites read back through `api`. Screens are
 * opened with the `ScenesBase` helper `start`, and `next` checks which screen a click opened.
 * Lists fill asynchronously, so every test waits for the expected row count before clicking a row.
 * In `myCollections`, `fresh` signs up a new member, so the server state it checks belongs to that
 * member alone.
 */
package com.ws.smarttravel.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ws.smarttravel.activity.ChoseDestActivity;
import com.ws.smarttravel.activity.MyCollectionsActivity;
import com.ws.smarttravel.activity.MySceneCollectionsActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.RecommendPlanActivity;
import com.ws.smarttravel.activity.SceneDtlActivity;
import com.ws.smarttravel.activity.ViewHistoryActivity;
import com.ws.smarttravel.dbhelper.DataBaseHelper;
import com.ws.smarttravel.entity.CityItem;
import com.ws.smarttravel.entity.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Choose destination, view history and my collections.
 */
public class CollectionsTest extends ScenesBase {

	/** Choose destination: nothing chosen is refused; the choice returns as cityItem, or goes on to the recommended plans. */
	@Test
	public void chooseDestination() {
		login();
		ChoseDestActivity c = start(ChoseDestActivity.class, new Intent());
		ListView list = (ListView) c.findViewById(R.id.lv_cities);
		waitFor(() -> list.getCount() > 0);
		// Tapping complete before any row is chosen must be refused with the toast rather than
		// answering with a result.
		c.findViewById(R.id.tv_complete).performClick();
		assertEquals("请选择一个目的地", ShadowToast.getTextOfLatestToast());
		// Passing a null view still runs the list's item click listener, so this chooses the first
		// city.
		list.performItemClick(null, 0, 0);
		c.findViewById(R.id.btn_next).performClick();
		// The chosen city must reach `RecommendPlanActivity` as the `cityItem` extra and compare
		// equal to the first list item.
		CityItem chosen = (CityItem) next(c, RecommendPlanActivity.class).getSerializableExtra("cityItem");
		assertEquals(list.getItemAtPosition(0), chosen);
		// Once a city is chosen, complete answers the caller with `RESULT_OK` and the same city,
		// compared here by name.
		c.findViewById(R.id.tv_complete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals(chosen.getName(), ((CityItem) shadowOf(c).getResultIntent().getSerializableExtra("cityItem")).getName());
	}

	/** View history: the screen's rows with their own numbers, edit mode, delete one; a second visit adds none and keeps it gone. */
	@Test
	public void viewHistory() {
		ViewHistoryActivity h = start(ViewHistoryActivity.class, new Intent());
		ListView list = (ListView) h.findViewById(R.id.lv_content);
		// The test expects exactly three history rows on the first visit.
		waitFor(() -> list.getCount() == 3);
		h.findViewById(R.id.btn_edit).performClick();
		assertEquals("取消", text(h, R.id.btn_edit));
		// Lets the list redraw in edit mode, so the first row's delete button exists before it is
		// clicked.
		settle();
		list.getChildAt(0).findViewById(R.id.ib_del).performClick();
		waitFor(() -> list.getCount() == 2);
		// A new activity instance reads the history again, so two rows means the deletion was
		// stored and opening the screen added no entry.
		ListView again = (ListView) start(ViewHistoryActivity.class, new Intent()).findViewById(R.id.lv_content);
		assertEquals(2, again.getCount());
		Cursor c = new DataBaseHelper(RuntimeEnvironment.getApplication()).query();
		// The return value of `moveToFirst` is not checked, so an empty table would make
		// `getString` fail instead of giving a clear assertion.
		c.moveToFirst();
		assertEquals("1", c.getString(c.getColumnIndex("no")));
		c.close();
	}

	/** My collections: the scene tab lists the scenes of the cities planned, a row opens its scene, edit mode removes one. */
	@Test
	public void myCollections() {
		User u = fresh();
		// A journey in city 102 is saved straight through the API, so the scene tab has that
		// city's scenes to list.
		api("member/member-journey!save", "memberSession=" + u.getMemberSession() + "&name=x&sceneCityId=102&startDate=2030-01-01");
		MyCollectionsActivity m = start(MyCollectionsActivity.class, new Intent());
		ViewPager pager = (ViewPager) m.findViewById(R.id.vp_comments);
		m.findViewById(R.id.btn_scene_comment).performClick();
		// The tab change and the button selection show only after pending work has run.
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(m.findViewById(R.id.btn_scene_comment).isSelected());
		// Page 1 of the pager is the scene tab, and its list is expected to fill with three
		// scenes.
		ListView list = (ListView) pager.getChildAt(1).findViewById(R.id.lv_collection);
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		// The first row must open the detail screen with the scene whose id is 4.
		assertEquals(4, ((com.ws.smarttravel.entity.TagGoodsResult.Goods) next(m, SceneDtlActivity.class).getSerializableExtra("scene")).getId());
		m.findViewById(R.id.btn_edit).performClick();
		settle();
		list.getChildAt(0).findViewById(R.id.ib_del).performClick();
		waitFor(() -> list.getCount() == 2);
		// After the row is removed, the member's server-side favorite list must report a total of
		// 0.
		assertEquals(0, api("member/member-favorite!list", "memberSession=" + u.getMemberSession() + "&rows=10&page=1").getJSONObject("grid").getIntValue("total"));

		MySceneCollectionsActivity m2 = start(MySceneCollectionsActivity.class, new Intent());
		m2.findViewById(R.id.btn_edit).performClick();
		assertEquals("取消", text(m2, R.id.btn_edit));
	}
}
