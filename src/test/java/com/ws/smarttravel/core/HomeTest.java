/*
 * Exercises the home screen and the services around it: what the Mine and drawer fragments do with
 * and without a logged-in user, the tag menu, the feedback popup and feedback screen, the push
 * service's handling of feedback pushes, and the location service's reports to the server. home
 * builds HomeActivity with a currentTab extra of 3, and view finds a fragment's root view by its
 * class among the attached fragments. Clicks are checked through next, which returns the started
 * screen's class name, or the action of an intent without a component.
 */
package com.ws.smarttravel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.smarttravel.activity.FeedbackActivity;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.MemberInfoActivity;
import com.ws.smarttravel.activity.MyIntegralActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.entity.TagListResult;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.fgmnt.FgmntDrawer;
import com.ws.smarttravel.fgmnt.FgmntMine;
import com.ws.smarttravel.service.MyPushIntentService;
import com.ws.smarttravel.service.MyService;
import com.ws.smarttravel.tools.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.Supplier;

public class HomeTest extends Core {

	/**
	 * The tests that need the Mine and drawer fragments build the home screen with this extra;
	 * tagMenuListsTheTagsAndOpensLogin builds it without one.
	 */
	private static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("currentTab", 3)).setup().get();
	}

	private static View view(HomeActivity home, Class<? extends Fragment> type) {
		// The first attached fragment that is an instance of the type wins, subclasses included;
		// none found fails with the type's name.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		throw new AssertionError(type.getName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void drawerAndMineAskForALoginWhereTheyCheck() {
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = home();
		// Building the home screen starts MyService; getNextStartedService consumes that start.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		View mine = view(home, FgmntMine.class), drawer = view(home, FgmntDrawer.class);
		assertEquals("还未登录，点击登录", text(mine, R.id.tv_nickname));
		mine.findViewById(R.id.rl_setting).performClick();
		// Without a user, settings and conversations lead to LoginActivity, while feedback and the
		// rating entry below open their targets directly.
		assertEquals(LoginActivity.class.getName(), next(home));
		drawer.findViewById(R.id.ll_conversation).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
		mine.findViewById(R.id.rl_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), next(home));
		drawer.findViewById(R.id.ll_assess).performClick();
		// This entry starts an intent with no component, so next returns its action.
		assertEquals(Intent.ACTION_VIEW, next(home));

		User me = login();
		WSAplication.getInstance().setUnreadPersonalMsgCount(2);
		// updateUnreadLabel is called by hand once the unread count is set; the nickname, the
		// drawer's count and Mine's unread label are all read after it.
		home.updateUnreadLabel();
		assertEquals(me.getNickName(), text(mine, R.id.tv_nickname));
		assertEquals("2", text(drawer, R.id.tv_unread_msg_count));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_unread_msg_count).getVisibility());
		mine.findViewById(R.id.rl_integral).performClick();
		assertEquals(MyIntegralActivity.class.getName(), next(home));
		drawer.findViewById(R.id.rl_head).performClick();
		// Read directly instead of through next, because the memberId extra must be checked
		// against the logged-in user's id.
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.getId(), profile.getStringExtra("memberId"));
	}

	@Test
	public void tagMenuListsTheTagsAndOpensLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView tags = (ListView) home.findViewById(R.id.lv_tag);
		// Waits until the list holds the four tags the server returns, its first named as
		// asserted.
		waitFor(() -> tags.getCount() == 4);
		assertEquals("自然风光", ((TagListResult.Tag) tags.getItemAtPosition(0)).getName());
		((View) tags.getParent()).findViewById(R.id.tv_name).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
	}

	@Test
	public void feedbackPopupCommitsAndTheFeedbackScreenShowsIt() {
		HomeActivity home = home();
		home.findViewById(R.id.iv_fb).performClick();
		// The popup is found as the latest popup window the shadow application recorded.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_content)).setText("希望多些景点");
		popup.findViewById(R.id.btn_commit).performClick();
		// Running the looper lets the commit finish; afterwards the feedback flag is stored and
		// iv_fb is no longer in the home screen's views.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SharedPreferenceManager.getInstance().isBackFeeded());
		assertNull(home.findViewById(R.id.iv_fb));
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView replies = (ListView) feedback.findViewById(R.id.lv_reply);
		// The committed text must be the last entry of the new feedback screen's reply list.
		assertEquals("希望多些景点", replies.getAdapter().getItem(replies.getCount() - 1));
	}

	@Test
	public void feedbackPushOpensTheFeedbackScreenOrTellsIt() {
		Application app = RuntimeEnvironment.getApplication();
		// The body is JSON whose custom field is itself a JSON string; here it holds an empty
		// object, so no feedback_id: the service stops itself without starting a screen or sending
		// the feedback broadcast.
		MyPushIntentService plain = Robolectric.buildService(MyPushIntentService.class,
				new Intent().putExtra("body", "{\"custom\":\"{}\"}")).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(plain).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> FeedbackActivity.ACTION_FB_MESSAGE.equals(i.getAction())));

		// Two levels of escaping, Java then JSON, give a custom string of {"feedback_id":"f1"}.
		Intent push = new Intent().putExtra("body", "{\"custom\":\"{\\\"feedback_id\\\":\\\"f1\\\"}\"}");
		Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// With no running task reported, a feedback push starts FeedbackActivity.
		assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, FeedbackActivity.class);
		// Reports FeedbackActivity as the top activity; the same push then sends ACTION_FB_MESSAGE
		// and starts nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// Start id 2 makes this a second command to a new service instance.
		Robolectric.buildService(MyPushIntentService.class, push).create().startCommand(0, 2);
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> FeedbackActivity.ACTION_FB_MESSAGE.equals(i.getAction())));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void locationServiceReportsAMoveOverFiveHundredMetresOnceLoggedIn() {
		register("13611110011", "pw11");
		// The other member's session asks for nearby members as a different user, so the member
		// under test can appear in the list.
		String other = api("member/login!login", "mobile=13611110011&passWord=pw11").getJSONObject("memberInfo").getString("memberSession");
		System.setProperty("smarttravel.location.lat", "31.2304");
		System.setProperty("smarttravel.location.lng", "121.4737");
		System.setProperty("smarttravel.location.addr", "人民广场");
		// Each call asks the server again and turns the whole answer into a string for the
		// contains checks below.
		Supplier<String> near = () -> api("member/member!getNearByMembers", "memberSession=" + other + "&latitude=31.23&longitude=121.47").toString();
		try {
			// started by a guest's home: the first fix is not reported, the next one after the log-in is
			Robolectric.buildService(MyService.class).create();
			settle();
			register("13611110010", "pw10");
			User me = login("13611110010", "pw10");
			// 300000 ms is five minutes of looper time, run in one step so the service takes a fix
			// after the login.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
			// The member under test appears near the other once a location has been reported for
			// it.
			waitFor(() -> near.get().contains("\"id\":\"" + me.getId() + "\""));
			// about 290 m north: under 500 m from the last reported point, so not reported
			System.setProperty("smarttravel.location.lat", "31.2330");
			System.setProperty("smarttravel.location.addr", "南京东路");
			// Another five minutes of looper time, then half a second of real time for any report
			// to arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
			settle();
			// The server still holds the first address and not the new one.
			assertTrue(near.get().contains("人民广场"));
			assertFalse(near.get().contains("南京东路"));
		} finally {
			// Cleared even when an assertion fails, so later tests in the same JVM see none of
			// these properties.
			System.clearProperty("smarttravel.location.lat");
			System.clearProperty("smarttravel.location.lng");
			System.clearProperty("smarttravel.location.addr");
		}
	}
}
