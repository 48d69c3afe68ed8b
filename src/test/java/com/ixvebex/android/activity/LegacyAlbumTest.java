/*
 * Drives the search screen, the album screen and its photo pager through LegacyRun helpers. Each
 * test starts from LegacyRun.start or activitiesTab, taps a view inside a RecyclerView row, takes
 * the Intent that the tap started with next(), and builds the target activity from it by hand,
 * since Robolectric only records started activities. Results are read back as texts of visible
 * TextViews, adapter item counts, toasts and the StubServer request log.
 */
package com.ixvebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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

import java.util.Arrays;
import java.util.List;

import stubs.server.StubRunner;
import stubs.server.StubServer;

/** Search, open an album (password albums too), the album photo pager. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyAlbumTest {

	/**
	 * Each call consumes one recorded intent, so calls must follow the order in which the screens
	 * started activities.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The row must already be laid out or the holder is null and this throws, hence the short
	 * idleFor before taps.
	 */
	private static void tap(RecyclerView rv, int position, int viewId) {
		rv.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
	}

	@Test
	public void searchListsMatchesAndKeepsHistoryUntilCleared() throws Exception {
		MainActivity main = LegacyRun.start().get();
		main.findViewById(R.id.act_search).performClick();
		ActivitySerach search = Robolectric.buildActivity(ActivitySerach.class, next()).setup().get();
		EditText key = (EditText) search.findViewById(R.id.activity_name);
		// Search requests counted before the empty search, so the next assert can show it added
		// none.
		long asked = LegacyRun.served().stream().filter(u -> u.contains("/rest/act/search/")).count();
		search.findViewById(R.id.act_search).performClick(); // empty keyword: nothing asked
		assertEquals(asked, LegacyRun.served().stream().filter(u -> u.contains("/rest/act/search/")).count());
		key.setText("马拉松");
		search.findViewById(R.id.act_search).performClick();
		// waitFor returns false on timeout, so assertTrue fails the test instead of it hanging.
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.count(search, R.id.serach_recyclerview) == 1, 5000));
		LegacyRun.idleFor(10);
		// One match shows its title, date and place, in layout order.
		assertEquals(Arrays.asList("西湖马拉松", "2016.02.03", "浙江省杭州市"), LegacyRun.texts(search.findViewById(R.id.serach_recyclerview)));
		key.setText("宁波");
		search.findViewById(R.id.act_search).performClick();
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.count(search, R.id.serach_recyclerview) == 1
				&& LegacyRun.texts(search.findViewById(R.id.serach_recyclerview)).contains("宁波音乐节"), 5000));
		key.performClick(); // tapping the input shows the history again
		LegacyRun.idleFor(10);
		// History lists the keywords in the order they were searched.
		assertEquals(Arrays.asList("马拉松", "宁波"), LegacyRun.texts(search.findViewById(R.id.listview_serach)));
		search.findViewById(R.id.delete_search).performClick();
		LegacyRun.idleFor(10);
		// Zero results whether the list is emptied or hidden, because texts skips views that are
		// not VISIBLE.
		assertEquals(0, LegacyRun.texts(search.findViewById(R.id.listview_serach)).size());
	}

	@Test
	public void albumShowsSubAlbumsPhotographersPhotosAndPagesThroughThem() throws Exception {
		MainActivity main = LegacyRun.activitiesTab();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerview);
		// Row 0 of the activities grid opens activity id "1".
		tap(grid, 0, R.id.show_linearlayout);
		Intent open = next();
		assertEquals("1", open.getStringExtra("activityid"));
		ActivityShowdetail album = Robolectric.buildActivity(ActivityShowdetail.class, open).setup().get();
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.count(album, R.id.recyclerview) == 24, 5000));
		assertEquals(Arrays.asList("起点", "终点"), LegacyRun.texts(album.findViewById(R.id.linear_activity)));
		assertEquals(Arrays.asList("老李", "阿芳"), LegacyRun.texts(album.findViewById(R.id.linear_cameraman)));
		// Still 24 after the refresh, not 48, so the reload replaced the first page instead of
		// appending a copy.
		LegacyRun.idleFor(3100); // the refresh reloads the first page
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.count(album, R.id.recyclerview) == 24, 5000));

		RecyclerView photos = (RecyclerView) album.findViewById(R.id.recyclerview);
		LegacyRun.idleFor(10);
		tap(photos, 0, R.id.item_img);
		Intent pager = next();
		ActivtyShowPhotoDetail detail = Robolectric.buildActivity(ActivtyShowPhotoDetail.class, pager).setup().get();
		LegacyRun.idleFor(10);
		ViewPager vp = (ViewPager) detail.findViewById(R.id.vp);
		// Worked count: 24 photos plus one trailing loading page gives 25.
		assertEquals(25, vp.getAdapter().getCount()); // 24 photos and the loading page
		List<String> first = LegacyRun.texts(vp.getChildAt(0));
		assertEquals(Arrays.asList("赞", "2", "评论", "0"), first); // photo 11001 liked by two users
		// Reaching index 24, the loading page, fetches page 2: 24 + 6 new photos + the loading
		// page = 31.
		vp.setCurrentItem(24); // near the end: the pager asks for page 2
		assertTrue(LegacyRun.waitFor(() -> vp.getAdapter().getCount() == 31, 5000));
		// Index 30 is the loading page again; with nothing after page 2 the pager only toasts.
		vp.setCurrentItem(30);
		LegacyRun.idleFor(10);
		assertTrue(LegacyRun.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void passwordAlbumRefusesWrongPasswordAndOpensWithRightOne() throws Exception {
		MainActivity main = LegacyRun.activitiesTab();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerview);
		// Wrong password first, then the right one; each pass taps row 1 again so the latest
		// dialog is the new one.
		for (String pwd : new String[]{"wrong1", "abc123"}) {
			tap(grid, 1, R.id.show_linearlayout); // 钱塘江观潮 asks for its password
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.et_password)).setText(pwd);
			dialog.findViewById(R.id.btn_sure).performClick();
			Intent open = next();
			// The typed password reaches the album screen as the "password" extra.
			assertEquals(pwd, open.getStringExtra("password"));
			Activity album = Robolectric.buildActivity(ActivityShowdetail.class, open).setup().get();
			if (pwd.equals("wrong1")) {
				// A wrong password makes the album finish itself and toast "密码错误".
				assertTrue(LegacyRun.waitFor(album::isFinishing, 5000));
				assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
			} else {
				// The right password loads its 4 photos and a single sub-album entry "全部".
				assertTrue(LegacyRun.waitFor(() -> LegacyRun.count(album, R.id.recyclerview) == 4, 5000));
				assertEquals(Arrays.asList("全部"), LegacyRun.texts(album.findViewById(R.id.linear_activity)));
			}
		}
		// the password travels over TLS only
		assertFalse(StubServer.start().log.stream().anyMatch(l -> l.contains("http://") && l.contains("/pwd")));
	}
}
