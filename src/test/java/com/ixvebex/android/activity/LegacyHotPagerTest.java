/*
 * Exercises the hot-photo pager ActivityProductdetail and the ActivityComment screen it opens,
 * both logged in through LegacyRun.login and logged out. tapFirstHotPhoto yields the pager's
 * intent from the hot tab, and pager builds the activity and returns its ViewPager, whose page
 * views are found by tags ending in the page index, such as "mLike0". Checks compare the screen
 * with counts read from the LegacyBackend handler of StubServer, and with started intents, toasts,
 * the ImageLoader disk cache and the requests recorded in WXAPIFactory.sent.
 */
package com.ixvebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvebex.android.LegacyRun;
import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.showimg.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.StubRunner;
import stubs.server.StubServer;

/** The hot photo pager (like, follow, share, head, title, zoom) and its comments. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyHotPagerTest {

	/**
	 * Consumes one recorded intent per call, in start order.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The hot tab, then a tap on its first photo. */
	private static Intent tapFirstHotPhoto() throws Exception {
		// start returns only after the cached lists exist, so the hot tab has rows to tap;
		// idleFor(10) lets row 0 be laid out.
		MainActivity main = LegacyRun.start().get();
		main.findViewById(R.id.find_layout).performClick();
		LegacyRun.idleFor(10);
		((RecyclerView) main.findViewById(R.id.recyclerview_hot)).findViewHolderForAdapterPosition(0).itemView.performClick();
		return next();
	}

	private static stubs.server.LegacyBackend backend() {
		return StubServer.start().handler("LegacyBackend");
	}

	/**
	 * Writing to a Parcel and reading back from position 0 builds new extra objects, so later
	 * changes made through open do not show in the copy; without setDataPosition(0) reading would
	 * start at the end.
	 */
	private static Intent parceled(Intent i) {
		android.os.Parcel p = android.os.Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	/**
	 * Each call builds a separate activity, so the first test ends up with two independent pagers.
	 */
	private static ViewPager pager(Intent open) {
		ActivityProductdetail detail = Robolectric.buildActivity(ActivityProductdetail.class, open).setup().get();
		LegacyRun.idleFor(10);
		return (ViewPager) detail.findViewById(R.id.vp);
	}

	@Test
	public void likeFollowShareHeadTitleAndZoomOfAHotPhoto() throws Exception {
		LegacyRun.login("13800000004", "abc123");
		Intent open = tapFirstHotPhoto();
		Intent before = parceled(open); // the hot list as it stood before the like, as Android delivers it
		ViewPager vp = pager(open);
		TextView likes = (TextView) vp.findViewWithTag("mLikenum0");
		// The starting count is read from the screen, so the test holds whatever count the backend
		// starts with.
		int liked = Integer.parseInt(likes.getText().toString());
		vp.findViewWithTag("mLike0").performClick();
		// The screen count rises at once; the backend's count is awaited separately because its
		// request is asynchronous.
		assertEquals(String.valueOf(liked + 1), likes.getText().toString());
		assertTrue(LegacyRun.waitFor(() -> backend().likeCount(50101) == liked + 1, 5000));
		TextView follow = (TextView) vp.findViewWithTag("mFollow0");
		follow.performClick();
		// Follow toggles its label on each tap without waiting for an answer.
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		assertEquals("关注", follow.getText().toString());
		// that list says "not liked" still: the backend refuses a second like
		ViewPager again = pager(before);
		again.findViewWithTag("mLike0").performClick();
		assertTrue(LegacyRun.waitFor(() -> "已点过赞".equals(ShadowToast.getTextOfLatestToast()), 5000));

		View page = vp.findViewWithTag("mProductImg0");
		String url = "http://img.photoapp.example/work/501/1.jpg";
		// Sharing uses the cached image file, so the image must be on disk before the share is
		// tapped.
		assertTrue(LegacyRun.waitFor(() -> ImageLoader.getInstance().getDiskCache().get(url).exists(), 5000));
		vp.findViewById(R.id.linearlayout_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.linear_weixin).performClick();
		assertTrue(LegacyRun.waitFor(() -> !WXAPIFactory.sent.isEmpty(), 5000));
		SendMessageToWX.Req req = WXAPIFactory.sent.get(0);
		// The shot is sent to a chat session, and its imagePath is exactly the disk-cache file of
		// the page image.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(ImageLoader.getInstance().getDiskCache().get(url).getPath(), ((WXImageObject) req.message.mediaObject).imagePath);

		vp.findViewById(R.id.headimg).performClick();
		Intent head = next();
		// The head image opens ActivityCameraman for photographer 101.
		assertEquals(ActivityCameraman.class.getName(), head.getComponent().getClassName());
		assertEquals(101, head.getIntExtra("pgid", 0));
		((View) vp.findViewWithTag("worktitle0")).performClick();
		Intent work = next();
		// The title view, found by its "worktitle0" tag, opens work 501 with its title as an
		// extra.
		assertEquals(501, work.getIntExtra("workid", 0));
		assertEquals("西湖晨雾", work.getStringExtra("workTitle"));
		page.performClick();
		ImagePagerActivity zoom = Robolectric.buildActivity(ImagePagerActivity.class, next()).setup().get();
		// The zoom screen shows a single image, hence "1/1".
		assertEquals("1/1", ((TextView) zoom.findViewById(R.id.indicator)).getText().toString());
	}

	@Test
	public void loggedOutLikeOpensLogin() throws Exception {
		// No login call, so the like tap opens LoginActivity with "isOther" true instead of
		// liking.
		ViewPager vp = pager(tapFirstHotPhoto());
		vp.findViewWithTag("mLike0").performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isOther", false));
	}

	@Test
	public void aLoggedOutSendOpensTheLoginAndSendsNothing() throws Exception {
		ActivityProductdetail detail = Robolectric.buildActivity(ActivityProductdetail.class, tapFirstHotPhoto()).setup().get();
		LegacyRun.idleFor(10);
		((ViewPager) detail.findViewById(R.id.vp)).findViewById(R.id.linearlayout_comment).performClick();
		ActivityComment comments = Robolectric.buildActivity(ActivityComment.class, next()).setup().get();
		// Sends counted before the tap; the wait below must time out, proving no add request
		// followed.
		long sent = LegacyRun.served().stream().filter(u -> u.contains("/rest/cmt/addc/")).count();
		((EditText) comments.findViewById(R.id.comment_edittext)).setText("好照片");
		comments.findViewById(R.id.comment_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// Expecting false means the full 2 s of real time is spent watching the log.
		assertFalse(LegacyRun.waitFor(() -> LegacyRun.served().stream().filter(u -> u.contains("/rest/cmt/addc/")).count() > sent, 2000));
	}

	@Test
	public void commentsAddReplyDeleteOverHttps() throws Exception {
		LegacyRun.login("13800000004", "abc123");
		ActivityProductdetail detail = Robolectric.buildActivity(ActivityProductdetail.class, tapFirstHotPhoto()).setup().get();
		LegacyRun.idleFor(10);
		ViewPager vp = (ViewPager) detail.findViewById(R.id.vp);
		vp.findViewById(R.id.linearlayout_comment).performClick();
		Intent open = next();
		ActivityComment comments = Robolectric.buildActivity(ActivityComment.class, open).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		EditText text = (EditText) comments.findViewById(R.id.comment_edittext);
		// 8000 ms because the list load waits on a network answer.
		assertTrue(LegacyRun.waitFor(() -> list.getOnItemClickListener() != null, 8000)); // the list has loaded
		long sent = LegacyRun.served().stream().filter(u -> u.contains("/rest/cmt/addc/")).count();
		// Empty text: the send count stays the same.
		comments.findViewById(R.id.comment_btn).performClick(); // empty: nothing sent
		assertEquals(sent, LegacyRun.served().stream().filter(u -> u.contains("/rest/cmt/addc/")).count());
		text.setText("好照片");
		comments.findViewById(R.id.comment_btn).performClick();
		assertTrue(LegacyRun.waitFor(() -> list.getAdapter().getCount() == 1, 8000));
		// Tapping row 0 makes the next send a reply, shown as "@回复" plus the nickname before the
		// text.
		list.performItemClick(null, 0, 0); // reply to it
		text.setText("谢谢");
		comments.findViewById(R.id.comment_btn).performClick();
		// The wait's result is not used; the assertEquals below reports the actual count if it
		// timed out.
		LegacyRun.waitFor(() -> list.getAdapter().getCount() == 2, 8000);
		assertEquals(2, list.getAdapter().getCount());
		LegacyRun.idleFor(10);
		assertEquals(Arrays.asList("小李", "好照片", "小李", "@回复小李:谢谢"),
				LegacyRun.texts(list).stream().filter(t -> !t.matches("[0-9: -]+")).collect(java.util.stream.Collectors.toList()));
		// The long-press listener is called directly on row 0; save_small in its dialog deletes
		// that comment, taking the count from 2 to 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.save_small).performClick();
		assertTrue(LegacyRun.waitFor(() -> list.getAdapter().getCount() == 1, 8000));
		comments.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK)); // back to the pager with the list
		// Robolectric does not hand results back by itself, so the result intent set on back is
		// delivered to the pager by hand.
		shadowOf(detail).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(comments).getResultIntent());
		assertTrue(LegacyRun.waitFor(() -> vp.findViewById(R.id.commentnum) != null
				&& "1".equals(((TextView) vp.findViewById(R.id.commentnum)).getText().toString()), 8000));
		// The backend's own count for the photo in the "id" extra matches the pager's "1".
		assertEquals(1, backend().commentCount(open.getIntExtra("id", 0)));
	}
}
