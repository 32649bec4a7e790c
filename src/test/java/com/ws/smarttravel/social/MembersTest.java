/*
 * Covers member discovery and following: nearby members as a list and a map, friend search by
 * nickname, and the list of marked members. Tests share ChatTest's open, next, signUp and api
 * helpers, and several create throwaway accounts so that server results hold only the members a
 * test set up. Server answers arrive asynchronously, so each check on a list follows a waitFor on
 * its count.
 */
package com.ws.smarttravel.social;

import static com.ws.smarttravel.social.ChatTest.api;
import static com.ws.smarttravel.social.ChatTest.next;
import static com.ws.smarttravel.social.ChatTest.open;
import static com.ws.smarttravel.social.ChatTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.activity.MyMarkActivity;
import com.ws.smarttravel.activity.NearbyMemberMapActivity;
import com.ws.smarttravel.activity.NearbyMembersActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SearchFriendActivity;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.Member;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Nearby members (list and map), search friends, follow and unfollow, my marks. */
public class MembersTest extends TestSupport {

	/**
	 * Reads a label from one adapter row; rows are inflated with getView because the list is not
	 * laid out in the test.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyMembersListAndMapOpenChats() {
		login();
		NearbyMembersActivity nearby = open(NearbyMembersActivity.class,
				new Intent().putExtra("latitude", 30.25).putExtra("longitude", 120.16));
		ListView list = nearby.findViewById(R.id.lv_nearby);
		waitFor(() -> list.getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小红在路上", text(row, R.id.tv_name));
		// Name and distance of member 2 come from the test server's data for the given
		// coordinates.
		assertEquals("1.4km", text(row, R.id.tv_distance));
		shadowOf(list).performItemClick(0);
		assertEquals("ChatActivity:2", next(nearby, "userId"));

		// The map screen is opened from the intent the map button started and shows one marker,
		// whose click opens the same chat.
		nearby.findViewById(R.id.iv_map).performClick();
		NearbyMemberMapActivity map = open(NearbyMemberMapActivity.class, shadowOf(nearby).getNextStartedActivity());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, baiduMap.getMarkers().size());
		baiduMap.performMarkerClick(baiduMap.getMarkers().get(0));
		assertEquals("ChatActivity:2", next(map, "userId"));
	}

	@Test
	public void nearbyMembersComeNearestFirst() {
		// The two members are placed 0.05 and 0.01 degrees of latitude north of the search point
		// at the same longitude.
		JSONObject far = signUp(), near = signUp();
		api("member/member!updateLocation", "memberSession=" + far.getString("memberSession") + "&latitude=45.05&longitude=10.0");
		api("member/member!updateLocation", "memberSession=" + near.getString("memberSession") + "&latitude=45.01&longitude=10.0");
		// A third fresh account searches, so its own location is not among the results and only
		// the two placed members are expected.
		login(signUp().getString("mobile"), "123456");
		NearbyMembersActivity nearby = open(NearbyMembersActivity.class,
				new Intent().putExtra("latitude", 45.0).putExtra("longitude", 10.0));
		ListView list = nearby.findViewById(R.id.lv_nearby);
		waitFor(() -> list.getCount() > 0);
		assertEquals(2, list.getCount());
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals(near.getString("nickName"), text(first, R.id.tv_name));
		// 0.01 degree of latitude is about 1.11 km, shown as 1.1km; 0.05 degree is about 5.56 km,
		// shown as 5.5km, listed second.
		assertEquals("1.1km", text(first, R.id.tv_distance));
		assertEquals(far.getString("nickName"), text(second, R.id.tv_name));
		assertEquals("5.5km", text(second, R.id.tv_distance));
	}

	@Test
	public void nobodyNearbyShowsTheMessage() {
		login();
		NearbyMembersActivity nearby = open(NearbyMembersActivity.class,
				new Intent().putExtra("latitude", -60.0).putExtra("longitude", 10.0));
		// Latitude -60 is expected to return nobody; the main layout becoming visible marks the
		// end of loading.
		waitFor(() -> nearby.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) nearby.findViewById(R.id.lv_nearby)).getCount());
		ViewGroup main = nearby.findViewById(R.id.layout_main);
		waitFor(() -> main.getChildCount() > 1);
		// The empty message is added as a second child of the main layout and read through
		// android.R.id.message.
		assertEquals("没有搜到附近的人", text(main.getChildAt(1), android.R.id.message));
	}

	@Test
	public void searchFriendsFromMyMarksAndFollow() {
		// A run-specific tag makes both nicknames unique, so the search for it returns exactly
		// these two members, a before b.
		String tag = "f" + System.nanoTime() % 1000000;
		JSONObject a = signUp(), b = signUp();
		api("member/member!updateMember", "memberSession=" + a.getString("memberSession") + "&nickName=a" + tag);
		api("member/member!updateMember", "memberSession=" + b.getString("memberSession") + "&nickName=b" + tag);
		login(signUp().getString("mobile"), "123456");
		MyMarkActivity marks = open(MyMarkActivity.class, new Intent());
		marks.findViewById(R.id.iv_search).performClick();
		SearchFriendActivity search = open(SearchFriendActivity.class, shadowOf(marks).getNextStartedActivity());
		((EditText) search.findViewById(R.id.et_search)).setText(tag);
		search.findViewById(R.id.ib_search).performClick();
		ListView list = search.findViewById(R.id.lv_friend);
		waitFor(() -> list.getCount() > 0);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("a" + tag, text(row, R.id.tv_name));
		assertEquals("b" + tag, text(list.getAdapter().getView(1, null, list), R.id.tv_name));

		row.findViewById(R.id.btn_mark).performClick();
		// Following is confirmed by the local mark store holding a's id and by the toast.
		waitFor(() -> UserDataManager.isMarkd(a.getString("id")));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myMarksLeaveOutMyselfChatAndUnfollow() {
		String session = login().getMemberSession();
		for (String id : new String[] { "1", "2" }) {
			// Marks members 1 and 2 with listeners that ignore the outcome; settle then waits for
			// both calls.
			ComTool.markMember(session, id, "t", new BaseListener<Void>() {
				@Override
				public void onSuccess(Void data) {
				}

				@Override
				public void onError(WSError error) {
				}
			});
		}
		settle();
		login();
		MyMarkActivity marks = open(MyMarkActivity.class, new Intent());
		ListView list = marks.findViewById(R.id.lv_friend);
		waitFor(() -> list.getCount() > 0);
		// Only member 2 is listed; per the test name the entry for id 1 is the logged-in member
		// and is left out.
		assertEquals(1, list.getCount());
		assertEquals("2", ((Member) list.getItemAtPosition(0)).getId());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btn_chat).performClick();
		assertEquals("ChatActivity:2", next(marks, "userId"));
		shadowOf(list).performItemClick(0);
		assertEquals("MemberInfoActivity:2", next(marks, "memberId"));
		assertTrue(UserDataManager.isMarkd("2"));
		// The same mark button unfollows once the member is already marked.
		row.findViewById(R.id.btn_mark).performClick();
		waitFor(() -> !UserDataManager.isMarkd("2"));
		assertFalse(UserDataManager.isMarkd("2"));
	}
}
