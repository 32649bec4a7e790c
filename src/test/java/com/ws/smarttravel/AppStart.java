/*
 * Launches the app as from the home screen under Robolectric, with native graphics at a fixed
 * phone size, and walks from screen to screen without asserting anything. show settles pending
 * network answers, prints every visible text of the screen and writes a PNG of its window; for the
 * splash it also runs the main looper until the activity is finishing. next builds whichever
 * activity the previous one started, with that intent. freshInstall follows splash, the screen it
 * opens, a click on btn_start and the screen after it; storedUser marks the guide as seen and logs
 * the seed user in before the splash is built.
 */
package com.ws.smarttravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SplashActivity;
import com.ws.smarttravel.tools.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): Robolectric hosts the app against the replacement server, launches the
 * launcher activity, lets the splash end and follows to the next screens, printing each screen and
 * writing a screenshot of it to target/. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends TestSupport {

	@Test
	public void freshInstall() throws Exception {
		// The splash is shown with waitForEnd so that its delayed work has run before next reads
		// the start it recorded; the screen it opens is kept as guide.
		Activity guide = next(show(Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get(), true));
		show(guide, false).findViewById(R.id.btn_start).performClick();
		show(next(guide), false);
	}

	@Test
	public void storedUser() throws Exception {
		// Both are stored before the splash is built, so its whole run sees a device that is
		// guided and has a logged-in user.
		SharedPreferenceManager.getInstance().setGuided();
		login();
		show(next(show(Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get(), true)), false);
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static Activity next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call of next consumes
		// exactly one recorded start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
		try {
			// The class comes from the intent's component and the same intent is passed to the
			// build, so the new screen receives the extras the previous one put in.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Prints the screen and its texts, writes its screenshot; for the splash, lets it end. */
	private static Activity show(Activity activity, boolean waitForEnd) throws Exception {
		settle();
		// After half a second of real time for network answers, another 500 ms of looper time runs
		// delayed posts such as animations before the window is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + texts);
		// The size is the decor's laid-out size; with the configured 360x640 dp at xhdpi (2 pixels
		// per dp) that is 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Named only by the activity's simple name, so a screen shown twice overwrites its earlier
		// picture; the path is relative to the working directory.
		String file = "target/screenshot-" + activity.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREENSHOT " + file);
		if (waitForEnd) {
			// Three seconds of looper time pass in one step, then waitFor keeps idling for up to
			// 10 s of real time until the activity is finishing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			waitFor(activity::isFinishing);
		}
		return activity;
	}

	private static void collectTexts(View v, StringBuilder out) {
		// A view that is not visible is skipped with its whole subtree, so hidden texts never
		// reach the printed line.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Each non-empty text is bracketed and followed by a space, in depth-first order, e.g. two
		// labels give "[A] [B] ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append('[').append(((TextView) v).getText()).append("] ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), out);
	}
}
