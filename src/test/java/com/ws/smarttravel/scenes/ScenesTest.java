/*
 * Robolectric tests of the scene screens: Home's tag browsing, the scene detail, praise,
 * want-to-go marking, comments, the introduction and notes, panorama, key search, weather and the
 * card fragment. Each test opens screens with `start`, drives them by clicks, item clicks and
 * scroll selection, and waits with `waitFor` for asynchronous loads before reading adapters or
 * labels. Results are checked through toasts, the intents caught by `next`, result codes,
 * `UserDataManager` state and direct `api` queries. Tests that change server-side state first sign
 * up a new member through `fresh`, so counts such as favorites or praise start from that member's
 * empty state.
 */
package com.ws.smarttravel.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.MailActivity;
import com.ws.smarttravel.activity.NewPlanActivity;
import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.PanoramaActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.RecommendPlanActivity;
import com.ws.smarttravel.activity.SceneCommentsActivity;
import com.ws.smarttravel.activity.SceneDtlActivity;
import com.ws.smarttravel.activity.SceneIntroduceActivity;
import com.ws.smarttravel.activity.SceneNoteActivity;
import com.ws.smarttravel.activity.SearchActivity;
import com.ws.smarttravel.activity.SearchResultActivity;
import com.ws.smarttravel.activity.WeatherActivity;
import com.ws.smarttravel.adapter.GoodsAdapter;
import com.ws.smarttravel.adapter.TagAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CityItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.TagListResult;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.fgmnt.FgmntScene2;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.StringTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scenes against the replacement server: browsing by tag, the detail, praise, want to go, comments, introduction
 * and notes, panorama, key search and weather.
 */
public class ScenesTest extends ScenesBase {

	/** Browse: Home lists the first tag's scenes; a scene without a city plans nothing; a row opens the detail, whose result refreshes the row; mail opens. */
	@Test
	public void browseByTag() {
		login();
		HomeActivity home = start(HomeActivity.class, new Intent());
		ListView list = (ListView) home.findViewById(R.id.lv_views);
		// The list carries a header view, so a count above one means at least one scene row has
		// arrived.
		waitFor(() -> list.getCount() > 1);
		// The header wrapper is removed to reach the `GoodsAdapter`, so items can be read and
		// appended directly.
		GoodsAdapter adapter = (GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("西湖", adapter.getItem(0).getName());
		// `goods(98)` sets only an id, so the appended scene has no city; tapping its want-to icon
		// must only show the toast.
		adapter.add(goods(98));
		adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.iv_xiangqu).performClick();
		assertEquals("此景点暂不支持此功能,我们将稍后完善", ShadowToast.getTextOfLatestToast());
		// The first scene's look count is kept so the refresh after returning from the detail can
		// be detected.
		int looks = adapter.getItem(0).getLookCount();
		// Position 1 is the first scene, because position 0 is the header.
		list.performItemClick(null, 1, 0);
		Intent open = next(home, SceneDtlActivity.class);
		// The detail is run from the captured intent and finished, then its result code is fed
		// back to Home, as if the user had returned; Home must then reload and show a higher look
		// count.
		SceneDtlActivity dtl = start(SceneDtlActivity.class, open);
		dtl.finish();
		shadowOf(home).receiveResult(open, shadowOf(dtl).getResultCode(), null);
		waitFor(() -> adapter.getItem(0).getLookCount() > looks);
		home.findViewById(R.id.iv_mail).performClick();
		MailActivity mail = start(MailActivity.class, next(home, MailActivity.class));
		waitFor(() -> ((ListView) mail.findViewById(R.id.lv_mail)).getCount() == 3);
	}

	/** Home shows the tag picked last, pages a tag's scenes up to its total, asking no more at the end; a tag without scenes shows the panning picture; tapping the background reloads. */
	@Test
	public void tagPagesAndEmptyTag() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		ListView tags = (ListView) home.findViewById(R.id.lv_tag);
		ListView list = (ListView) home.findViewById(R.id.lv_views);
		// Both the tag list and the scene list load asynchronously, so clicks wait until each has
		// content.
		waitFor(() -> tags.getCount() > 1 && list.getCount() > 1);
		tags.performItemClick(null, 2, 0);
		tags.performItemClick(null, 1, 0);
		// With `rows=1`, the grid total from the API is the whole scene count for tag id 2. Once
		// every page is loaded, the list holds that many rows plus the header.
		int total = api("goods/goods!queryTagGoods", "goodsTagId=2&rows=1&page=1").getJSONObject("grid").getIntValue("total");
		waitFor(() -> list.getCount() == total + 1);
		GoodsAdapter adapter = (GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("灵隐寺", adapter.getItem(0).getName());
		// Scrolling to the last row after the last page must not add rows, because no further page
		// is requested.
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(total + 1, list.getCount());
		// The panning picture stays hidden while the chosen tag has scenes.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.pv_move).getVisibility());
		// A tag with id 99 is appended and selected. The test expects it to have no scenes, so the
		// list holds only its header and the panning picture shows.
		TagListResult.Tag none = new TagListResult.Tag();
		none.setId(99);
		((TagAdapter) tags.getAdapter()).add(none);
		tags.performItemClick(null, tags.getCount() - 1, 0);
		waitFor(() -> home.findViewById(R.id.pv_move).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_pan_container).getVisibility());
		assertEquals(1, list.getCount());
		// A tap on the background reloads, and the same adapter again starts with the first tag's
		// first scene.
		home.findViewById(R.id.rl_parent).performClick();
		waitFor(() -> list.getCount() > 1);
		assertEquals("西湖", adapter.getItem(0).getName());
	}

	/** A row reused for a scene with a bundled picture keeps it when the previous scene's picture arrives. */
	@Test
	public void bundledPictureStays() {
		SearchActivity a = start(SearchActivity.class, new Intent());
		// The activity serves only as a context for a standalone adapter.
		GoodsAdapter adapter = new GoodsAdapter(a);
		// The timestamp makes the URI differ on every run, so no earlier load of the same address
		// can be reused.
		String uri = "seed/goods4.png?" + System.nanoTime();
		adapter.add(goods(4));
		adapter.getItem(0).setImageDefault(uri);
		adapter.add(goods(1));
		View row = adapter.getView(0, null, new ListView(a));
		// The row built for the first scene is passed back in as `convertView` for the second
		// scene, as a recycling list would do.
		adapter.getView(1, row, new ListView(a));
		ImageView control = new ImageView(a);
		// A separate `ImageView` loads the same URI; once its drawable is set, the first scene's
		// picture has arrived.
		ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(uri), control);
		waitFor(() -> control.getDrawable() != null);
		settle();
		// The reused row must still show the second scene's bundled resource, not the picture that
		// arrived for the earlier scene.
		assertEquals(R.drawable.p_scene_shanghai, shadowOf(((ImageView) row.findViewById(R.id.iv_view)).getDrawable()).getCreatedFromResId());
	}

	/** Detail: share before it loads does nothing; name, counts, image strip and the comment preview. */
	@Test
	public void sceneDetail() {
		// This activity is only created, not started, so the detail has not loaded; the share
		// click must not fail.
		Robolectric.buildActivity(SceneDtlActivity.class, new Intent().putExtra("scene", goods(4))).create().get().findViewById(R.id.iv_share).performClick();
		SceneDtlActivity a = start(SceneDtlActivity.class, new Intent().putExtra("scene", goods(4)));
		// The name and the comment count label arrive asynchronously, so both are awaited
		// together.
		waitFor(() -> "故宫".equals(text(a, R.id.tv_name)) && text(a, R.id.tv_count).equals("共1条评论"));
		assertTrue(text(a, R.id.tv_view_count).startsWith("浏览("));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll_relate_image)).getChildCount());
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_comment)).getCount());
	}

	/** Praise counts once, the server answers 38 to a repeat; the stored praise is the scene's, not a note's. */
	@Test
	public void praiseOnce() {
		// A new member has not yet praised scene 3, so the first tap must count.
		User u = fresh();
		SceneDtlActivity a = start(SceneDtlActivity.class, new Intent().putExtra("scene", goods(3)));
		waitFor(() -> text(a, R.id.tv_prise_count).startsWith("赞("));
		String before = text(a, R.id.tv_prise_count);
		// Every non-digit is stripped from the label, so for example "赞(12)" gives 12.
		int count = Integer.parseInt(before.replaceAll("\\D", ""));
		a.findViewById(R.id.rl_prise).performClick();
		waitFor(() -> a.findViewById(R.id.iv_prises).isSelected());
		assertEquals("赞(" + (count + 1) + ")", text(a, R.id.tv_prise_count));
		// A second tap must leave the count unchanged.
		a.findViewById(R.id.rl_prise).performClick();
		settle();
		assertEquals("赞(" + (count + 1) + ")", text(a, R.id.tv_prise_count));
		// The value 1 means no answer has arrived yet. Success stores 0 and an error stores its
		// state, so the wait ends on either outcome and a repeat praise must give 38.
		AtomicInteger state = new AtomicInteger(1);
		ComTool.praiseScene(u.getMemberSession(), "3", "t", new BaseListener<Void>() {
			@Override
			public void onSuccess(Void v) {
				state.set(0);
			}

			@Override
			public void onError(WSError e) {
				state.set(e.getState());
			}
		});
		waitFor(() -> state.get() != 1);
		assertEquals(38, state.get());
		// `UserDataManager` is switched to another id and back, so the checks below run after a
		// fresh `init` for this member.
		UserDataManager.init("0");
		UserDataManager.init(u.getId());
		assertTrue(UserDataManager.isGoodsPrised(3));
		// The praise is stored under goods 3, while the note with id "3" stays unpraised.
		assertFalse(UserDataManager.isNotePrised("3"));
	}

	/** Want to go: an unmarked scene leads to a new plan (no template) or the recommended plans; unmarking leaves the city's plan and chat group. */
	@Test
	public void markAndUnmark() {
		User u = fresh();
		SceneDtlActivity a = start(SceneDtlActivity.class, new Intent().putExtra("scene", goods(7)));
		waitFor(() -> "外滩".equals(text(a, R.id.tv_name)));
		// Marking asks for confirmation first; `ok` presses the positive button of that dialog.
		a.findViewById(R.id.iv_like).performClick();
		ok();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Scene 7's city, id 103, offers no template, so marking leads straight to a new plan for
		// that city.
		assertEquals(103, ((CityItem) next(a, NewPlanActivity.class).getSerializableExtra("cityItem")).getId());
		SceneDtlActivity b = start(SceneDtlActivity.class, new Intent().putExtra("scene", goods(1)));
		waitFor(() -> "西湖".equals(text(b, R.id.tv_name)));
		b.findViewById(R.id.iv_like).performClick();
		ok();
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		// Scene 1 leads to the recommended plans instead.
		next(b, RecommendPlanActivity.class);

		String s = "memberSession=" + u.getMemberSession();
		// A journey in city 103 is saved and also stored locally, so scene 7 opens already marked.
		UserDataManager.getInstance().createOrUpdatePlan(JSON.toJavaObject(api("member/member-journey!save",
				s + "&name=x&sceneCityId=103&startDate=2030-01-01").getJSONObject("memberJourney"), PlanListItem.class));
		SceneDtlActivity c = start(SceneDtlActivity.class, new Intent().putExtra("scene", goods(7)));
		waitFor(() -> c.findViewById(R.id.iv_like).isSelected());
		// A local group is put in place before unmarking, and the wait below passes only once this
		// group's name reads "group-3".
		EMGroupManager.getInstance().createOrUpdateLocalGroup(new EMGroup("group-3", "上海"));
		c.findViewById(R.id.iv_like).performClick();
		ok();
		waitFor(() -> !c.findViewById(R.id.iv_like).isSelected());
		waitFor(() -> "group-3".equals(EMGroupManager.getInstance().getGroup("group-3").getGroupName()));
		// Running `onResume` again must not bring the mark back.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(c);
		assertFalse(c.findViewById(R.id.iv_like).isSelected());
		// Unmarking must remove the local plan and leave the member with no server-side favorites.
		assertTrue(UserDataManager.getInstance().getAllPlans().isEmpty());
		assertEquals(0, api("member/member-favorite!list", s + "&rows=10&page=1").getJSONObject("grid").getIntValue("total"));
	}

	/** Unmarking a row in Home's list clears its mark. */
	@Test
	public void unmarkFromList() {
		User u = fresh();
		// A journey in city 101 is saved first, so the first Home row starts marked, as the next
		// assertion checks.
		api("member/member-journey!save", "memberSession=" + u.getMemberSession() + "&name=x&sceneCityId=101&startDate=2030-01-01");
		HomeActivity home = start(HomeActivity.class, new Intent());
		ListView list = (ListView) home.findViewById(R.id.lv_views);
		waitFor(() -> list.getCount() > 1);
		GoodsAdapter adapter = (GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(adapter.getItem(0).isMarkedByCurrentMember());
		// `getView` with a null `convertView` builds a separate row; its icon still acts on
		// adapter item 0.
		adapter.getView(0, null, list).findViewById(R.id.iv_xiangqu).performClick();
		ok();
		waitFor(() -> "取消了收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(adapter.getItem(0).isMarkedByCurrentMember());
	}

	/** Comments page by ten and stop at the total; a resume keeps the pages; a sent comment reloads the list and tells the detail. */
	@Test
	public void comments() {
		User u = fresh();
		// Eleven comments are posted on scene 2 before the screen opens, so more than one page of
		// ten exists.
		for (int i = 0; i < 11; i++)
			ComTool.commentScene(u.getMemberSession(), "2", "c" + i);
		SceneCommentsActivity a = start(SceneCommentsActivity.class, new Intent().putExtra("arg_goods", goods(2)));
		ListView list = (ListView) a.findViewById(R.id.lv_comment);
		waitFor(() -> list.getCount() >= 10);
		int total = Integer.parseInt(api("goods/goods-comment!list", "goodsId=2&rows=1&page=1").getJSONObject("grid").getString("total"));
		list.setSelection(list.getCount() - 1);
		// Scrolling to the last row loads the next page. With no other comments, the total is 11,
		// so the list grows from 10 to 11.
		waitFor(() -> list.getCount() == Math.min(total, 20));
		// A second scroll to the end must add nothing.
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(Math.min(total, 20), list.getCount());
		// Resuming must keep the loaded pages rather than reset the list.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		settle();
		assertEquals(Math.min(total, 20), list.getCount());
		((EditText) a.findViewById(R.id.et_comment)).setText("好地方");
		a.findViewById(R.id.btn_comment).performClick();
		// A sent comment reloads the list to its first page of ten and sets result code 1 for the
		// detail.
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 10);
		assertEquals(1, shadowOf(a).getResultCode());
	}

	/** Introduction (text, then the images) and the scene's notes, one of which opens. */
	@Test
	public void introductionAndNotes() {
		SceneDtlActivity d = start(SceneDtlActivity.class, new Intent().putExtra("scene", goods(1)));
		waitFor(() -> "西湖".equals(text(d, R.id.tv_name)));
		d.findViewById(R.id.tv_scene_introduce).performClick();
		ListView intro = (ListView) start(SceneIntroduceActivity.class, next(d, SceneIntroduceActivity.class)).findViewById(R.id.lv_content);
		// The introduction lists three entries, the first carrying the description text.
		assertEquals(3, intro.getCount());
		assertEquals("湖光山色，四季皆宜。", ((TagGoodsResult.RelateImg) intro.getItemAtPosition(0)).getImageDesc());
		d.findViewById(R.id.tv_scene_note).performClick();
		SceneNoteActivity notes = start(SceneNoteActivity.class, next(d, SceneNoteActivity.class));
		ListView list = (ListView) notes.findViewById(R.id.lv_note);
		waitFor(() -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		assertTrue(next(notes, NoteDtlActivity.class).hasExtra("note"));
	}

	/** A scene's notes page on after a scroll that found no network. */
	@Test
	public void sceneNotesAfterNoNetwork() {
		User u = fresh();
		// Eleven notes are saved on scene 98 through the API, so a second page exists.
		for (int i = 0; i < 11; i++)
			api("member/about-travel!save", "memberSession=" + u.getMemberSession() + "&goodsId=98&title=n" + i);
		SceneNoteActivity a = start(SceneNoteActivity.class, new Intent().putExtra(SceneNoteActivity.ARG_GOODS, goods(98)));
		ListView list = (ListView) a.findViewById(R.id.lv_note);
		waitFor(() -> list.getCount() == 10);
		// While the network is off, the scroll to the last row cannot load. After the network is
		// back, a further scroll must still bring in the eleventh note.
		network(false);
		list.setSelection(9);
		settle();
		network(true);
		list.setSelection(8);
		waitFor(() -> list.getCount() == 11);
	}

	/** Panorama: the image at arg_img_path shows. */
	@Test
	public void panorama() {
		// The image address is built from the `smarttravel.server` system property.
		PanoramaActivity p = start(PanoramaActivity.class, new Intent().putExtra(PanoramaActivity.ARG_IMG_PATH,
				"http://" + System.getProperty("smarttravel.server") + "/smartcity/seed/pano1.png"));
		// The layout's first view sits under the content frame, and its first child is the
		// panorama image.
		ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> ((ImageView) root.getChildAt(0)).getDrawable() != null);
	}

	/** Key search: no hit only tells so; a hit opens the results, whose row opens the scene. */
	@Test
	public void keySearch() {
		SearchActivity s = start(SearchActivity.class, new Intent());
		EditText key = (EditText) s.findViewById(R.id.et_search);
		key.setText("不存在的地方");
		s.findViewById(R.id.ib_search).performClick();
		waitFor(() -> "没有搜索到相关景点".equals(ShadowToast.getTextOfLatestToast()));
		key.setText("长城");
		s.findViewById(R.id.ib_search).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		SearchResultActivity r = start(SearchResultActivity.class, next(s, SearchResultActivity.class));
		ListView list = (ListView) r.findViewById(R.id.lv_content);
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The single search result must open the detail of the scene whose id is 5.
		assertEquals(5, ((TagGoodsResult.Goods) next(r, SceneDtlActivity.class).getSerializableExtra("scene")).getId());
	}

	/** Weather of the scene's city: the first day in the header (Fahrenheit shown as Celsius), the rest listed, again when the same answer shows twice. */
	@Test
	public void weather() {
		SceneDtlActivity d = start(SceneDtlActivity.class, new Intent().putExtra("scene", goods(4)));
		waitFor(() -> "故宫".equals(text(d, R.id.tv_name)));
		d.findViewById(R.id.tv_scene_weather).performClick();
		// The weather screen is opened asynchronously, so the test waits until a start has been
		// recorded.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent i = next(d, WeatherActivity.class);
		start(WeatherActivity.class, i);
		// The same intent is started twice, and the second screen must still show the header, four
		// forecast rows and stay open.
		WeatherActivity w = start(WeatherActivity.class, i);
		assertEquals("Clear", text(w, R.id.tv_weather));
		// The header shows the first day's low and high in Celsius.
		assertEquals("2-11℃", text(w, R.id.tv_temperature));
		assertEquals(4, ((ListView) w.findViewById(R.id.lv_forecast)).getCount());
		assertFalse(w.isFinishing());
	}

	/** The card variant lists a tag's scenes for a guest too. */
	@Test
	public void cardVariantForAGuest() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FgmntScene2 f = new FgmntScene2();
		// `commitNow` creates the fragment's view at once, so `mRootView` can be read on the next
		// line. No login happens, so the list loads as a guest.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		ListView list = (ListView) f.mRootView.findViewById(R.id.lv_views);
		waitFor(() -> list.getCount() > 0);
	}

	/** The detail without a scene ends at once. */
	@Test
	public void detailWithoutScene() {
		// Without a `scene` extra, the detail finishes as soon as it starts.
		Activity a = start(SceneDtlActivity.class, new Intent());
		assertTrue(a.isFinishing());
	}
}
