/*
 * Exercises the group and one-to-one chat screens under Robolectric against the chat SDK and the
 * app's server, using the login, waitFor and settle helpers inherited from TestSupport. Each test
 * builds activities with open, acts on their views, then checks list rows, selection flags, SDK
 * state or the intent of the next launched screen through next. Several tests first put messages
 * into a group conversation through the application object, so the chat and detail screens have
 * rows to show. The static helpers here (open, next, signUp, answer) are also imported by the
 * other social tests.
 */
package com.ws.smarttravel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.easemob.chatuidemo.activity.GroupDetailActivity;
import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.activity.ChatSettingActivity;
import com.ws.smarttravel.activity.MemberInfoActivity;
import com.ws.smarttravel.activity.MyConversationActivity;
import com.ws.smarttravel.activity.PlanDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SettingsActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.fgmnt.DFgmntGroupSettings;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.tools.ComTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Group and one-to-one chat, group details, conversations, chat settings. */
public class ChatTest extends TestSupport {

	/**
	 * Group chats are identified by chatType 2 plus groupId; one-to-one chats are instead started
	 * from intents that carry userId, as the conversation test reads back.
	 */
	static Intent group(String groupId) {
		return new Intent().putExtra("chatType", 2).putExtra("groupId", groupId);
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setClass writes the component into the caller's intent and returns it, so an intent
		// taken from getNextStartedActivity can be passed straight in; setup drives the activity
		// through its start-up lifecycle before get hands it back.
		return Robolectric.buildActivity(c, intent.setClass(WSAplication.getInstance(), c)).setup().get();
	}

	static String next(Activity from, String extra) {
		// Robolectric removes the intent it returns here, so each launch can be checked once; if
		// nothing was started the result is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		String name = intent.getComponent().getClassName();
		// Keeps only the simple class name, e.g. component
		// com.easemob.chatuidemo.activity.GroupDetailActivity with groupId "group-2" gives
		// "GroupDetailActivity:group-2"; an absent extra prints as "null".
		return name.substring(name.lastIndexOf('.') + 1) + ":" + intent.getStringExtra(extra);
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_message)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** Signs a new member up (password 123456) and returns its memberInfo from the server's login answer. */
	static JSONObject signUp() {
		// Builds an 11-digit number from the clock so repeated runs register fresh accounts, e.g.
		// nanoTime % 100000000 = 4217 gives "13500004217".
		String mobile = "135" + String.format("%08d", System.nanoTime() % 100000000);
		register(mobile, "123456");
		// The returned memberInfo is what callers read mobile, memberSession, nickName and id
		// from.
		return api("member/login!login", "mobile=" + mobile + "&passWord=123456").getJSONObject("memberInfo");
	}

	/** Makes one ComTool call and waits for its answer: the data ("" for none) or the WSError. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static Object answer(Consumer<BaseListener> call) {
		// Stays null until the listener fires, which is what waitFor polls on.
		AtomicReference<Object> answer = new AtomicReference<Object>();
		call.accept(new BaseListener() {
			@Override
			public void onSuccess(Object data) {
				// A success with null data is stored as "" so it still counts as an answer;
				// storing null would leave waitFor polling.
				answer.set(data == null ? "" : data);
			}

			@Override
			public void onError(WSError error) {
				answer.set(error);
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	static void ok() {
		// Idles first so a dialog posted by the click that preceded this call is showing;
		// getLatestAlertDialog returns null otherwise and the click throws.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles again so work posted by the positive button runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupChatShowsTheJoinMessageAndSendsText() {
		login();
		// Puts a join message and a note message into group-2 before the screen opens, so the list
		// already holds two rows when the typed text is sent.
		WSAplication.getInstance().sendJoinGroupMsg("我加入了群", "group-2");
		WSAplication.getInstance().sendWriteNoteMsg("group-2", "note.png", 3, "故宫半日");
		ChatActivity chat = open(ChatActivity.class, group("group-2"));
		send(chat, "大家好");
		ListView list = chat.findViewById(R.id.lv_message);
		// Each row renders as sender nickname, colon, text; the note appears with an image marker
		// before its title.
		assertEquals("小明爱旅行: 我加入了群", list.getItemAtPosition(0));
		assertEquals("小明爱旅行: [图片] 故宫半日", list.getItemAtPosition(1));
		assertEquals("小明爱旅行: 大家好", list.getItemAtPosition(2));
		chat.findViewById(R.id.iv_group_detail).performClick();
		assertEquals("GroupDetailActivity:group-2", next(chat, "groupId"));
	}

	@Test
	public void oneToOneChatFromAProfileIsListedInMyConversations() {
		login();
		// Opening the profile of member 2 and tapping chat yields the intent for a one-to-one
		// ChatActivity.
		MemberInfoActivity info = open(MemberInfoActivity.class, new Intent().putExtra("memberId", "2"));
		info.findViewById(R.id.iv_chat).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		ChatActivity chat = open(ChatActivity.class, intent);
		// The group-detail button is hidden because the intent carries no group chat type.
		assertEquals(View.GONE, chat.findViewById(R.id.iv_group_detail).getVisibility());
		send(chat, "你好");

		MyConversationActivity conversations = open(MyConversationActivity.class, new Intent());
		ListView list = conversations.findViewById(R.id.lv_conversation);
		// A conversation row shows the peer id, a newline, then the last message.
		assertEquals("2\n你好", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		assertEquals("ChatActivity:2", next(conversations, "userId"));
	}

	@Test
	public void conversationsShowTheConnectionErrorAndLogOutOnConflict() {
		login();
		// a screen that was closed no longer follows the connection
		ActivityController<MyConversationActivity> c = Robolectric.buildActivity(MyConversationActivity.class).setup();
		ChatAllHistoryFragment closed = (ChatAllHistoryFragment) c.get().getSupportFragmentManager()
				.findFragmentById(R.id.fgmnt_chat_all_history);
		c.destroy();
		EMChatManager.getInstance().disconnect(-1);
		assertEquals(View.GONE, closed.errorItem.getVisibility());
		MyConversationActivity conversations = open(MyConversationActivity.class, new Intent());
		ChatAllHistoryFragment fragment = (ChatAllHistoryFragment) conversations.getSupportFragmentManager()
				.findFragmentById(R.id.fgmnt_chat_all_history);
		// With a live screen the same disconnect shows the error row and its text.
		EMChatManager.getInstance().disconnect(-1);
		assertEquals(View.VISIBLE, fragment.errorItem.getVisibility());
		assertEquals("连接不到聊天服务器", fragment.errorText.getText().toString());
		// A conflict logs the user out right away; the alert then needs its OK before the login
		// screen starts.
		EMChatManager.getInstance().disconnect(EMChatManager.ERROR_CONFLICT);
		assertNull(WSAplication.getInstance().getCurrentUser());
		ok();
		// "x" is an extra nobody sets, so only the class name is checked.
		assertEquals("LoginActivity:null", next(conversations, "x"));
	}

	@Test
	public void groupDetailListsMembersBlocksClearsAndEditsThePlan() {
		login();
		WSAplication.getInstance().sendJoinGroupMsg("我加入了群", "group-2");
		GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent().putExtra("groupId", "group-2"));
		GridView grid = detail.findViewById(R.id.gv_members);
		// Members load asynchronously, so the title is compared only after the grid has rows.
		waitFor(() -> grid.getCount() > 0);
		// The title is the group id followed by the member count in parentheses, taken from the
		// grid itself.
		assertEquals("group-2(" + grid.getCount() + "人)", ((TextView) detail.findViewById(R.id.tv_top_title)).getText().toString());

		// The row toggles both the switch image and the SDK's block flag; clicking twice returns
		// both to false.
		detail.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		assertTrue(detail.findViewById(R.id.iv_groupmsg_block_switch).isSelected());
		assertTrue(EMGroupManager.getInstance().getGroup("group-2").getMsgBlocked());
		detail.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		assertFalse(detail.findViewById(R.id.iv_groupmsg_block_switch).isSelected());
		assertFalse(EMGroupManager.getInstance().getGroup("group-2").getMsgBlocked());

		// Clearing asks for confirmation, so ok() is needed before the conversation is empty.
		detail.findViewById(R.id.tv_clear).performClick();
		ok();
		assertTrue(EMChatManager.getInstance().getConversation("group-2").getAllMessages().isEmpty());

		// Any member id is accepted since the grid's first member depends on server data.
		shadowOf(grid).performItemClick(0);
		assertTrue(next(detail, "memberId").matches("MemberInfoActivity:\\d+"));
		detail.findViewById(R.id.tv_edit).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlanDtlActivity.class.getName(), edit.getComponent().getClassName());
		// The edit button passes the group's plan, whose name comes from the test server.
		assertEquals("北京之行", ((PlanListItem) edit.getSerializableExtra("planListItem")).getName());
	}

	static View settings(GroupDetailActivity detail) {
		detail.findViewById(R.id.tv_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings dialog is found by its fragment tag after idling lets the show transaction
		// commit.
		return ((DFgmntGroupSettings) detail.getSupportFragmentManager().findFragmentByTag("DFgmntGroupSettings")).getView();
	}

	@Test
	public void settingsDialogBlocksClearsAndLeavesTheGroup() {
		login();
		WSAplication.getInstance().sendJoinGroupMsg("我加入了群", "group-2");
		GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent().putExtra("groupId", "group-2"));
		EMGroup group = EMGroupManager.getInstance().getGroup("group-2");
		View dialog = settings(detail);
		// Blocking from the dialog also updates the switch on the detail screen behind it.
		dialog.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		assertTrue(dialog.findViewById(R.id.iv_groupmsg_block_switch).isSelected());
		assertTrue(detail.findViewById(R.id.iv_groupmsg_block_switch).isSelected());
		dialog.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel dismisses the dialog, so its tag no longer resolves after idling.
		assertNull(detail.getSupportFragmentManager().findFragmentByTag("DFgmntGroupSettings"));

		dialog = settings(detail);
		// A reopened dialog reads the block state again and shows it still on.
		assertTrue(dialog.findViewById(R.id.iv_groupmsg_block_switch).isSelected());
		dialog.findViewById(R.id.tv_clear).performClick();
		ok();
		assertTrue(EMChatManager.getInstance().getConversation("group-2").getAllMessages().isEmpty());

		settings(detail).findViewById(R.id.btn_exit_group).performClick();
		ok();
		assertTrue(detail.isFinishing());
		// Leaving replaces what getGroup returns for group-2, so the test waits until the cached
		// object differs.
		waitFor(() -> EMGroupManager.getInstance().getGroup("group-2") != group);
		assertNotSame(group, EMGroupManager.getInstance().getGroup("group-2"));
	}

	@Test
	public void leavingTheGroupDeletesThePlanAndClosesTheChat() {
		// A fresh account avoids plans left by other tests, so the empty-plan check below is
		// meaningful.
		JSONObject me = signUp();
		String session = login(me.getString("mobile"), "123456").getMemberSession();
		UserDataManager.getInstance().createOrUpdatePlan(
				(PlanListItem) answer(l -> ComTool.createPlan(session, "上海之行", "103", "2015-11-01", "t", l)));
		ChatActivity chat = open(ChatActivity.class, group("group-3"));
		GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent().putExtra("groupId", "group-3"));
		// Lets the detail screen's start-up requests finish before the exit button is used.
		settle();
		detail.findViewById(R.id.btn_exit_group).performClick();
		ok();
		waitFor(detail::isFinishing);
		// Leaving closes the open chat of that group as well as the detail screen.
		assertTrue(chat.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserDataManager.getInstance().getAllPlans().isEmpty());
		// Once the plan is deleted the server answers the group lookup with a WSError.
		assertTrue(answer(l -> ComTool.getPlanInfoByGroupid(session, "group-3", "t", l)) instanceof WSError);
	}

	@Test
	public void chatSettingsOpenFromSettings() {
		login();
		SettingsActivity settings = open(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.rl_chat_setting).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(ChatSettingActivity.class.getName(), intent.getComponent().getClassName());
		// Reuses the text search from OrdersTest to see the screen's title.
		assertTrue(OrdersTest.shows(open(ChatSettingActivity.class, intent), "聊天设置"));
	}
}
