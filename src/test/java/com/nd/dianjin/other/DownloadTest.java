package com.nd.dianjin.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvano.fireemblem.Await;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.customcontrol.DownloadProgressBar;
import com.nd.dianjin.other.AppConstants.AppInstallState;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Application context = RuntimeEnvironment.getApplication();

	private StandInServer server;

	/** A new server, and the SDK as in a new process: no downloads, no session request in flight. */
	static StandInServer freshStart() throws Exception {
		StandInServer.stop();
		// These static fields hold tasks and flags; clearing them keeps one test's downloads out
		// of the next.
		DownloadController.manager = null;
		DownloadController.isDownloading = false;
		DownloadManager.getInstance().getDownloadBeans().clear();
		RequestHelper.initRequested = false;
		// As after a failed request: the next one goes straight out.
		RequestHelper.busy = true;
		return StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		server = freshStart();
	}

	/** An offer whose APK (size bytes) the server holds. */
	private AppBean offer(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size gives each APK fixed, distinct bytes, so a wrong or stale file
		// fails assertWhole.
		new Random(size).nextBytes(data);
		server.files.put(name + ".apk", data);
		// The id equals the size: offer("one", 40 * 1024) gets id 40960, which the download report
		// check expects.
		return new AppBean(new JSONObject().put("id", size).put("name", name).put("size", size)
				.put("package", "com.example." + name).put("download", StandInServer.ADDRESS + "files/" + name + ".apk"));
	}

	/** As the screens start a download. */
	private AppBean start(AppBean app) {
		// The bean is registered before the download starts, as the screens do it.
		DownloadManager.getInstance().addDownloadBean(new DownloadBean(app));
		DownloadController.startDownload(context, app.getDownloadUrl(), app.getName());
		return app;
	}

	private void assertWhole(AppBean app) throws Exception {
		// Waits for the downloaded state, then compares the whole file on disk with the bytes the
		// server holds.
		Await.until(() -> app.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		assertArrayEquals(server.files.get(app.getName() + ".apk"),
				Files.readAllBytes(UrlOpener.getFile(context, app.getDownloadUrl()).toPath()));
	}

	private String status(AppBean app) {
		return DownloadController.getTaskStatus(context, app.getDownloadUrl());
	}

	private static TextView text(DownloadProgressBar bar, int index) {
		// The bar's first child is a group with the state text at index 0 and the remaining-size
		// text at index 1.
		return (TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void downloadArrivesWholeShowsProgressAndIsReported() throws Exception {
		// A 20 ms pause between chunks keeps the download running long enough for progress to be
		// seen.
		server.chunkDelayMillis = 20;
		AppBean app = offer("one", 40 * 1024);
		DownloadProgressBar bar = new DownloadProgressBar(context);
		// The bar is bound to the address before the download starts, so it gets updates from the
		// first one on.
		DownloadReceiver.getInstance().bind(bar, app.getDownloadUrl(), "test");
		bar.setProgress(0);
		start(app);
		Await.until(() -> app.getAppInstallState() == AppInstallState.APP_DOWNLOADING && app.getProgress() > 0);
		// While running, the bar shows 下载中 and a remaining size that starts with 剩余:.
		Await.until(() -> "下载中".equals(text(bar, 0).getText().toString())
				&& text(bar, 1).getText().toString().startsWith("剩余:"));
		assertTrue(DownloadController.isDownloading);
		assertWhole(app);
		assertEquals("下载完成", text(bar, 0).getText().toString());
		assertFalse(DownloadController.isDownloading);
		assertTrue(PreviousDownloadChecker.hasDownloadedBefore(context, app));
		// The report goes out on another thread after completion, so it is awaited instead of
		// checked at once.
		Await.until(() -> server.downloadReports.contains("{\"id\":40960,\"package\":\"com.example.one\"}"));
	}

	@Test
	public void secondDownloadWaitsForTheFirst() throws Exception {
		server.chunkDelayMillis = 5;
		AppBean first = start(offer("first", 30 * 1024));
		AppBean second = start(offer("second", 10 * 1024));
		// Started while the first one runs, the second is queued and reads waiting.
		assertEquals("waiting", status(second));
		Await.until(() -> first.getProgress() > 0);
		// Each log entry is the file name and the Range header it was sent with, null when there
		// was none.
		assertEquals(Arrays.asList("first.apk null"), server.fileRequests);
		assertWhole(first);
		assertWhole(second);
		assertEquals(Arrays.asList("first.apk null", "second.apk null"), server.fileRequests);
	}

	@Test
	public void pauseKeepsBytesResumeUsesRangeDeleteRemovesAll() throws Exception {
		server.chunkDelayMillis = 20;
		AppBean app = start(offer("big", 50 * 1024));
		// Pausing once progress reaches 10 leaves part of the file on disk.
		Await.until(() -> app.getProgress() >= 10);
		DownloadController.pauseDownload(context, app.getDownloadUrl());
		Await.until(() -> app.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE);
		assertEquals("pause", status(app));
		// The task progress is the kept byte count, returned as a string.
		long kept = Long.parseLong(DownloadController.getTaskProgress(context, app.getDownloadUrl()));
		// The file may hold more bytes than were recorded, but never fewer.
		assertTrue(kept > 0 && UrlOpener.getFile(context, app.getDownloadUrl()).length() >= kept);
		DownloadController.resumeDownload(context, app.getDownloadUrl());
		assertWhole(app);
		// The resumed request starts at the kept count; with 5000 bytes kept it reads "big.apk
		// bytes=5000-".
		assertEquals("big.apk bytes=" + kept + "-", server.fileRequests.get(1));
		// A finished task leaves an empty status.
		assertEquals("", status(app));

		AppBean other = start(offer("other", 50 * 1024));
		Await.until(() -> other.getProgress() > 0);
		// Cancelling must reset the state, clear the status and delete the partial file.
		DownloadController.cancelDownload(context, other.getDownloadUrl());
		Await.until(() -> other.getAppInstallState() == AppInstallState.APP_NOT_INSTALLED);
		assertEquals("", status(other));
		assertFalse(UrlOpener.getFile(context, other.getDownloadUrl()).exists());
	}

	@Test
	public void newManagerRestoresRecordedTasks() throws Exception {
		AppBean paused = offer("paused", 20 * 1024);
		AppBean running = offer("running", 20 * 1024);
		DownloadManager.getInstance().addDownloadBean(new DownloadBean(paused));
		DownloadManager.getInstance().addDownloadBean(new DownloadBean(running));
		// The partial file must exist on disk for the paused task to resume from byte 5000.
		UrlOpener.getFile(context, paused.getDownloadUrl()).getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(UrlOpener.getFile(context, paused.getDownloadUrl()));
		part.write(server.files.get("paused.apk"), 0, 5000);
		part.close();
		// What a manager records for a paused task and a running one.
		DownloadController.savePausedTask(context, paused.getDownloadUrl(), "5000");
		DownloadController.saveRunningTask(context, running.getDownloadUrl(), "running.apk");

		// The new manager rebuilds both tasks from the saved records; only the running one starts
		// by itself.
		DownloadTaskManager restored = DownloadController.getManager(context);
		assertWhole(running);
		assertEquals("pause", status(paused));
		assertTrue(restored.hasTask(paused.getDownloadUrl()));
		DownloadController.resumeDownload(context, paused.getDownloadUrl());
		assertWhole(paused);
		// The running task restarts with no Range header; the paused one resumes at byte 5000 only
		// when asked.
		assertEquals(Arrays.asList("running.apk null", "paused.apk bytes=5000-"), server.fileRequests);
	}

	@Test
	public void missingFileDropsTaskOtherErrorsToastAndPause() throws Exception {
		// The server holds no missing.apk, so the download fails on its first request.
		AppBean missing = start(new AppBean(new JSONObject().put("name", "missing")
				.put("download", StandInServer.ADDRESS + "files/missing.apk")));
		// The failed task is dropped from the manager rather than kept as paused.
		Await.until(() -> server.fileRequests.size() == 1 && !DownloadController.getManager(context).hasTask(missing.getDownloadUrl()));
		Await.until(() -> missing.getAppInstallState() == AppInstallState.APP_NOT_INSTALLED);
		assertEquals("", status(missing));

		AppBean cut = start(offer("cut", 1024));
		// Stopping the server right after the start makes this download fail with the unknown
		// error.
		StandInServer.stop();
		Await.until(() -> cut.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE);
		// The toast reads the file name, a space, then the error message.
		assertEquals("cut.apk " + DownloadTask.getErrorMessage(context, DownloadTask.ERROR_UNKNOWN),
				ShadowToast.getTextOfLatestToast());
		assertEquals("pause", status(cut));
	}

	@Test
	public void downloadWaitingBehindAMissingFileStarts() throws Exception {
		start(new AppBean(new JSONObject().put("name", "missing").put("download", StandInServer.ADDRESS + "files/missing.apk")));
		// next is queued behind the failing task and must still start once that task is dropped.
		AppBean next = start(offer("next", 1024));
		assertEquals("waiting", status(next));
		assertWhole(next);
	}

	@Test
	public void installStartsInstallerAndStateFollowsFileAndPackage() throws Exception {
		AppBean app = start(offer("inst", 2048));
		assertWhole(app);
		InstallHelper.install(context, app);
		// Install hands the downloaded file to the system package installer.
		Intent installer = shadowOf(context).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(UrlOpener.getFile(context, app.getDownloadUrl())), installer.getData());

		// A downloaded file without an installed package reads as downloaded, not installed.
		InstallHelper.updateState(context, app);
		assertEquals(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, app.getAppInstallState());
		PackageInfo installed = new PackageInfo();
		installed.packageName = app.getPackageName();
		shadowOf(context.getPackageManager()).installPackage(installed);
		assertTrue(InstallHelper.isInstalled(context, app.getDownloadUrl()));
		InstallHelper.updateState(context, app);
		assertEquals(AppInstallState.APP_INSTALLED, app.getAppInstallState());
		shadowOf(context.getPackageManager()).removePackage(app.getPackageName());
		UrlOpener.deleteDownloadedFile(context, app.getDownloadUrl());
		// With both package and file gone, the state returns to not installed.
		InstallHelper.updateState(context, app);
		assertEquals(AppInstallState.APP_NOT_INSTALLED, app.getAppInstallState());
	}

	@Test
	public void progressBarClampsAndShowsStateAndRemainingSize() throws Exception {
		DownloadProgressBar bar = new DownloadProgressBar(context);
		// Size 10000 at progress 30 leaves 10000 × (100 − 30) / 100 = 7000 bytes to show as
		// remaining.
		AppBean app = new AppBean(new JSONObject().put("name", "bar").put("size", 10000));
		app.setAppInstallState(AppInstallState.APP_DOWNLOADING);
		app.setProgress(30);
		bar.bindInfo(app);
		assertEquals("下载中", text(bar, 0).getText().toString());
		assertEquals("剩余:" + DimensionUtil.formatFileSize(context, 7000), text(bar, 1).getText().toString());
		// Progress is held within 0 to 100: −5 shows 0 with all 10000 bytes left, and 150 shows
		// 100 with 0 left.
		bar.setProgress(-5);
		assertEquals(0, bar.getProgressBar().getProgress());
		assertEquals("剩余:" + DimensionUtil.formatFileSize(context, 10000), text(bar, 1).getText().toString());
		bar.setProgress(150);
		assertEquals(100, bar.getProgressBar().getProgress());
		assertEquals("剩余:" + DimensionUtil.formatFileSize(context, 0), text(bar, 1).getText().toString());
		// After setMax(0), a progress of 50 still reads 50.
		bar.setMax(0);
		bar.setProgress(50);
		assertEquals(50, bar.getProgressBar().getProgress());

		app.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
		bar.bindInfo(app);
		assertEquals("暂停", text(bar, 0).getText().toString());
		app.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		bar.bindInfo(app);
		assertEquals("下载完成", text(bar, 0).getText().toString());
		app.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
		// In the not-installed state, both texts and the progress bar are hidden.
		bar.bindInfo(app);
		assertEquals(View.GONE, text(bar, 0).getVisibility());
		assertEquals(View.GONE, text(bar, 1).getVisibility());
		assertEquals(View.GONE, bar.getProgressBar().getVisibility());
	}
}
