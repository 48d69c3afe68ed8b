package com.ixvebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvebex.android.activity.LoadingActivity;
import com.ixvebex.android.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the legacy program under Robolectric as its user and host would: start, wait, read the screen. */
public final class LegacyRun {

	private LegacyRun() {
	}

	/** Idles the main looper (Volley answers arrive there) until the condition holds, at most ms real time. */
	public static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Like waitFor, and moves the main looper's clock on too (screens post delayed messages from their threads). */
	public static boolean waitClock(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idleFor(100);
			if (cond.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The requests the stand-in server has served so far (a copy: its threads keep adding). */
	public static List<String> served() {
		List<String> log = stubs.server.StubServer.start().log;
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** Advances the main looper's clock (Handler delays of the screens). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The splash of the last start. */
	public static LoadingActivity splash;

	/** The launcher: splash, its 3 s timer, then MainActivity from the intent the splash started. */
	public static ActivityController<MainActivity> start() throws InterruptedException {
		splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final Context app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		com.ixvebex.android.utils.ACache cache = com.ixvebex.android.utils.ACache.get(app);
		waitFor(() -> cache.getAsJSONArray("act") != null && cache.getAsJSONArray("find") != null, 8000);
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** The start, then the activities tab once its refresh has brought page 2 (items can be tapped then). */
	public static MainActivity activitiesTab() throws InterruptedException {
		MainActivity main = start().get();
		idleFor(3100);
		waitFor(() -> count(main, com.ixvebex.android.R.id.recyclerview) == 14, 5000);
		idleFor(10);
		return main;
	}

	/** Texts of the shown TextViews under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	public static int count(Activity a, int recyclerId) {
		RecyclerView rv = (RecyclerView) a.findViewById(recyclerId);
		return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
	}

	/** Logs in at the backend stand-in as LoginActivity does and stores what it stores. */
	public static String login(String phone, String password) throws Exception {
		String md5 = com.ixvebex.android.utils.MD5Utils.MD532(password);
		String body;
		try (InputStream in = new URL("https://m.api.example/rest/login/" + phone + "/" + md5).openStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONObject data = new JSONObject(body).getJSONObject("data");
		com.ixvebex.android.model.UserDataInfo udi = com.ixvebex.android.model.UserDataInfo.createUserDataInfoFromJSON(data);
		com.ixvebex.android.model.App.setUserDataInfo(udi);
		RuntimeEnvironment.getApplication().getSharedPreferences("Ixvebex", Context.MODE_PRIVATE).edit()
				.putString("token", udi.getToken()).putString("islogin", "1").putInt("proId", udi.getProId())
				.putString("isCoop", udi.getType() != 0 ? "1" : "0").putString("nick", udi.getUserNick())
				.putInt("id", udi.getUserId()).commit();
		return udi.getToken();
	}
}
