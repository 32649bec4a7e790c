package com.ws.smarttravel.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.OperTool;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Helpers of the travel note tests: notes made on the server, screens, dialogs. */
abstract class NotesSupport extends TestSupport {
	static final String MOBILE2 = "13900000000";
	private static int made;

	/** A newly registered member, logged in. */
	static User newUser() {
		String mobile = "1357246" + (8000 + ++made);
		register(mobile, "pw");
		return login(mobile, "pw");
	}

	/** A note of the user on scene 4 (故宫, city 北京) with images after the cover and a panorama. */
	static int note(User u, String title, int images, boolean pano) {
		String img = OperTool.bitmap2String(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		int id = ComTool.createTravelNote(u.getMemberSession(), title, u.getNickName(), "内容", img, "4").getAboutTravel().getId();
		for (int i = 0; i < images; i++)
			ComTool.addNoteImage(u.getMemberSession(), id + "", img, "图" + i);
		if (pano)
			ComTool.addQuanJingImage(u.getMemberSession(), id + "", img);
		return id;
	}

	static Intent withNote(String key, int id) {
		TravelNote n = new TravelNote();
		n.setId(id);
		return new Intent().putExtra(key, n);
	}

	/** The note as the server has it now (null once deleted). */
	static TravelNote detail(int id) {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		ComTool.getNoteDtl(id + "", "test", new BaseListener<TravelNote>() {
			@Override
			public void onSuccess(TravelNote t) {
				answer.set(t == null ? "none" : t);
			}

			@Override
			public void onError(WSError e) {
				answer.set(e);
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get() instanceof TravelNote ? (TravelNote) answer.get() : null;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Runs the main looper's delayed tasks (e.g. the first pull refresh after 500 ms). */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
