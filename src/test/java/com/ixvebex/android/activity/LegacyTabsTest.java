/*
 * Tests MainActivity's tabs against the stub server. The activities tab's first listing and
 * load-more are checked to the last page, and the hot tab's list and sized thumbnails. The my tab
 * opens login when logged out, and back must be pressed twice to leave. MainActivity is started
 * and lists are counted and read through LegacyRun. waitFor polls a condition, while the load-more
 * checks use waitClock with a 12 s limit.
 */
package com.ixvebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.ixvebex.android.LegacyRun;
import com.ixvebex.android.R;
import com.ixvebex.android.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StubRunner;
import stubs.server.StubServer;

/** The legacy start, the activities tab, the hot tab and the "my" tab. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyTabsTest {

	@Test
	public void activitiesTabListsCachedPageThenPageTwoAndLoadMoreEndsAtLastPage() throws Exception {
		// activitiesTab returns MainActivity on that tab after the refresh with the cached page
		// has asked for the next page, so 14 items are listed.
		MainActivity main = LegacyRun.activitiesTab(); // refresh with the cached page asks for the next one
		assertEquals(14, LegacyRun.count(main, R.id.recyclerview));
		List<String> shown = LegacyRun.texts(main.findViewById(R.id.recyclerview));
		assertEquals("西湖马拉松", shown.get(0));
		// The third text is the city with the whole province name removed.
		assertEquals("杭州市", shown.get(2)); // province name removed whole
		// The cover URL in the server log shows that the card's image was requested from the image
		// host.
		assertTrue(LegacyRun.waitFor(() -> StubServer.start().log.contains("GET http://img.photo-cloud.example/act/1/cover.jpg"), 5000));
		RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerview);
		// Scrolling far past the end triggers load more. The answer for the page after the last
		// shows the no-more toast and adds nothing, so the count stays 14.
		rv.scrollBy(0, 100000);
		assertTrue(LegacyRun.waitClock(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 12000));
		assertEquals(14, LegacyRun.count(main, R.id.recyclerview));
	}

	@Test
	public void hotTabListsHotPhotosWithSizedThumbnailsAndLoadsPageTwo() throws Exception {
		MainActivity main = LegacyRun.start().get();
		main.findViewById(R.id.find_layout).performClick();
		LegacyRun.idleFor(3100);
		// After 3.1 s the refresh has reloaded page 1, which holds 24 hot items.
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.count(main, R.id.recyclerview_hot) == 24, 5000)); // the refresh at 3 s reloads page 1
		// The served URL of the first work photo must carry the resizing suffix, showing that
		// thumbnails ask the image host for a sized copy.
		assertTrue(LegacyRun.waitFor(() -> LegacyRun.served().stream()
				.anyMatch(u -> u.contains("img.photoapp.example/work/501/1.jpg@1e_") && u.endsWith("_0i_1c_1o_90Q_1x")), 5000));
		((RecyclerView) main.findViewById(R.id.recyclerview_hot)).scrollBy(0, 100000);
		// The result of waitClock is not asserted, so the assertEquals after it reports the actual
		// count when load more stops short of 30.
		LegacyRun.waitClock(() -> LegacyRun.count(main, R.id.recyclerview_hot) == 30, 12000);
		assertEquals(30, LegacyRun.count(main, R.id.recyclerview_hot));
	}

	@Test
	public void myTabOpensLoginWhenLoggedOutAndBackTwiceLeaves() throws Exception {
		MainActivity main = LegacyRun.start().get();
		main.findViewById(R.id.my_layout).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default of true makes the check fail if the extra is missing.
		assertFalse(login.getBooleanExtra("isOther", true));
		// The first back press only shows the toast and keeps the activity. The second press,
		// right after it, finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再点击一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
