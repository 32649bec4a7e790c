/*
 * Drives the settings and member-profile screens under Robolectric, using accounts and notes made
 * through the inherited register, login and api helpers. Each test builds an activity, clicks its
 * views and answers the AlertDialogs it raises through the shadow of the latest dialog. It then
 * reads the outcome from toasts, text views, the current user held by WSAplication and the intents
 * the activity starts. Dialogs and server answers only show after the main looper runs, so helpers
 * idle the looper before reading a dialog and wait on a condition before asserting. After every
 * test the update agent's auto popup is switched back on.
 */
package com.ws.smarttravel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.ws.smarttravel.activity.EditNoteActivity;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.MemberInfoActivity;
import com.ws.smarttravel.activity.MyMarkActivity;
import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SettingsActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.User;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ProfileTest extends Core {

	/**
	 * Runs after every test, so the next test starts with the update agent's automatic popup on,
	 * whatever an earlier screen set.
	 */
	@After
	public void autoPopupBack() {
		UmengUpdateAgent.setUpdateAutoPopup(true);
	}

	private static AlertDialog dialog() {
		// A dialog shown by a click is queued on the main looper; without this idle,
		// getLatestAlertDialog could return an older dialog or null.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the latest dialog's OK and waits for the toast it leads to. */
	private static String okForToast() {
		// Reset first so the wait below only sees the toast this click causes, not one left over
		// from an earlier step.
		ShadowToast.reset();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsRowsAvatarSexCacheUpdateAndLogout() {
		// Built before anyone logs in, to check that the sex row refuses with the not-logged-in
		// toast; it is built again after login so it reads the new current user.
		Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("还未登录，请先登录", clickForToast(a, R.id.rl_sex));
		register("13611110006", "pw6");
		login("13611110006", "pw6");
		a = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		a.findViewById(R.id.rl_head).performClick();
		ListView items = dialog().getListView();
		// Item 0 of the avatar dialog starts a gallery pick for a result, which is the next
		// started-for-result intent.
		items.performItemClick(items, 0, 0);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		// Answering the gallery request with a file URI makes the screen start a crop request,
		// which becomes the next started-for-result intent.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		ShadowToast.reset();
		// The 32x32 bitmap under "data" is returned as the cropped image; the upload ends in a
		// toast, and the test waits for that before reading the user's new picture path.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String picPath = WSAplication.getInstance().getCurrentUser().getPicPath();
		assertTrue(picPath, picPath.startsWith("upload/"));

		a.findViewById(R.id.rl_sex).performClick();
		items = dialog().getListView();
		// Item 1 of the sex list is chosen, and OK then saves it.
		items.performItemClick(items, 1, 1);
		assertEquals("修改成功", okForToast());
		assertEquals("女", text(a, R.id.tv_sex));
		// Saving the sex must keep the picture path the avatar upload set.
		assertEquals(picPath, WSAplication.getInstance().getCurrentUser().getPicPath());
		// a choice that was cancelled is gone: the dialog opens on 男 again, and 男 is saved
		a.findViewById(R.id.rl_sex).performClick();
		items = dialog().getListView();
		items.performItemClick(items, 1, 1);
		// The neutral button closes the dialog without saving, so the choice made just before it
		// is dropped.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		a.findViewById(R.id.rl_sex).performClick();
		// OK is pressed without touching the list, so the saved value is whatever the dialog
		// preselected.
		assertEquals("修改成功", okForToast());
		assertEquals("男", text(a, R.id.tv_sex));

		a.findViewById(R.id.rl_clear_cache).performClick();
		assertEquals("清空成功", okForToast());
		// With no newer version, checking for updates ends in the no-update toast.
		assertEquals("没有更新", clickForToast(a, R.id.rl_check_update));

		a.findViewById(R.id.btn_logout).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets the logout run before the current user is checked for null.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(WSAplication.getInstance().getCurrentUser());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen starts with CLEAR_TASK, so the screens of the logged-in user leave the
		// back stack.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void changePasswordIsOnlyForMobileAccounts() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.rl_wechat).performClick();
		// Takes the screen the third-party login leads to off the started queue; the settings
		// screen built next sees a user who has no mobile password.
		next(login);
		Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("使用第三方登录不能修改密码", clickForToast(a, R.id.rl_change_pwd));
	}

	@Test
	public void anotherMembersProfileMarksAndChats() {
		register("13611110007", "pw7");
		login("13611110007", "pw7");
		// The title of member "2"'s profile is only set once that member's data arrives, so the
		// test waits for the expected title first.
		Activity a = Robolectric.buildActivity(MemberInfoActivity.class, new Intent().putExtra("memberId", "2")).setup().get();
		TextView title = (TextView) a.findViewById(R.id.rl_top).findViewById(R.id.tv_title);
		waitFor(() -> title.getText().toString().equals("小红在路上"));
		View mark = a.findViewById(R.id.iv_mark);
		// The fan count before marking: marking must change it and select the icon, and unmarking
		// must bring back exactly this text.
		String fans = text(a, R.id.tv_fans_count);
		mark.performClick();
		waitFor(() -> mark.isSelected() && !text(a, R.id.tv_fans_count).equals(fans));
		// The mark is also recorded locally, as UserDataManager reports it.
		assertTrue(UserDataManager.isMarkd("2"));
		mark.performClick();
		waitFor(() -> !mark.isSelected() && text(a, R.id.tv_fans_count).equals(fans));
		a.findViewById(R.id.iv_chat).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened for the member shown, with the member id as userId.
		assertEquals("2", chat.getStringExtra("userId"));
	}

	/** Taps the first note of one's own profile and the given item of its menu. */
	private static void noteMenu(Activity a, ListView list, int item) {
		// The first note sits at position 1; the view and edit tests below show that this row's
		// item is the note their intents carry.
		list.performItemClick(list, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The idle above commits the menu fragment, so findFragmentByTag can find it.
		ListView menu = (ListView) ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("MyNoteEditDialogFgmnt").getView().findViewById(R.id.lv_menu);
		// As the tests use it, item 0 views the note, 1 edits it and 2 asks to delete it.
		menu.performItemClick(menu, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ownProfileDeletesANoteWhilePagesRemainThenPagesToTheLast() {
		register("13611110009", "pw9");
		User me = login("13611110009", "pw9");
		// Seven notes are made on the server, more than the first load shows, so a later page
		// still remains after one delete.
		for (int i = 1; i <= 7; i++)
			api("member/about-travel!save", "memberSession=" + me.getMemberSession() + "&goodsId=1&title=t" + i + "&content=c");
		Activity a = Robolectric.buildActivity(MemberInfoActivity.class, new Intent().putExtra("memberId", me.getId())).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_note);
		// The first load stops at six rows with seven notes saved; the header count below still
		// reports every note.
		waitFor(() -> list.getAdapter().getCount() == 6);
		noteMenu(a, list, 2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The note count falls from 7 to 6 once the server confirms the delete.
		waitFor(() -> text(a, R.id.tv_note_count).equals("6"));
		// The scroll to the last row is repeated inside the wait, because the next page only loads
		// after the list has reached its end; seven rows means the rest arrived.
		waitFor(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return list.getAdapter().getCount() == 7;
		});
	}

	@Test
	public void ownProfilePagesNotesAndDeletesOne() {
		register("13611110008", "pw8");
		User me = login("13611110008", "pw8");
		for (int i = 1; i <= 6; i++)
			api("member/about-travel!save", "memberSession=" + me.getMemberSession() + "&goodsId=1&title=t" + i + "&content=c");
		Activity a = Robolectric.buildActivity(MemberInfoActivity.class, new Intent().putExtra("memberId", me.getId())).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_note);
		waitFor(() -> list.getAdapter().getCount() >= 6);
		assertEquals("6", text(a, R.id.tv_note_count));
		// On one's own profile the button container is hidden by a height of 0.
		assertEquals(0, a.findViewById(R.id.rl_btns_container).getLayoutParams().height);
		// Position 5 is the last row of the first load.
		list.setSelection(5);
		// The next page loads when the list has scrolled to its end, on the next frames.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return list.getAdapter().getCount() == 7;
		});

		a.findViewById(R.id.rl_mark).performClick();
		// The mark row opens MyMarkActivity.
		assertEquals(MyMarkActivity.class.getName(), next(a));
		noteMenu(a, list, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteDtlActivity.class.getName(), view.getComponent().getClassName());
		// assertSame shows the intent carries the very object the list holds at position 1.
		assertSame(list.getItemAtPosition(1), view.getSerializableExtra("note"));
		noteMenu(a, list, 1);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
		assertSame(list.getItemAtPosition(1), edit.getSerializableExtra("arg_note"));
		noteMenu(a, list, 2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(a, R.id.tv_note_count).equals("5"));
		// After the delete the row count must not get back to the seven rows it reached by paging.
		assertFalse(list.getAdapter().getCount() == 7);
	}
}
