package com.ws.smarttravel.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.roomorama.caldroid.CaldroidFragment;
import com.wiseljz.xiangqu.activity.WantToActivity;
import com.ws.smarttravel.activity.ChooseDateActivity;
import com.ws.smarttravel.activity.ChoseDestActivity;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.NewPlanActivity;
import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.PlanDtlActivity;
import com.ws.smarttravel.activity.PlanDtlActivity2;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.RecommendPlanActivity;
import com.ws.smarttravel.activity.TravelRelatedActivity;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CityItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Plans against the replacement server: the plan list, new plans and their dates, recommended plans, the plan
 * detail and its edits, renaming, the read-only view and the travel related notes.
 */
public class PlansTest extends ScenesBase {

	/** The destination of that name as ChoseDestActivity hands it on. */
	static CityItem city(String name) {
		ChoseDestActivity c = start(ChoseDestActivity.class, new Intent());
		ListView list = (ListView) c.findViewById(R.id.lv_cities);
		waitFor(() -> list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((CityItem) list.getItemAtPosition(i)).getName()))
				list.performItemClick(null, i, 0);
		c.findViewById(R.id.btn_next).performClick();
		return (CityItem) next(c, RecommendPlanActivity.class).getSerializableExtra("cityItem");
	}

	/** A plan of the member in the city, one scene list per day. */
	static PlanListItem plan(User u, int city, int[]... days) {
		String s = "memberSession=" + u.getMemberSession();
		PlanListItem p = JSON.toJavaObject(api("member/member-journey!save", s + "&name=" + URLEncoder.encode("我的行程")
				+ "&sceneCityId=" + city + "&startDate=2030-01-01").getJSONObject("memberJourney"), PlanListItem.class);
		JSONArray json = new JSONArray();
		for (int d = 0; d < days.length; d++) {
			JSONArray goods = new JSONArray();
			for (int g : days[d])
				goods.add(JSON.parseObject("{\"id\":" + g + "}"));
			json.add(JSON.parseObject("{\"days\":" + (d + 1) + ",\"memberJourney\":{\"id\":" + p.getId() + "}}").fluentPut("goodss", goods));
		}
		api("member/journey-info!save", s + "&json=" + URLEncoder.encode(json.toJSONString()));
		return p;
	}

	static JSONArray days(User u, PlanListItem p) {
		return api("member/journey-info!findInfo", "memberSession=" + u.getMemberSession() + "&memberJourneyId=" + p.getId()).getJSONArray("journeyInfoList");
	}

	static View dialog(FragmentActivity a, String tag) {
		settle();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	static Date inDays(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return c.getTime();
	}

	/** Plan list: empty when logged out; the user's plans, a row opens its group chat, the icons want-to and add-plan. */
	@Test
	public void planList() {
		Activity out = start(HomeActivity.class, new Intent().putExtra("currentTab", 2));
		assertEquals(View.VISIBLE, out.findViewById(R.id.rl_no_plan).getVisibility());
		User u = fresh();
		plan(u, 102, new int[] { 4 });
		login(u.getMobile(), "123456");
		HomeActivity home = start(HomeActivity.class, new Intent().putExtra("currentTab", 2));
		ListView list = (ListView) home.findViewById(R.id.lv_plan_list);
		assertEquals(1, list.getCount());
		assertEquals("我的行程", ((TextView) list.getChildAt(0).findViewById(R.id.tv_plan_name)).getText());
		list.performItemClick(null, 0, 0);
		assertEquals("group-2", next(home, ChatActivity.class).getStringExtra("groupId"));
		home.findViewById(R.id.iv_want_to).performClick();
		next(home, WantToActivity.class);
		home.findViewById(R.id.iv_add_plan).performClick();
		next(home, ChoseDestActivity.class);
	}

	/** New plan: a start and an end date make one day each, stored on the server and locally, posted to the city's group, then Home's plan tab. */
	@Test
	public void newPlanWithDates() {
		User u = fresh();
		NewPlanActivity a = start(NewPlanActivity.class, new Intent().putExtra("cityItem", city("上海")));
		assertEquals("上海旅游计划", text(a, R.id.tv_top_title));
		CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		cal.getCaldroidListener().onSelectDate(inDays(10), null);
		cal.getCaldroidListener().onSelectDate(inDays(12), null);
		a.findViewById(R.id.btn_complete).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(2, next(a, HomeActivity.class).getIntExtra("currentTab", 0));
		assertEquals(2, shadowOf(a).getResultCode());
		PlanListItem p = UserDataManager.getInstance().getAllPlans().get(0);
		assertEquals(3, p.getDays());
		assertEquals(3, days(u, p).size());
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("group-3").getAllMessages();
		assertTrue(((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage().contains("上海玩3天"));
	}

	/** New plan rules: more than 30 days is refused; leaving from the back button does not answer as a created plan. */
	@Test
	public void newPlanRangeAndCancel() {
		login();
		NewPlanActivity a = start(NewPlanActivity.class, new Intent().putExtra("cityItem", city("上海")));
		CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		cal.getCaldroidListener().onSelectDate(inDays(1), null);
		cal.getCaldroidListener().onSelectDate(inDays(40), null);
		assertEquals("您还可以设置结束日期", text(a, R.id.tv_notice));
		a.findViewById(R.id.ib_back).performClick();
		ok();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	/** Choose date: the given date is highlighted, a tap answers with the chosen one. */
	@Test
	public void chooseDate() {
		ChooseDateActivity a = start(ChooseDateActivity.class, new Intent().putExtra("date", inDays(1)));
		CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_calendar);
		assertEquals(1, cal.getBackgroundForDateTimeMap().size());
		Date chosen = inDays(5);
		cal.getCaldroidListener().onSelectDate(chosen, null);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(chosen, shadowOf(a).getResultIntent().getSerializableExtra("selecteddate"));
	}

	/** Recommended plans: a template's days in the dialog; chosen with a date, it becomes the user's plan. */
	@Test
	public void recommendedPlans() {
		fresh();
		RecommendPlanActivity a = start(RecommendPlanActivity.class, new Intent().putExtra("cityItem", city("杭州")));
		ListView list = (ListView) a.findViewById(R.id.lv_plans);
		waitFor(() -> list.getCount() == 2);
		list.performItemClick(null, 0, 0);
		ListView days = (ListView) dialog(a, "rpdf").findViewById(R.id.lv_plan);
		waitFor(() -> days.getCount() == 5);
		list.getChildAt(0).findViewById(R.id.iv_select).performClick();
		assertEquals("创建", text(a, R.id.btn_next));
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择你想去的时间", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 4, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2030年5月1日", text(a, R.id.tv_date));
		a.findViewById(R.id.btn_next).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		next(a, HomeActivity.class);
		PlanListItem p = UserDataManager.getInstance().getAllPlans().get(0);
		assertEquals("杭州经典两日游", p.getName());
		assertEquals(2, p.getDays());
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("group-1").getAllMessages();
		assertTrue(((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage().contains("2030-5-1去杭州玩"));
	}

	/** Recommended plans: a city without a template goes on to a new plan, whose created plan closes this screen; skip opens a new plan. */
	@Test
	public void recommendedPlansNone() {
		fresh();
		RecommendPlanActivity a = start(RecommendPlanActivity.class, new Intent().putExtra("cityItem", city("上海")));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("没有可推荐的行程", ShadowToast.getTextOfLatestToast());
		Intent open = next(a, NewPlanActivity.class);
		assertEquals(103, ((CityItem) open.getSerializableExtra("cityItem")).getId());
		shadowOf(a).receiveResult(open, 2, null);
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		RecommendPlanActivity b = start(RecommendPlanActivity.class, new Intent().putExtra("cityItem", city("杭州")));
		waitFor(() -> ((ListView) b.findViewById(R.id.lv_plans)).getCount() == 2);
		assertEquals("跳过", text(b, R.id.btn_next));
		b.findViewById(R.id.btn_next).performClick();
		assertEquals(101, ((CityItem) next(b, NewPlanActivity.class).getSerializableExtra("cityItem")).getId());
	}

	/** Plan detail: add a scene of the city (those in the plan are not offered), add a day, remove and move rows, save. */
	@Test
	public void planDetail() {
		User u = fresh();
		PlanListItem p = plan(u, 102, new int[] { 4 }, new int[] { 5 });
		PlanDtlActivity a = start(PlanDtlActivity.class, new Intent().putExtra("planListItem", p).putExtra("back2prior", true));
		DragSortListView list = (DragSortListView) a.findViewById(R.id.lv_plan_dtl);
		waitFor(() -> list.getCount() == 4);
		list.performItemClick(null, 0, 0);
		dialog(a, "pdf").findViewById(R.id.btn_add_view).performClick();
		ListView views = (ListView) dialog(a, "addf").findViewById(R.id.lv_views);
		waitFor(() -> views.getCount() == 1);
		views.performItemClick(null, 0, 0);
		dialog(a, "addf").findViewById(R.id.btn_ok).performClick();
		list.performItemClick(null, 3, 0);
		dialog(a, "pdf").findViewById(R.id.btn_add_after).performClick();
		assertEquals(6, list.getCount());
		list.removeItem(1);
		ok();
		list.moveItem(3, 1);
		settle();
		list.moveItem(0, 2); // the first day stays first
		settle();
		a.findViewById(R.id.btn_save).performClick();
		waitFor(() -> a.isFinishing());
		JSONArray saved = days(u, p);
		assertEquals(3, saved.size());
		assertEquals("[5,6]", JSON.toJSONString(saved.getJSONObject(0).getJSONArray("goodss").stream().map(g -> ((com.alibaba.fastjson.JSONObject) g).get("id")).toArray()));
		assertEquals(3, UserDataManager.getInstance().getAllPlans().get(0).getDays());
		// opened without a plan: save and rename have nothing to act on
		PlanDtlActivity none = start(PlanDtlActivity.class, new Intent());
		none.findViewById(R.id.btn_save).performClick();
		none.findViewById(R.id.btn_change_name).performClick();
		assertFalse(none.isFinishing());
	}

	/** Rename: the new name shows as the title and in the local plan. */
	@Test
	public void renamePlan() {
		User u = fresh();
		PlanListItem p = plan(u, 102, new int[] { 4 });
		login(u.getMobile(), "123456");
		PlanDtlActivity a = start(PlanDtlActivity.class, new Intent().putExtra("planListItem", p).putExtra("back2prior", true));
		a.findViewById(R.id.btn_change_name).performClick();
		View d = dialog(a, "mpndf");
		((EditText) d.findViewById(R.id.et_plan_name)).setText("长城之旅");
		d.findViewById(R.id.btn_modify).performClick();
		waitFor(() -> "长城之旅".equals(text(a, R.id.tv_top_title)));
		assertEquals("长城之旅", UserDataManager.getInstance().getAllPlans().get(0).getName());
	}

	/** Read-only plan view: its days, their text right of the arrow, and scenes; edit opens the editor. */
	@Test
	public void readOnlyPlan() {
		User u = fresh();
		PlanListItem p = plan(u, 102, new int[] { 4 }, new int[] { 5, 6 });
		PlanDtlActivity2 a = start(PlanDtlActivity2.class, new Intent().putExtra("planlistitem", p));
		ExpandableListView days = (ExpandableListView) a.findViewById(R.id.elv_content);
		waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(2, days.getExpandableListAdapter().getChildrenCount(1));
		settle();
		View day = days.getChildAt(0).findViewById(R.id.tv_plan_day);
		int arrowRight = ReflectionHelpers.getField(days, "mIndicatorRight");
		assertTrue(day.getLeft() + day.getPaddingLeft() >= arrowRight);
		a.findViewById(R.id.tv_edit).performClick();
		assertEquals(p.getId(), ((PlanListItem) next(a, PlanDtlActivity.class).getSerializableExtra("planListItem")).getId());
	}

	/** Travel related: four notes, each opens its detail. */
	@Test
	public void travelRelated() {
		TravelRelatedActivity t = start(TravelRelatedActivity.class, new Intent());
		ListView list = (ListView) t.findViewById(R.id.lv_content);
		assertEquals(4, list.getCount());
		list.performItemClick(null, 2, 0);
		assertTrue(next(t, NoteDtlActivity.class).hasExtra("note"));
	}
}
