package com.ixvebex.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixvebex.android.LegacyRun;
import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.LegacyBackend;
import stubs.server.StubRunner;
import stubs.server.StubServer;

/** The settings screen of the centres: update check and the download of the offered version. */
@RunWith(StubRunner.class)
@Config(application = App.class)
public class LegacyLoginoutTest {

	@Test
	public void updateCheckOffersTheNewVersionAndDownloadsItToAFile() throws Exception {
		// the host's part: FileDownloader's service runs in the app's process and binds there
		Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
		com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService(); // a connection of an earlier test's app
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
				Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));

		ActivityLoginout settings = Robolectric.buildActivity(ActivityLoginout.class).setup().get();
		settings.findViewById(R.id.update).performClick();
		assertTrue(LegacyRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000)); // dialog_download
		// the download runs in the downloader's service: the offered release ends up in a file of external storage
		LegacyBackend backend = StubServer.start().handler("LegacyBackend");
		byte[] release = backend.releaseFile();
		assertTrue(LegacyRun.waitFor(() -> saved(release) != null, 10000));
		assertArrayEquals(release, Files.readAllBytes(saved(release).toPath()));
	}

	/** The file of external storage holding these bytes (null if none yet). */
	static File saved(byte[] bytes) {
		File[] files = android.os.Environment.getExternalStorageDirectory().listFiles();
		for (File f : files == null ? new File[0] : files) {
			try {
				if (f.isFile() && java.util.Arrays.equals(bytes, Files.readAllBytes(f.toPath()))) return f;
			} catch (java.io.IOException e) {
				// still being written
			}
		}
		return null;
	}
}
