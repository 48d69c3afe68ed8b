package com.ixvebex.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.LegacyBackend;
import stubs.server.StubRunner;
import stubs.server.StubServer;

/** Issue 8: the settings screen of the centres: update check and the download of the offered version. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyLoginoutTest {

	@Test
	public void updateCheckOffersTheNewVersionAndDownloadsItToAFile() throws Exception {
		// the host's part: FileDownloader's service runs in the app's process and binds there
		Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
				Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));

		ActivityLoginout settings = Robolectric.buildActivity(ActivityLoginout.class).setup().get();
		settings.findViewById(R.id.update).performClick();
		assertTrue(LegacyBRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000)); // dialog_download
		// the downloader hands its callbacks to the main thread 10 ms apart: let the looper's clock run
		for (int i = 0; i < 500 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载成功"); i++) {
			LegacyBRun.idleFor(20);
			Thread.sleep(10);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
		File apk = new File(ShadowToast.getTextOfLatestToast().substring("下载成功".length()));
		LegacyBackend backend = StubServer.start().handler("LegacyBackend");
		assertArrayEquals(backend.releaseFile(), Files.readAllBytes(apk.toPath()));
	}
}
