package com.ws.smarttravel.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ws.smarttravel.TestSupport;
import com.ws.smarttravel.tools.ComTool;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

	/** Calls the replacement server directly, as a form POST, and returns its JSON answer. */
	static JSONObject api(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + ComTool.host("") + "/smartcity/mobile/" + path + ".htm").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a new member on the server with the code it hands out. */
	static void register(String mobile, String password) {
		String code = api("member/login!pushAutoCode", "mobile=" + mobile).getString("autoCode");
		api("member/login!register", "mobile=" + mobile + "&passWord=" + password + "&autoCode=" + code);
	}
}
