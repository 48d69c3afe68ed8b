/*
 * Logs in through LegacyLoginTest.logIn, then drives the service detail, booking, complaint and
 * order screens against the stub backend. Each test checks both the views and the records the
 * backend keeps: star counts, complaints, SMS codes and orders. Before an action a test reads the
 * size or value of a backend record, then compares against it. That keeps the checks independent
 * of entries left by other tests. The complaint test replaces the default time zone and puts it
 * back in finally, so later tests see the original zone.
 */
package com.ixvebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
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

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.server.LegacyBackend;
import stubs.server.StubRunner;
import stubs.server.StubServer;

/** Service detail (collect, call, complaint, safety, booking) and the order screen. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyServiceTest {

	/**
	 * Calls StubServer.start() on every use and looks up the backend handler by its registered
	 * name, so each call reads the same shared records.
	 */
	static LegacyBackend backend() {
		return StubServer.start().handler("LegacyBackend");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void serviceDetailCollectsCallsComplainsAndBooks() throws Exception {
		assertTrue(LegacyLoginTest.logIn("13800000001", "abc123"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityServicedetail.class)
				.putExtra("serviceid", "601").putExtra("proid", "101").putExtra("width", 800).putExtra("height", 600);
		ActivityServicedetail detail = Robolectric.buildActivity(ActivityServicedetail.class, open).setup().get();
		assertTrue(LegacyRun.waitFor(() -> "风光跟拍".equals(text(detail, R.id.name)), 5000));
		// The price is prefixed with the fullwidth yen sign U+FFE5.
		assertEquals("\uffe5800", text(detail, R.id.money));
		// Tags are joined with a newline into one text view.
		assertEquals("全天跟拍\n含精修20张", text(detail, R.id.tag));
		assertTrue(LegacyRun.waitFor(() -> ((android.widget.ListView) detail.findViewById(R.id.listview)).getCount() == 3, 5000));

		// The star count is read before collecting. One click must raise it by one and a second
		// click must bring it back, so the button toggles.
		int before = backend().starNum(1);
		detail.findViewById(R.id.linear_collect).performClick();
		assertTrue(LegacyRun.waitFor(() -> backend().starNum(1) == before + 1, 5000));
		detail.findViewById(R.id.linear_collect).performClick();
		assertTrue(LegacyRun.waitFor(() -> backend().starNum(1) == before, 5000));

		detail.findViewById(R.id.btn_calling).performClick();
		// The call button starts a dial intent whose data is a tel: URI with the photographer's
		// number.
		assertEquals("tel:13900000101", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.linear_safe).performClick();
		assertEquals(ActivityServiceSafe.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.order_server).performClick();
		Intent book = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityChoosetime.class.getName(), book.getComponent().getClassName());
		// The booking intent is opened as a real ActivityChoosetime, to check its title and that
		// its back image finishes it.
		ActivityChoosetime time = Robolectric.buildActivity(ActivityChoosetime.class, book).setup().get();
		assertEquals("拍摄时间", text(time, R.id.title_textView));
		time.findViewById(R.id.title_image).performClick();
		assertTrue(time.isFinishing());
	}

	/**
	 * The complaint's date must use a 24-hour clock. The test sets a zone where the local hour is
	 * 15, where a 12-hour format would give 03.
	 */
	@Test
	public void complaintNeedsAPhoneAndCarriesTheTwentyFourHourTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 15:xx, so a 12-hour clock would show 03
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Worked case: at 07:xx UTC the offset is 8, giving UTC+8 and 15:xx locally. At 00:xx UTC
		// the offset of 15 is above 14, so 24 is subtracted, giving -9 and 15:xx of the previous
		// day. SimpleTimeZone here has no daylight saving, so the offset holds all day.
		int offset = 15 - utcHour;
		TimeZone.setDefault(new SimpleTimeZone((offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset) * 3600000, "T15"));
		try {
			assertTrue(LegacyLoginTest.logIn("13800000001", "abc123"));
			Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityServicedetail.class)
					.putExtra("serviceid", "602").putExtra("proid", "101");
			ActivityServicedetail detail = Robolectric.buildActivity(ActivityServicedetail.class, open).setup().get();
			assertTrue(LegacyRun.waitFor(() -> "活动摄影".equals(text(detail, R.id.name)), 5000));
			detail.findViewById(R.id.title_right_button).performClick();
			View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			// The popup's view with id cancel is the complaint entry.
			menu.findViewById(R.id.cancel).performClick(); // "投诉"
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Pressing sure with no phone number only shows the format toast. The backend receives
			// nothing at this point.
			dialog.findViewById(R.id.sure).performClick();
			assertEquals("输入格式正确的电话号码", ShadowToast.getTextOfLatestToast());
			// The size is taken before the valid submission, so complaints.get(n) below is the
			// entry this test adds.
			int n = backend().complaints.size();
			((EditText) dialog.findViewById(R.id.order_phone)).setText("13700000007");
			((android.widget.CheckBox) dialog.findViewById(R.id.checkbox1)).setChecked(true);
			((EditText) dialog.findViewById(R.id.complain_text)).setText("要求先付定金");
			dialog.findViewById(R.id.sure).performClick();
			assertTrue(LegacyRun.waitFor(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
			LegacyBackend.Complaint c = backend().complaints.get(n);
			// The stored content joins the checked box's label and the typed text with a
			// semicolon.
			assertEquals("摄影师要求交定金;要求先付定金", c.content);
			assertEquals(602, c.serve);
			// substring(11) skips the date part and its space, leaving the time, which must begin
			// with 15 in the T15 zone. The full date is the failure message.
			assertTrue(c.date, c.date.substring(11).startsWith("15:"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void orderScreenGetsACodeAndSubmitsTheOrder() throws Exception {
		assertTrue(LegacyLoginTest.logIn("13800000001", "abc123"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityOrder.class).putExtra("centerYear", 2017)
				.putExtra("centerMonth", 5).putExtra("clicknum", 20).putExtra("hour", "10").putExtra("second", "30")
				.putExtra("serverid", "601");
		ActivityOrder order = Robolectric.buildActivity(ActivityOrder.class, open).setup().get();
		// The date is built from the year, month and day extras without zero padding: 2017, 5 and
		// 20 give 2017-5-20.
		assertEquals("2017-5-20", text(order, R.id.order_date));
		((EditText) order.findViewById(R.id.order_phone)).setText("13700000008");
		order.findViewById(R.id.getvcode).performClick();
		// The code button asks the backend to send an SMS code, which the backend keeps in
		// smsCodes keyed by phone number.
		assertTrue(LegacyRun.waitFor(() -> backend().smsCodes.containsKey("13700000008"), 5000));
		((EditText) order.findViewById(R.id.order_name)).setText("张三");
		((EditText) order.findViewById(R.id.order_code)).setText("x" + backend().smsCodes.get("13700000008"));
		// The code prefixed with x does not match, so this submission must fail with the failure
		// toast.
		order.findViewById(R.id.order_sure).performClick();
		assertTrue(LegacyRun.waitFor(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The size is taken after the failed attempt, so orders.get(n) is the order of the
		// successful submission.
		int n = backend().orders.size();
		((EditText) order.findViewById(R.id.order_code)).setText(backend().smsCodes.get("13700000008"));
		order.findViewById(R.id.order_sure).performClick();
		assertTrue(LegacyRun.waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		LegacyBackend.Order o = backend().orders.get(n);
		// The stored time joins the date with the hour and second extras: 10 and 30 give 10:30.
		assertEquals("2017-5-20 10:30", o.pdate);
		assertEquals("张三", o.cusName);
		assertEquals("null", o.remark);
	}
}
