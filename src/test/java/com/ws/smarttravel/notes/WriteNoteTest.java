/*
 * Tests writing notes with both writing screens, WriteNoteActivity and WriteNoteActivity2, from
 * picking pictures to what the server stores. Media is a content provider that, once created under
 * the authority "media", answers every query with three pictures in one folder. png writes those
 * picture files to the temp directory. Gallery, scene and picker answers are fed back to the
 * writing screens with receiveResult, or with newIntent when the picker returns to an open screen.
 * Each writing test ends by reading its note back from the server.
 */
package com.ws.smarttravel.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SelectPicsActivity;
import com.ws.smarttravel.activity.WriteNoteActivity;
import com.ws.smarttravel.activity.WriteNoteActivity2;
import com.ws.smarttravel.entity.SimpleSceneListResult.SimpleSceneItem;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.fgmnt.FgmntDir;
import com.ws.smarttravel.tools.ComTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class WriteNoteTest extends NotesSupport {

	/** The device's pictures: three in the folder "Camera". */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the projection the caller asks for, and each row is filled by
			// position as id, folder name and file path, so the projection must come in that
			// order.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 1; i <= 3; i++)
				c.addRow(new Object[] { i, "Camera", png("p" + i) });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Writes a 40x30 black PNG under the temp directory; a second call with the same name
	 * overwrites the same file.
	 */
	static String png(String name) {
		try {
			File f = new File(System.getProperty("java.io.tmpdir"), "notes-" + name + ".png");
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			return f.getAbsolutePath();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gv_album);
	}

	private static void tick(Activity pick, int cell) {
		// Clicks the selection box of one grid cell, built from the adapter.
		grid(pick).getAdapter().getView(cell, null, grid(pick)).findViewById(R.id.iv_slc).performClick();
	}

	private static void chooseScene(Activity write, int viewId) {
		// Clicks the view that opens the scene chooser, then answers it with scene 4, 故宫, under
		// "cityItem".
		write.findViewById(viewId).performClick();
		SimpleSceneItem scene = new SimpleSceneItem();
		scene.setId(4);
		scene.setName("故宫");
		shadowOf(write).receiveResult(next(write), Activity.RESULT_OK, new Intent().putExtra("cityItem", scene));
	}

	private static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static TravelNote newest(User u) {
		// Page 1 with one row: the newest of the user's notes.
		return ComTool.getTravelNoteList(u.getMemberSession(), "1", "1").getGrid().getRows().get(0);
	}

	@Test
	public void writeANoteFromTheNotesTabAndGoToTheGroupChat() {
		User me = login();
		// Without this provider the picker finds no pictures, as the camera-only test shows.
		Robolectric.buildContentProvider(Media.class).create("media");
		HomeActivity home = start(HomeActivity.class, new Intent().putExtra("currentTab", 1));
		home.findViewById(R.id.ib_write).performClick();
		SelectPicsActivity pick = start(SelectPicsActivity.class, next(home));
		// Four cells: the three pictures and one more, which on a device without pictures is the
		// only cell.
		assertEquals(4, grid(pick).getAdapter().getCount());
		pick.findViewById(R.id.btn_dir).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView dirs = (ListView) ((FgmntDir) pick.getSupportFragmentManager().findFragmentByTag("FgmntDir")).getView();
		// Two folders: the one for all pictures and "Camera".
		assertEquals(2, dirs.getAdapter().getCount());
		dirs.performItemClick(null, 1, 1);
		assertEquals("Camera", ((Button) pick.findViewById(R.id.btn_dir)).getText().toString());
		tick(pick, 0);
		tick(pick, 1);
		// Two pictures are ticked out of at most nine.
		assertEquals("完成(2/9)", ((Button) pick.findViewById(R.id.btn_complete)).getText().toString());
		pick.findViewById(R.id.btn_complete).performClick();
		Intent toWrite = next(pick);
		// CLEAR_TOP, so the writing screen opens on top of the screens the picker cleared.
		assertTrue((toWrite.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		ActivityController<WriteNoteActivity2> controller = Robolectric.buildActivity(WriteNoteActivity2.class, toWrite).setup();
		WriteNoteActivity2 write = controller.get();
		text(write, R.id.et_title, "北京一日");
		text(write, R.id.et_content, "先去故宫");
		chooseScene(write, R.id.tv_location);
		// Cell 2, after the two pictures, opens the picker again to add more.
		grid(write).getAdapter().getView(2, null, grid(write)).findViewById(R.id.iv).performClick();
		SelectPicsActivity more = start(SelectPicsActivity.class, next(write));
		tick(more, 3);
		more.findViewById(R.id.btn_complete).performClick();
		// The picker returns to the open writing screen through a new intent, not a result; the
		// added picture makes four cells and the title typed earlier stays.
		controller.newIntent(next(more));
		assertEquals(4, grid(write).getAdapter().getCount());
		assertEquals("北京一日", ((EditText) write.findViewById(R.id.et_title)).getText().toString());

		write.findViewById(R.id.btn_commit).performClick();
		// Committing uploads the note and closes the screen when it is done.
		waitFor(write::isFinishing);
		Intent chat = next(write);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("group-2", chat.getStringExtra("groupId"));
		TravelNote note = newest(me);
		assertEquals("北京一日", note.getTitle());
		// Of the three pictures picked, the server lists two as images of the note.
		assertEquals(2, detail(note.getId()).getAboutTravelImages().size());
	}

	@Test
	public void aDeviceWithoutPicturesOffersOnlyTheCamera() {
		login();
		SelectPicsActivity pick = start(SelectPicsActivity.class, new Intent());
		assertEquals(1, grid(pick).getAdapter().getCount());
		// With nothing to pick, the done button is disabled.
		assertFalse(pick.findViewById(R.id.btn_complete).isEnabled());
	}

	@Test
	public void writeANoteFirstVersionWithImageDescriptions() {
		User me = login();
		WriteNoteActivity write = start(WriteNoteActivity.class, new Intent());
		ListView list = (ListView) write.findViewById(R.id.lv_imgs);
		// The last row adds a picture and opens the add-picture dialog.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		pickFromGallery(write, png("v1a"));
		assertEquals(2, list.getAdapter().getCount());
		((EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.et_description)).setText("角楼");
		// The main image is picked through the same dialog.
		write.findViewById(R.id.iv_top_main).performClick();
		pickFromGallery(write, png("v1main"));
		chooseScene(write, R.id.tv_city);
		write.findViewById(R.id.iv_edit_title).performClick();
		text(write, R.id.et_note_title, "故宫速写");
		write.findViewById(R.id.ib_edit_content).performClick();
		text(write, R.id.et_content, "前言");
		write.findViewById(R.id.btn_commit).performClick();
		waitFor(write::isFinishing);
		TravelNote note = newest(me);
		assertEquals("故宫速写", note.getTitle());
		assertEquals("角楼", detail(note.getId()).getAboutTravelImages().get(0).getImageDesc());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPanoramaTurnedByItsPhotoTagStillFillsTheCanvas() throws IOException {
		login();
		WriteNoteActivity v1 = start(WriteNoteActivity.class, new Intent());
		v1.addQuanjing();
		// After a 180-degree turn by the tag, the centre pixel has no blue.
		assertEquals(0, Color.blue(panoramaCentre(v1, ExifInterface.ORIENTATION_ROTATE_180)));
		WriteNoteActivity2 v2 = start(WriteNoteActivity2.class, new Intent().putStringArrayListExtra(WriteNoteActivity2.ARG_IMAGES, new ArrayList<>()));
		v2.addQuanjing();
		// The same check for the second screen, with a 270-degree turn.
		assertEquals(0, Color.blue(panoramaCentre(v2, ExifInterface.ORIENTATION_ROTATE_270)));
	}

	/** Picks a red photo whose tag turns it as the panorama; the colour at the middle of the result. */
	private static int panoramaCentre(Activity write, int orientation) throws IOException {
		// A red 40x30 JPEG, its EXIF orientation set to the given turn.
		File f = new File(System.getProperty("java.io.tmpdir"), "notes-turned" + orientation + ".jpg");
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 40, 30);
		ImageIO.write(red, "jpg", f);
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation + "");
		exif.saveAttributes();
		// Answers the panorama pick that addQuanjing started with this file.
		shadowOf(write).receiveResult(next(write), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		ImageView pano = (ImageView) write.findViewById(R.id.iv_quanjing);
		waitFor(() -> pano.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) pano.getDrawable()).getBitmap();
		// The middle pixel of the bitmap the panorama view shows.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void pickFromGallery(WriteNoteActivity write, String path) {
		// The idle attaches the add-picture dialog fragment so it can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) write.getSupportFragmentManager().findFragmentByTag("AddPictureDialogFgmnt")).getView()
				.findViewById(R.id.btn_gallery).performClick();
		// Answers the gallery pick that the button started with the file's URI.
		shadowOf(write).receiveResult(next(write), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
	}
}
