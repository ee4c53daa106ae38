package wjs.adfiong.pedfg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvano.fireemblem.Await;
import com.fenvano.widget.MyAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

	private static final byte[] APK = {'P', 'K', 3, 4, 1, 2, 3};

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		server.ads.clear();
		server.reports.clear();
		server.files.put("game.apk", APK);
		AppConnect.instance = null;
		AppConnect.adInfoList = null;
		AppConnect.needInitAdInfo = true;
		MiniAdView.adCount = 0;
	}

	private void addAd(String text, String adPackage, String external, String url) {
		Map<String, String> ad = new HashMap<String, String>();
		ad.put("text", text);
		ad.put("package", adPackage);
		ad.put("external", external);
		ad.put("url", url);
		server.ads.add(ad);
	}

	private MiniAdView showBanner(ActivityController<Activity> controller) throws InterruptedException {
		Activity activity = controller.setup().get();
		final MiniAdView banner = new MiniAdView(activity);
		activity.setContentView(banner);
		controller.windowFocusChanged(true);
		Await.until(() -> "first".equals(banner.adTextView.getText().toString()));
		return banner;
	}

	@Test
	public void bannerShowsAdsInTurnAndGreysWhilePressed() throws Exception {
		addAd("first", "", "", "");
		addAd("second", "", "", "");
		MiniAdView.refreshSeconds = 1;
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		final MiniAdView banner = showBanner(controller);
		Await.until(() -> "second".equals(banner.adTextView.getText().toString()));
		Await.until(() -> "first".equals(banner.adTextView.getText().toString()));

		banner.adContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(Color.argb(255, 180, 180, 180), banner.adTextView.getCurrentTextColor());
		banner.adContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(banner.textColor, banner.adTextView.getCurrentTextColor());
		controller.get().finish();
	}

	@Test
	public void adClickLaunchesInstalledAppOpensBrowserOrOffersPage() throws Exception {
		addAd("first", "com.example.game", "", "");
		addAd("browser", "", "http://127.0.0.1/offer", "");
		addAd("page", "com.example.other", "", StandInServer.ADDRESS + "ads/page");
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
		MiniAdView.refreshSeconds = 100;
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		MiniAdView banner = showBanner(controller);

		banner.adContainer.performClick();
		assertEquals(main, shadowOf(controller.get()).getNextStartedActivity().getComponent());
		Await.until(() -> server.reports.contains("com.example.game 2"));

		banner.showAd(1);
		shadowOf(Looper.getMainLooper()).idle();
		banner.adContainer.performClick();
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/offer"), browser.getData());

		banner.showAd(2);
		shadowOf(Looper.getMainLooper()).idle();
		banner.adContainer.performClick();
		Intent page = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MyAdView.class.getName(), page.getComponent().getClassName());
		assertEquals(StandInServer.ADDRESS + "ads/page", page.getStringExtra("URL"));
		assertEquals("com.fenvano.fireemblem", page.getStringExtra("CLIENT_PACKAGE"));
		assertEquals("true", page.getStringExtra("isFinshClose"));
		controller.get().finish();
	}

	private static MyAdView openPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAdView.class);
		intent.putExtra("URL", StandInServer.ADDRESS + "ads/page");
		intent.putExtra("isFinshClose", "true");
		return Robolectric.buildActivity(MyAdView.class, intent).setup().get();
	}

	private static WebView startDownload(MyAdView page, String url) {
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
		return webView;
	}

	private static void assertInstallAsked(Activity page, File apk) {
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void offersPageDownloadsThenAsksOnAnExistingFile() throws Exception {
		final MyAdView page = openPage();
		String url = StandInServer.ADDRESS + "files/game.apk";
		final File apk = new File(OffersWebView.getDownloadFolder() + "game.apk");
		apk.delete();
		WebView webView = startDownload(page, url);
		assertEquals(StandInServer.ADDRESS + "ads/page", shadowOf(webView).getLastLoadedUrl());
		Await.until(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertInstallAsked(page, apk);

		MyAdView install = openPage();
		startDownload(install, url);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertInstallAsked(install, apk);
		assertTrue(install.isFinishing());

		final MyAdView again = openPage();
		FileOutputStream stale = new FileOutputStream(apk);
		stale.write(1);
		stale.close();
		startDownload(again, url);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Await.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

		MyAdView cancel = openPage();
		startDownload(cancel, url);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancel.isFinishing());

		MyAdView empty = openPage();
		startDownload(empty, "");
		assertEquals(AdStrings.getEnglishStrings().get("wrong_url"), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh")
	public void textsFollowTheLocale() {
		assertEquals(AdStrings.getChineseStrings().get("exception"),
				AppConnect.getLocalizedStrings(RuntimeEnvironment.getApplication()).get("exception"));
	}

	@Test
	public void sdkThreadExceptionShowsToast() throws Exception {
		assertEquals("Exception", AppConnect.getLocalizedStrings(RuntimeEnvironment.getApplication()).get("exception"));
		AppConnect.getInstance(RuntimeEnvironment.getApplication());
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.setUncaughtExceptionHandler(new ExceptionReporter());
		thread.start();
		Await.until(() -> "Exceptionboom".equals(ShadowToast.getTextOfLatestToast()));
	}
}
