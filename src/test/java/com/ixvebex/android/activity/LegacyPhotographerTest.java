/*
 * Robolectric tests for the photographer page, the partner album list and the work page, run
 * against the stub backend that StubRunner sets up. Each test opens its screen with an intent
 * carrying ids and waits for the asynchronous answers to fill the views. It then clicks views and
 * checks the intent that was started, or the count of share requests. The helpers intent, tap and
 * text are shared by all three tests. tap lays out a RecyclerView first, so the item it clicks has
 * a view holder.
 */
package com.ixvebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvebex.android.LegacyRun;
import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.showimg.ImagePagerActivity;
import com.ixvebex.android.utils.ACache;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubRunner;

/** Photographer page with its tabs, partner albums with a locked album, work page. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyPhotographerTest {

	/**
	 * Builds an explicit intent for the given activity class on the Robolectric application, so
	 * callers can chain extras before handing it to Robolectric.buildActivity.
	 */
	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * A RecyclerView has no view holders until it is measured and laid out. The fixed 1080x1920
	 * layout creates holders for the items that fit. A position outside that area gives a null
	 * holder, so the click throws a NullPointerException.
	 */
	static void tap(RecyclerView rv, int id, int position) {
		rv.measure(0, 0);
		rv.layout(0, 0, 1080, 1920);
		rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
	}

	@Test
	public void photographerPageShowsNameCountsAndEachTab() throws Exception {
		// The page gets pgid both from ACache, as text, and from the int extra below, so both
		// sources are filled before the activity starts.
		ACache.get(RuntimeEnvironment.getApplication()).put("pgid", "101"); // as the hot pager's head tap stores it
		ActivityCameraman page = Robolectric.buildActivity(ActivityCameraman.class, intent(ActivityCameraman.class)
				.putExtra("pgid", 101)).setup().get();
		// The name is checked first and the counts next, because the tab lists fill later.
		assertTrue(LegacyRun.waitFor(() -> "老李".equals(text(page, R.id.cameraman_nick)), 5000));
		assertTrue(LegacyRun.waitFor(() -> "2".equals(text(page, R.id.text_service)), 5000));
		assertEquals("1", text(page, R.id.text_product));
		// The tab's list is filled after a delay, so the clock is advanced 3.1 s before waiting on
		// its item count. The same pause follows each tab switch below.
		LegacyBRun.idleFor(3100);
		assertTrue(LegacyRun.waitFor(() -> LegacyBRun.count(page.findViewById(R.id.fragment), R.id.recyclerview_product) == 1, 5000));
		// Each tab click replaces the content of R.id.fragment, so every count is read again from
		// that container with the list id of the new tab.
		page.findViewById(R.id.photo_service).performClick();
		LegacyBRun.idleFor(3100);
		assertTrue(LegacyRun.waitFor(() -> LegacyBRun.count(page.findViewById(R.id.fragment), R.id.service_recyclerview) == 2, 5000));
		page.findViewById(R.id.photo_could).performClick();
		LegacyBRun.idleFor(3100);
		assertTrue(LegacyRun.waitFor(() -> LegacyBRun.count(page.findViewById(R.id.fragment), R.id.recyclerview) == 12, 5000));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void partnerAlbumOpensOnlyWithAPassword() throws Exception {
		// the hot pager and the album's photographer strip both put the partner id as text
		ActivityAlbum albums = Robolectric.buildActivity(ActivityAlbum.class, intent(ActivityAlbum.class)
				.putExtra("pgid", "201")).setup().get();
		assertTrue(LegacyRun.waitFor(() -> "湖畔影像".equals(text(albums, R.id.cameraman_nick)), 5000));
		LegacyBRun.idleFor(3100);
		RecyclerView rv = (RecyclerView) albums.findViewById(R.id.recyclerview);
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.texts(rv).contains("钱塘江观潮"), 5000));
		// The first album is the locked one, so tapping its item opens the password dialog instead
		// of starting a screen.
		tap(rv, R.id.show_linearlayout, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With an empty password field the sure button starts nothing, which the null check on the
		// next started activity confirms.
		dialog.findViewById(R.id.btn_sure).performClick(); // empty password: refused, the dialog stays
		assertNull(shadowOf(albums).getNextStartedActivity());
		((EditText) dialog.findViewById(R.id.et_password)).setText("abc123");
		dialog.findViewById(R.id.btn_sure).performClick();
		Intent open = shadowOf(albums).getNextStartedActivity();
		assertEquals(ActivityShowdetail.class.getName(), open.getComponent().getClassName());
		// The typed password and the album's id travel as string extras to ActivityShowdetail.
		assertEquals("abc123", open.getStringExtra("password"));
		assertEquals("2", open.getStringExtra("activityid"));
	}

	@Test
	public void workPageShowsItsPhotosZoomsAndShares() throws Exception {
		ProductDetail work = Robolectric.buildActivity(ProductDetail.class, intent(ProductDetail.class)
				.putExtra("workid", 501).putExtra("workTitle", "西湖晨雾")).setup().get();
		LegacyBRun.idleFor(3100);
		RecyclerView rv = (RecyclerView) work.findViewById(R.id.recyclerview);
		// The list is filled after the same delay, so at least 16 counted entries must appear
		// before position 1 can be tapped.
		assertTrue(LegacyRun.waitFor(() -> LegacyBRun.count(work, R.id.recyclerview) >= 16, 5000));
		tap(rv, R.id.iamge_product, 1);
		Intent zoom = shadowOf(work).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), zoom.getComponent().getClassName());
		// Tapping position 1 passes index 1 to the pager, and entry 1 of the URL list is the
		// work's second photo, so index and list agree.
		assertEquals(1, zoom.getIntExtra("image_index", -1));
		assertEquals("http://img.photoapp.example/work/501/2.jpg", zoom.getStringArrayListExtra("image_urls").get(1));

		// The size of WXAPIFactory.sent is read first, so the check stays relative to whatever
		// earlier tests added to it.
		int sent = WXAPIFactory.sent.size();
		work.findViewById(R.id.title_right_button).performClick();
		// The share menu is a popup window rather than a dialog, so its button is found through
		// the shadow application's latest popup. One click must add exactly one entry.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_album).performClick();
		assertEquals(sent + 1, WXAPIFactory.sent.size());
	}
}
