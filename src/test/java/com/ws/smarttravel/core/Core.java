package com.ws.smarttravel.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ws.smarttravel.TestSupport;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the core tests: typing, clicking, waiting for a screen or a toast, server calls. */
abstract class Core extends TestSupport {

	/** A device's window is in touch mode (else a list selects its header, and the header's views with it). */
	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits until the next toast shows; returns its text. */
	static String clickForToast(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another one; returns that one's class name. */
	static String next(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}
}
