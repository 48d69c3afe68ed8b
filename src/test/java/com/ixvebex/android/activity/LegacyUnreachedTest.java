/*
 * Reaches screens, fragments and a receiver directly, since the app's own flows do not open them.
 * Fragments are attached to a bare FragmentActivity through host. Activities are built from
 * intents made by intent, with the extras each screen reads. Results are checked through started
 * intents and result intents, the stub server's log, files on external storage and toasts. Several
 * screens fill their lists after a delay, so those tests advance the clock 3.1 s before waiting on
 * counts.
 */
package com.ixvebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.ixvebex.android.LegacyRun;
import com.ixvebex.android.R;
import com.ixvebex.android.imagechoose.ImagesChooseActivity;
import com.ixvebex.android.model.App;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.receiver.NetworkChangeReceiver;
import com.ixvebex.android.utils.ZoomImageView;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubRunner;
import stubs.server.StubServer;

/** The screens and the handler that nothing starts, each started by an intent or a broadcast. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyUnreachedTest {

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * commitNow attaches the fragment synchronously, so its view exists when host returns.
	 */
	static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return a;
	}

	@Test
	public void activityFragmentPagesShowAndForeshow() throws Exception {
		ActivityFragment f = new ActivityFragment();
		host(f);
		// The activity fragment's pager has two pages.
		assertEquals(2, ((ViewPager) f.getView().findViewById(R.id.pager)).getAdapter().getCount());
		LegacyBRun.idleFor(3100);
		// The first page's list needs at least 12 counted entries.
		assertTrue(LegacyRun.waitFor(() -> LegacyBRun.count(f.getView(), R.id.recyclerview) >= 12, 5000)); // ShowFragment
		View root = f.getView();
		// An exact 1080x1920 measure and layout lays out the pager's children, so their texts can
		// be read in order. The first two texts come before the card's.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		// the card's city without its province
		assertEquals(Arrays.asList("西湖马拉松", "2016.02.03", "杭州市"), LegacyRun.texts(root).subList(2, 5));
	}

	@Test
	public void findFragmentListsHotPhotos() throws Exception {
		FindFragment f = new FindFragment();
		host(f);
		LegacyBRun.idleFor(3100);
		assertTrue(LegacyRun.waitFor(() -> LegacyBRun.count(f.getView(), R.id.recyclerview_hot) >= 24, 5000));
	}

	@Test
	public void sepDetailListsPhotosAndOpensThePhotoPager() throws Exception {
		Activity sep = Robolectric.buildActivity(ActivityShowSepdetail.class, intent(ActivityShowSepdetail.class)
				.putExtra("activityid", "1")).setup().get();
		RecyclerView rv = (RecyclerView) sep.findViewById(R.id.recyclerview);
		// The sub-album list is requested first. The server log must show that request before the
		// refresh can load photos.
		assertTrue(LegacyRun.waitFor(() -> StubServer.start().log.stream().anyMatch(u -> u.contains("/rest/act1/sep/pwd0/")), 5000));
		// A condition that is never true makes waitFor pause the full 300 ms, which gives the
		// sub-album answer time to set the first sub-album.
		LegacyRun.waitFor(() -> false, 300); // the sub-album list answer sets the first sub-album
		// the user pulls to refresh: the photos of that sub-album come 3 s later
		java.lang.reflect.Field pull = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(sep.findViewById(R.id.activity_swiperefresh))).onRefresh();
		LegacyBRun.idleFor(3100);
		assertTrue(LegacyRun.waitFor(() -> rv.getAdapter().getItemCount() >= 12, 5000));
		rv.measure(0, 0);
		rv.layout(0, 0, 1080, 1920);
		// Tapping the third item must pass position 2 under the postion key, together with the
		// full photo list.
		rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_img).performClick();
		Intent photo = shadowOf(sep).getNextStartedActivity();
		assertEquals(ActivtyShowPhotoDetail.class.getName(), photo.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<ImageDetailInfo> lists = (List<ImageDetailInfo>) photo.getSerializableExtra("lists");
		assertEquals(2, photo.getIntExtra("postion", -1));
		assertTrue(lists.get(2).imageurl.startsWith("http://img.photo-cloud.example/act/1/11/"));
	}

	@Test
	public void downLoadPhotoSavesTheBigPicture() throws Exception {
		// FileDownloader binds a service. unBindService drops a connection left from an earlier
		// test's application, and the shadow application then binds to a Robolectric-built
		// SeparateProcessService, so downloads run in the test's process.
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
		com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService(); // a connection of an earlier test's app
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
				Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
		Robolectric.buildActivity(ActivtyDownLoadPhoto.class, intent(ActivtyDownLoadPhoto.class).putExtra("actid", "1")
				.putExtra("speid", "11").putExtra("id", 11001).putExtra("password", "0")).setup();
		// the big picture of photo 11001 (the image host's JPEG) ends up in a .jpg file of external storage
		assertTrue(LegacyRun.waitFor(() -> {
			// Polls external storage for any non-empty .jpg file. A missing directory gives null,
			// which is treated as empty.
			File[] files = Environment.getExternalStorageDirectory().listFiles();
			for (File f : files == null ? new File[0] : files) if (f.getName().endsWith(".jpg") && f.length() > 0) return true;
			return false;
		}, 10000));
		// The server log confirms the file came from the big-picture URL of photo 11001.
		assertTrue(StubServer.start().log.contains("GET http://img.photo-cloud.example/act/1/11/1.jpg"));
	}

	@Test
	public void productPhotoDetailPagesTheWorkPhotos() {
		ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://img.photoapp.example/work/501/1.jpg", "http://img.photoapp.example/work/501/2.jpg"));
		ArrayList<String> ids = new ArrayList<>(Arrays.asList("50101", "50102"));
		Activity a = Robolectric.buildActivity(ProductPhotoDetail.class, intent(ProductPhotoDetail.class).putExtra("listurl", urls)
				.putExtra("listid", ids).putExtra("workid", "501").putExtra("postion", 1)).setup().get();
		// Two URLs give two pages, and the postion extra of 1 selects the second.
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void bigImageKeepsTheAspectRatioAndZooms() {
		Activity a = Robolectric.buildActivity(ShowBIgImage.class, intent(ShowBIgImage.class)
				.putExtra("url", "http://img.photoapp.example/work/501/1.jpg").putExtra("width", 800).putExtra("height", 600)).setup().get();
		ZoomImageView image = (ZoomImageView) a.findViewById(R.id.touchimage);
		// The height keeps the 800x600 ratio at screen width: a width of 1080 gives 1080 * 600 /
		// 800 = 810, with integer division.
		assertEquals(com.ixvebex.android.utils.Utils.getWidth(a) * 600 / 800, image.getLayoutParams().height);
		// zoomTo scales about the point (10, 10), and getScale must return exactly 2.
		image.zoomTo(2f, 10, 10);
		assertEquals(2f, image.getScale(), 0f);
		// without a width extra the layout's height stays
		Activity plain = Robolectric.buildActivity(ShowBIgImage.class, intent(ShowBIgImage.class)
				.putExtra("url", "http://img.photoapp.example/work/501/1.jpg")).setup().get();
		// With no width extra the layout's 300 dp height stays, converted to pixels by density: at
		// density 1 that is 300.
		assertEquals(Math.round(300 * plain.getResources().getDisplayMetrics().density), plain.findViewById(R.id.touchimage).getLayoutParams().height);
	}

	@Test
	public void registerScreenShowsTheLoginLayout() {
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("阅读服务协议", ((android.widget.TextView) a.findViewById(R.id.tv_read)).getText().toString());
	}

	@Test
	public void networkChangeReceiverTellsTheConnection() {
		// onReceive is called directly with Robolectric's default connected network, so the toast
		// describes the current connection.
		new NetworkChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您当前处于"));
		// A null active network makes the receiver report no connection. This time the intent is
		// broadcast, and idling the main looper delivers it before the toast is read.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imagesChooseReturnsTheChosenPhotosOfTheAlbum() throws Exception {
		// Two empty image files in DCIM give the chooser two entries, so the title shows one of
		// two chosen after one click.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		new File(dcim, "a.jpg").createNewFile();
		new File(dcim, "b.jpg").createNewFile();
		Activity a = Robolectric.buildActivity(ImagesChooseActivity.class, intent(ImagesChooseActivity.class)
				.putExtra("actid", "1").putExtra("speid", "11")).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.choose_grid);
		// The click at position 1 selects b.jpg, which the result's first image confirms.
		grid.performItemClick(null, 1, 1);
		assertEquals("已选1/2", ((android.widget.TextView) a.findViewById(R.id.title_textView)).getText().toString());
		a.findViewById(R.id.btn_sure).performClick();
		// The sure button sets RESULT_OK with the sub-album id and the chosen paths.
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("11", result.getStringExtra("speid"));
		assertEquals(new File(dcim, "b.jpg").getAbsolutePath(), result.getStringArrayListExtra("images").get(0));
	}
}
