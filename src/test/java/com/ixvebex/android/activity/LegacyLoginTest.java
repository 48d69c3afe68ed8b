/*
 * Runs the login screen, registration, image_qq sign-in, the agreement dialog, the "my" tab for
 * three kinds of user, and logout, checking what lands in the "Ixvebex" shared preferences,
 * App.islogin, toasts, started activities and the StubServer log. Helpers type into the
 * LoginActivity fields and press its buttons; logIn succeeds only when the next started activity
 * is MainActivity. Tests clear the preferences between users so the previous login is gone, and
 * myTab builds a fresh MainActivity each time and moves the clock past the centres' delayed loads.
 */
package com.ixvebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvebex.android.LegacyRun;
import com.ixvebex.android.R;
import com.ixvebex.android.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.LegacyBackend;
import stubs.server.StubRunner;
import stubs.server.StubServer;

/** Login, register, QQ login and the agreement; the "my" tab by the kind of user; logout. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyLoginTest {

	/**
	 * Same file name and mode that LegacyRun.login writes to.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
	}

	/**
	 * Consumes one started intent; returns null when none was started instead of failing in
	 * classOf.
	 */
	static Class<?> nextStarted() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : classOf(i);
	}

	/**
	 * An unknown class name fails the test directly rather than as a checked exception.
	 */
	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static LoginActivity loginScreen() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isOther", false);
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	static void type(Activity a, String phone, String password) {
		((EditText) a.findViewById(R.id.login_username)).setText(phone);
		((EditText) a.findViewById(R.id.login_password)).setText(password);
	}

	/**
	 * Server-driven toasts arrive only after the answer, so they are polled for up to 5 s.
	 */
	static boolean toast(String text) throws InterruptedException {
		return LegacyRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Logs in through LoginActivity as its user does; true once MainActivity is opened. */
	static boolean logIn(String phone, String password) throws InterruptedException {
		LoginActivity login = loginScreen();
		type(login, phone, password);
		login.findViewById(R.id.btn_login).performClick();
		// The && means nextStarted consumes the intent only once one has arrived; a timeout gives
		// false.
		return LegacyRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000)
				&& nextStarted() == MainActivity.class;
	}

	static MainActivity myTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_layout).performClick();
		LegacyBRun.idleFor(3100); // the centres' lists load 3 s after they open
		return main;
	}

	@Test
	public void loginShowsServerErrorsThenStoresTheUser() throws Exception {
		LoginActivity login = loginScreen();
		type(login, "13800000001", "wrong99");
		login.findViewById(R.id.btn_login).performClick();
		// The server's messages begin with a space and must match exactly.
		assertTrue(toast(" 账号和密码不匹配"));
		type(login, "13899999999", "abc123");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(toast(" 用户名不存在"));
		type(login, "", "abc123");
		login.findViewById(R.id.btn_login).performClick();
		// An empty phone is refused at once, with no wait, before any request.
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

		assertTrue(logIn("13800000001", "abc123"));
		assertEquals("1", prefs().getString("islogin", ""));
		assertEquals("小王", prefs().getString("usernick", ""));
		LegacyBackend backend = StubServer.start().handler("LegacyBackend");
		// The stored token is one the backend has issued to a user.
		assertNotNull(backend.userOfToken(prefs().getString("token", "")));
		assertEquals("1", App.islogin);
		// the password's hash travels over TLS only
		assertFalse(StubServer.start().log.stream().anyMatch(l -> l.startsWith("GET http://m.api.example/rest/login/")));
	}

	@Test
	public void myTabShowsTheCentreOfEachKindOfUser() throws Exception {
		assertTrue(logIn("13800000001", "abc123"));
		MainActivity main = myTab();
		// A plain user's centre: title "用户中心" and a like count of "0" from the counts request.
		assertTrue(LegacyRun.waitFor(() -> "0".equals(text(main, R.id.text_like)), 5000)); // counts of /rest/user/more/
		assertEquals("用户中心", text(main, R.id.title_textView));
		List<String> tokens = new ArrayList<>(Arrays.asList(prefs().getString("token", "")));

		// Clearing drops the first user's login before the second logs in.
		prefs().edit().clear().commit();
		assertTrue(logIn("13800000002", "abc123"));
		MainActivity pg = myTab();
		assertTrue(LegacyRun.waitFor(() -> "老李".equals(text(pg, R.id.cameraman_nick)), 5000));
		// The photographer's centre shows one work and "2" in text_service.
		assertTrue(LegacyRun.waitFor(() -> LegacyBRun.count(pg, R.id.recyclerview_product) == 1, 5000)); // work 501
		assertTrue(LegacyRun.waitFor(() -> "2".equals(text(pg, R.id.text_service)), 5000));
		tokens.add(prefs().getString("token", ""));

		prefs().edit().clear().commit();
		assertTrue(logIn("13800000003", "abc123"));
		MainActivity coop = myTab();
		// The third kind of user gets the platform title, and its AlbumFragment lists the album of
		// act 2.
		assertEquals("云映开放平台", text(coop, R.id.title_textView));
		android.view.View centre = coop.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof AlbumFragment).findFirst().get().getView();
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.texts(centre).contains("钱塘江观潮"), 5000)); // album of act 2
		// the login tokens travel over TLS only
		tokens.add(prefs().getString("token", ""));
		// Each of the three tokens is checked against every plain-http GET line.
		for (String token : tokens) {
			assertFalse(StubServer.start().log.stream().anyMatch(l -> l.startsWith("GET http://") && l.contains(token)));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void logoutClearsTheStoredUserAndMyTabOpensLoginAgain() throws Exception {
		assertTrue(logIn("13800000001", "abc123"));
		MainActivity main = myTab();
		// Logout starts LoginActivity and resets islogin to "0" and the nickname, id and token to
		// their empty values.
		main.findViewById(R.id.login_out).performClick();
		assertEquals(LoginActivity.class, nextStarted());
		assertEquals("0", prefs().getString("islogin", ""));
		assertEquals("", prefs().getString("usernick", ""));
		assertEquals(0, prefs().getInt("id", 0));
		assertEquals("", prefs().getString("token", ""));

		// Logged out, every tap of the my tab starts LoginActivity, including after switching away
		// and back.
		MainActivity out = myTab(); // logged out: login opens on every tap of the tab
		assertEquals(LoginActivity.class, nextStarted());
		out.findViewById(R.id.activity_layout).performClick();
		out.findViewById(R.id.my_layout).performClick();
		assertEquals(LoginActivity.class, nextStarted());
	}

	@Test
	public void reloginFlagRebuildsTheCentreOnce() throws Exception {
		assertTrue(logIn("13800000001", "abc123"));
		// The flag is set before the tab opens; after leaving and re-entering the tab, exactly one
		// MyFragment must remain.
		prefs().edit().putString("isRelogin", "1").commit();
		MainActivity main = myTab();
		main.findViewById(R.id.activity_layout).performClick();
		main.findViewById(R.id.my_layout).performClick();
		// Runs pending fragment transactions so the count sees the final set of fragments.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long centres = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment).count();
		assertEquals(1, centres);
	}

	@Test
	public void registerMakesAUserWhoCanLogIn() throws Exception {
		LoginActivity reg = loginScreen();
		reg.findViewById(R.id.btn_register).performClick();
		// An empty phone gets the prompt toast; "1380000" has only 7 digits and gets the format
		// toast, while the 11-digit number is accepted.
		assertEquals("请输入您的手机号开始注册", ShadowToast.getTextOfLatestToast());
		type(reg, "1380000", "pass123");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("输入格式正确的电话号码", ShadowToast.getTextOfLatestToast());
		type(reg, "13812345678", "pass123");
		reg.findViewById(R.id.btn_register).performClick();
		assertTrue(LegacyRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		assertEquals(MainActivity.class, nextStarted());
		assertEquals("1", prefs().getString("islogin", ""));

		prefs().edit().clear().commit();
		// Logging in with the new number and password shows registration stored the user;
		// registering it again then toasts "用户已存在".
		assertTrue(logIn("13812345678", "pass123"));
		type(reg, "13812345678", "pass123");
		reg.findViewById(R.id.btn_register).performClick();
		assertTrue(toast("用户已存在"));
	}

	@Test
	public void qqLoginThroughTheSignInStandInLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		// The image_qq button logs in without typing, storing islogin "1", a nickname and a token
		// the backend knows.
		login.findViewById(R.id.image_qq).performClick();
		assertTrue(LegacyRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		assertEquals(MainActivity.class, nextStarted());
		assertEquals("1", prefs().getString("islogin", ""));
		assertEquals("QQ用户", prefs().getString("usernick", ""));
		LegacyBackend backend = StubServer.start().handler("LegacyBackend");
		assertNotNull(backend.userOfToken(prefs().getString("token", "")));
	}

	@Test
	public void agreementShowsTheAssetText() {
		// tv_read opens an AlertDialog whose message must contain the agreement phrase.
		loginScreen().findViewById(R.id.tv_read).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.getMessage().toString().contains("平台会保护用户的个人信息"));
	}
}
