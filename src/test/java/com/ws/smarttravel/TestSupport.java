package com.ws.smarttravel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.LoginResult;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.SharedPreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Base of the tests: the replacement server runs before any app class loads (the app reads the
 * smarttravel.server setting), and helpers wait on the main looper and log a seed user in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	public static final String SEED_MOBILE = "13800000000";
	public static final String SEED_PASSWORD = "123456";

	static {
		ReplacementServer.ensureStarted();
	}

	/**
	 * Each test has a new Application, but the app's singletons keep the previous one's context and
	 * data: forget them, as a new process would.
	 */
	@Before
	public void newProcess() throws Exception {
		for (String[] f : new String[][] { { "com.ws.smarttravel.tools.SharedPreferenceManager", "instance" },
				{ "com.ws.smarttravel.dbhelper.UserDataManager", "instance" },
				{ "com.ws.smarttravel.dbhelper.UserDBManager", "instance" },
				{ "com.ws.smarttravel.dbhelper.UserDBManager$DBHelper", "instance" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		SharedPreferenceManager.init(RuntimeEnvironment.getApplication());
		HomeActivity.instance = null;
		ChatActivity.activityInstance = null;
	}

	/** Connects or disconnects every network of the device, all that ComTool.isNetworkAvailable reads. */
	public static void network(boolean connected) {
		for (NetworkInfo n : ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Idles the main looper (where Volley delivers) until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets pending network answers arrive for half a second of real time, idling the main looper. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Calls the replacement server directly, as a form POST, and returns its JSON answer. */
	public static JSONObject api(String path, String form) {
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
	public static void register(String mobile, String password) {
		String code = api("member/login!pushAutoCode", "mobile=" + mobile).getString("autoCode");
		api("member/login!register", "mobile=" + mobile + "&passWord=" + password + "&autoCode=" + code);
	}

	/** Logs in through the server as the app does and stores the user, without the chat login. */
	public static User login(String mobile, String password) {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		ComTool.login(mobile, password, "test", new BaseListener<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				answer.set(result);
			}

			@Override
			public void onError(WSError error) {
				answer.set(error);
			}
		});
		waitFor(() -> answer.get() != null);
		assertNotNull("login failed", answer.get() instanceof LoginResult ? answer.get() : null);
		LoginResult result = (LoginResult) answer.get();
		WSAplication.getInstance().setUser(result.getMemberInfo());
		UserDataManager.init(result.getMemberInfo().getId());
		UserDataManager.getInstance().syncPlansWithRemoteData(result.getMemberJourneyList());
		UserDataManager.getInstance().syncMarkedMembersWithRemoteData(result.getMarkMembers());
		UserDataManager.getInstance().syncPraisedGoodsWithRemoteData(result.getPraisedGoods());
		UserDataManager.getInstance().syncPraisedNoteWithRemoteData(result.getPraisedNote());
		return result.getMemberInfo();
	}

	public static User login() {
		return login(SEED_MOBILE, SEED_PASSWORD);
	}
}
