package com.ws.smarttravel.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screen helpers for the scene and plan tests; each test that changes server state signs up its own member.
 */
abstract class ScenesBase extends TestSupport {

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return a;
	}

	/** The screen that from opened last, checked to be the given one. */
	static Intent next(Activity from, Class<?> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses the positive button of the dialog shown last. */
	static void ok() {
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static TagGoodsResult.Goods goods(int id) {
		TagGoodsResult.Goods g = new TagGoodsResult.Goods();
		g.setId(id);
		return g;
	}

	/** Signs up a new member and logs in as it. */
	static User fresh() {
		String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
		register(mobile, "123456");
		return login(mobile, "123456");
	}
}
