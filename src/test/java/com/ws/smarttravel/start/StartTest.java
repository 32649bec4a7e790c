/*
 * Drives the start-up screens through Robolectric. A guest goes from the splash to the guide and
 * then to the investigation cards, and a stored user goes to home. When the server asks for a
 * higher version, the splash stops at a dialog whose negative button finishes it.
 */
package com.ws.smarttravel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.wiseljz.xiangqu.activity.InvestigateActivity;
import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.activity.GuideActivity;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SplashActivity;
import com.ws.smarttravel.tools.SharedPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class StartTest extends TestSupport {

	@After
	public void noUpdate() {
		// The minimum version set by the update test is cleared here so it cannot reach the next
		// test.
		System.clearProperty("stubserver.minVersion");
	}

	private static Activity splash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The investigation data must be cached before the clock moves; idling three seconds then
		// runs the splash's delayed steps.
		waitFor(() -> SharedPreferenceManager.getInstance().isInvestigateCached());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	private static String next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Null when the activity started nothing, which the update test checks for.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void guestGoesThroughGuideToInvestigate() {
		Activity splash = splash();
		assertEquals(GuideActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
		assertTrue(SharedPreferenceManager.getInstance().isInvestigateCached());

		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.btn_start).performClick();
		assertEquals(InvestigateActivity.class.getName(), next(guide));
		Activity investigate = Robolectric.buildActivity(InvestigateActivity.class).setup().get();
		// A child in the card container shows that the cached investigation data reached the
		// screen.
		assertTrue(((android.view.ViewGroup) investigate.findViewById(R.id.scl_cards)).getChildCount() > 0);
	}

	@Test
	public void storedUserGoesHome() {
		// Marking the guide as seen means a logged-in user should skip it and go straight home.
		SharedPreferenceManager.getInstance().setGuided();
		login();
		assertEquals(HomeActivity.class.getName(), next(splash()));
	}

	@Test
	public void forcedUpdateStopsAtTheDialog() {
		// the server asks for a version above the app's
		System.setProperty("stubserver.minVersion", "2");
		SharedPreferenceManager.getInstance().setGuided();
		// a version answer that comes after the splash animation lets the start go on (as the
		// splash intends), so a slow answer is tried again
		Activity splash = splash();
		String started = next(splash);
		for (int tries = 1; started != null && tries < 3; tries++)
			started = next(splash = splash());
		assertNull(started);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button should finish the splash once idling runs what the click posted.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
