/*
 * Checks that a chat disconnect for a login on another device ends the session. After login(), the
 * app starts the home screen flagged "conflict" and the current user is cleared. The dialog's
 * positive button then leads to the login screen.
 */
package com.ws.smarttravel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.WSAplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConflictTest extends TestSupport {

	/** The account logged in elsewhere (-1014): home opens with "conflict", logs out and asks to log in again. */
	@Test
	public void loginElsewhereLogsOut() {
		login();
		// disconnect calls every connection listener on the test thread, so the home screen's
		// start is already recorded when the next line reads it.
		EMChatManager.getInstance().disconnect(-1014);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("conflict", false));

		// Building the activity with the recorded intent gives it the conflict extra it was
		// started with.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		assertNull(WSAplication.getInstance().getCurrentUser());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted on the main looper before the home screen's next
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
