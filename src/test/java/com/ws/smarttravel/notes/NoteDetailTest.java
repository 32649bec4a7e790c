/*
 * Tests the note detail screen, the comments screen, the full-screen image viewer and a member's
 * own notes and collections, using notes made on the server through NotesSupport. Each test starts
 * a screen with a TravelNote carrying only an id and waits for the server data to show. It then
 * acts on the views and checks both the screen and the server, through detail(id) or ComTool. List
 * rows are read by calling the adapter's getView directly rather than from the laid-out list.
 */
package com.ws.smarttravel.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.smarttravel.activity.EditNoteActivity;
import com.ws.smarttravel.activity.MyCollectionsActivity;
import com.ws.smarttravel.activity.MyNoteActivity;
import com.ws.smarttravel.activity.NoteCommentsActivity;
import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.ViewImageActivity;
import com.ws.smarttravel.adapter.NoteCommentAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.tools.ComTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class NoteDetailTest extends NotesSupport {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView images(NoteDtlActivity dtl) {
		return (ListView) dtl.findViewById(R.id.lv_imgs);
	}

	private static View foot(NoteDtlActivity dtl) {
		ListView list = images(dtl);
		// The last adapter row is the footer that shows the comment count.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private NoteDtlActivity openDetail(int id) {
		// The detail's main layout only becomes visible once the note has loaded, which is the
		// sign to go on.
		NoteDtlActivity dtl = start(NoteDtlActivity.class, withNote("note", id));
		waitFor(() -> dtl.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
		return dtl;
	}

	@Test
	public void detailPraisesOnceFollowsTheAuthorAndShares() {
		// The note is written by the second account, so the user logged in next can praise it and
		// follow its author.
		User author = login(MOBILE2, SEED_PASSWORD);
		int id = note(author, "praise me", 2, true);
		login();
		NoteDtlActivity dtl = openDetail(id);
		View head = ((HeaderViewListAdapter) images(dtl).getAdapter()).getView(0, null, images(dtl));
		assertEquals("praise me", text(head, R.id.tv_title));
		// Four rows: the header, the two added images and the footer.
		assertEquals(4, images(dtl).getAdapter().getCount());
		// The note has a panorama, so its section shows once loaded.
		waitFor(() -> head.findViewById(R.id.ll_quanjing).getVisibility() == View.VISIBLE);

		head.findViewById(R.id.rl_prised).performClick();
		waitFor(() -> head.findViewById(R.id.iv_praise).isSelected());
		// A second praise click must not count again; the server keeps one praise.
		head.findViewById(R.id.rl_prised).performClick();
		settle();
		assertEquals(1, detail(id).getPraiseCount());

		head.findViewById(R.id.btn_mark).performClick();
		waitFor(() -> head.findViewById(R.id.btn_mark).isSelected());
		// Following the author through the detail is recorded by UserDataManager.
		assertTrue(UserDataManager.isMarkd(author.getId()));

		// The click is repeated until a chooser intent is started; next returns null while nothing
		// has started.
		waitFor(() -> {
			dtl.findViewById(R.id.share_container).performClick();
			Intent share = next(dtl);
			return share != null && Intent.ACTION_CHOOSER.equals(share.getAction());
		});
	}

	@Test
	public void commentFromDetailAndSeeItCounted() {
		int id = note(login(MOBILE2, SEED_PASSWORD), "comment me", 0, false);
		login();
		NoteDtlActivity dtl = openDetail(id);
		// With no comments, the footer says there are none yet.
		assertEquals("还没有评论", text(foot(dtl), R.id.tv_count));
		dtl.findViewById(R.id.btn_comment).performClick();
		Intent open = next(dtl);
		// The comments screen is started with the very intent the detail sent.
		NoteCommentsActivity comments = start(NoteCommentsActivity.class, open);
		((EditText) comments.findViewById(R.id.et_comment)).setText("真不错");
		// The counter shows the characters typed against 140; the three-character comment gives
		// 3/140.
		assertEquals("3/140", text(comments.getWindow().getDecorView(), R.id.tv_count));
		comments.findViewById(R.id.btn_comment).performClick();
		waitFor(() -> ((ListView) comments.findViewById(R.id.lv_comment)).getAdapter().getCount() == 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The comments screen's result is handed back to the detail, after which its footer shows
		// one comment.
		shadowOf(dtl).receiveResult(open, shadowOf(comments).getResultCode(), null);
		waitFor(() -> "共1条评论".equals(text(foot(dtl), R.id.tv_count)));
	}

	@Test
	public void commentsLoadPageByPageUpToTheTotal() {
		User author = login(MOBILE2, SEED_PASSWORD);
		int id = note(author, "many comments", 0, false);
		// Twelve comments, so a first page of ten and a second of two.
		for (int i = 0; i < 12; i++)
			ComTool.commentTravelNote(author.getMemberSession(), id + "", "评论" + i);
		ActivityController<NoteCommentsActivity> screen = Robolectric.buildActivity(NoteCommentsActivity.class, withNote("note", id)).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.lv_comment);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Selecting the last row loads the next page.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// A third page must bring nothing more.
		list.setSelection(11);
		settle();
		assertEquals(12, list.getAdapter().getCount());
		// Pausing and resuming must neither reload nor duplicate the twelve rows.
		screen.pause().resume();
		assertEquals(12, list.getAdapter().getCount());
		// A comment without a member: its mark button does nothing.
		((NoteCommentAdapter) list.getAdapter()).add(new CommentsResult.Comment());
		// Row 12 is the comment just added, the one without a member.
		list.getAdapter().getView(12, null, list).findViewById(R.id.btn_mark).performClick();
	}

	@Test
	public void imageOpensFullScreen() {
		int id = note(login(MOBILE2, SEED_PASSWORD), "images", 2, false);
		NoteDtlActivity dtl = openDetail(id);
		ListView list = images(dtl);
		// Position 2 is the second image, so the viewer opens on 2 of 2.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_image).performClick();
		ViewImageActivity viewer = start(ViewImageActivity.class, next(dtl));
		assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.tv_text));
		((ViewPager) viewer.findViewById(R.id.vp_images)).setCurrentItem(0);
		assertEquals("1/2", text(viewer.getWindow().getDecorView(), R.id.tv_text));
	}

	private static Intent myNoteMenu(MyNoteActivity mine, int item) {
		((ListView) mine.findViewById(R.id.lv_note)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) ((DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("MyNoteEditDialogFgmnt"))
				.getView().findViewById(R.id.lv_menu);
		// Item 0 views the note, 1 edits it, 2 asks to delete it.
		menu.performItemClick(null, item, item);
		return next(mine);
	}

	@Test
	public void myNotesViewOneAndEditItDeletingAnImageAndThePanorama() {
		// A new member's note with three images and a panorama; newUser leaves that member logged
		// in, so it is the only note in the list.
		int id = note(newUser(), "edit me", 3, true);
		MyNoteActivity mine = start(MyNoteActivity.class, new Intent());
		waitFor(() -> ((ListView) mine.findViewById(R.id.lv_note)).getAdapter().getCount() == 1);
		Intent view = myNoteMenu(mine, 0);
		assertEquals(NoteDtlActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(id, (int) ((TravelNote) view.getSerializableExtra("note")).getId());
		EditNoteActivity edit = start(EditNoteActivity.class, myNoteMenu(mine, 1));
		ListView list = (ListView) edit.findViewById(R.id.lv_imgs);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The first and the last image, both confirmed before either delete answers.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		View first = list.getAdapter().getView(0, null, list), last = list.getAdapter().getView(2, null, list);
		first.findViewById(R.id.iv_delete).performClick();
		confirm();
		last.findViewById(R.id.iv_delete).performClick();
		confirm();
		// The default executor is back before the held tasks run, so any task they start runs as
		// usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		tasks.runAll();
		waitFor(() -> list.getAdapter().getCount() == 1);
		waitFor(() -> edit.findViewById(R.id.ll_quanjing).getVisibility() == View.VISIBLE);
		edit.findViewById(R.id.iv_delete_quanjing).performClick();
		confirm();
		waitFor(() -> edit.findViewById(R.id.ll_quanjing).getVisibility() == View.GONE);
		// The server keeps one image and no panorama.
		assertEquals(1, detail(id).getAboutTravelImages().size());
		assertNull(detail(id).getAboutTravel360OverView());
	}

	@Test
	public void myNotesDeleteOneThenPageOnToAllTheRest() {
		User me = newUser();
		// Twelve notes: one page of ten, and two left.
		for (int i = 0; i < 12; i++)
			note(me, "mine" + i, 0, false);
		MyNoteActivity mine = start(MyNoteActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.lv_note);
		waitFor(() -> list.getAdapter().getCount() == 10);
		int gone = ((TravelNote) list.getAdapter().getItem(0)).getId();
		myNoteMenu(mine, 2);
		confirm();
		// The delete is done once the list is back with another note first.
		waitFor(() -> list.getAdapter().getCount() > 0 && ((TravelNote) list.getAdapter().getItem(0)).getId() != gone);
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
		// Scrolling to the end then loads the rest: eleven notes.
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void myNoteCollectionsPageOnOnceTheNetworkIsBack() {
		User me = newUser();
		// Twelve notes, each written and then collected by the same member.
		for (int i = 0; i < 12; i++)
			ComTool.addNoteCollection(me.getMemberSession(), note(me, "c" + i, 0, false) + "");
		MyCollectionsActivity collections = start(MyCollectionsActivity.class, new Intent());
		ListView list = (ListView) collections.findViewById(R.id.lv_collection);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// With the network off the scroll to the end loads nothing; once it is back, returning to
		// the top and to the end again loads the last two.
		network(false);
		list.setSelection(9);
		settle();
		network(true);
		list.setSelection(0);
		settle();
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void myNoteCollectionsRemoveOne() {
		// A note by the second account, collected by the user logged in next.
		int id = note(login(MOBILE2, SEED_PASSWORD), "collect me", 0, false);
		User me = login();
		ComTool.addNoteCollection(me.getMemberSession(), id + "");
		MyCollectionsActivity collections = start(MyCollectionsActivity.class, new Intent());
		ListView list = (ListView) collections.findViewById(R.id.lv_collection);
		waitFor(() -> list.getAdapter().getCount() > 0);
		int before = list.getAdapter().getCount();
		// Edit mode shows a delete button on each row.
		collections.findViewById(R.id.btn_edit).performClick();
		View row = list.getAdapter().getView(before - 1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ib_del).getVisibility());
		row.findViewById(R.id.ib_del).performClick();
		waitFor(() -> list.getAdapter().getCount() == before - 1);
		// The server's collection total drops by one as well.
		assertEquals(before - 1, ComTool.getNoteCollectionsList(me.getMemberSession(), "100", "1").getGrid().getTotal());
	}
}
