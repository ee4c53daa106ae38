package com.nd.dianjin.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvano.fireemblem.Await;
import com.nd.dianjin.activity.ActionBar;
import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.activity.DownloadManagerActivity;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.other.AppConstants.AppInstallState;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application context = RuntimeEnvironment.getApplication();

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Shares DownloadTest's reset of static SDK state, so each test starts with no downloads.
		server = DownloadTest.freshStart();
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		// The icon is encoded as a PNG so the screens can decode what the server sends.
		Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		server.files.put("icon.png", icon.toByteArray());
		// Each chunk is delayed 150 ms, so a 20480-byte download stays in its running state long
		// enough to click.
		server.chunkDelayMillis = 150;
		addOffer("1", "Puzzle", "app");
		addOffer("2", "Racing", "game");
	}

	private void addOffer(String id, String name, String type) {
		Map<String, String> offer = new HashMap<String, String>();
		offer.put("id", id);
		offer.put("name", name);
		offer.put("type", type);
		offer.put("package", "com.example." + name);
		offer.put("version", "1.0");
		offer.put("size", "20480");
		offer.put("money", "10");
		offer.put("moneyUnit", "个");
		offer.put("moneyName", "金币");
		offer.put("summary", name + " summary");
		offer.put("icon", StandInServer.ADDRESS + "files/icon.png");
		offer.put("download", StandInServer.ADDRESS + "files/" + name + ".apk");
		server.offers.add(offer);
		// The APK bytes match the offer's size of 20480.
		server.files.put(name + ".apk", new byte[20480]);
	}

	private AppBean app(int index) {
		// Each call builds a new AppBean from the offer map: two calls give separate objects with
		// equal data.
		return new AppBean(new JSONObject(server.offers.get(index)));
	}

	/** The shown TextView (or Button) with that text, or null. */
	private static TextView find(View view, String text) {
		// A hidden view and its subtree are never matched.
		if (!view.isShown())
			return null;
		// contentEquals compares the CharSequence text itself, whatever type the view holds.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return (TextView) view;
		// Children are searched in order, and the first match found depth first wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The install button of the app's row. */
	private static Button button(Activity activity, String name) {
		TextView nameView = find(root(activity), name);
		// The name and its button share a parent row; null when the name is not shown.
		return nameView == null ? null : (Button) ((View) nameView.getParent()).findViewById(10009);
	}

	private static String label(Activity activity, String name) {
		Button button = button(activity, name);
		// A missing row reads as "", so awaitLabel simply keeps polling.
		return button == null ? "" : button.getText().toString();
	}

	private static void awaitLabel(Activity activity, String name, String label) throws InterruptedException {
		Await.until(() -> label.equals(label(activity, name)));
	}

	private static void click(View view) {
		// Idling after the click runs the work it posted before the caller checks the screen.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertInstallerStarted(Activity activity, String name) {
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Only the file name at the end of the path is checked, not the full directory.
		assertTrue(installer.getData().getPath().endsWith(name + ".apk"));
	}

	private OfferAppActivity openWall() throws InterruptedException {
		OfferAppActivity wall = Robolectric.buildActivity(OfferAppActivity.class).setup().get();
		// Waiting for Racing's 下载 label makes sure the list has loaded before a test starts.
		awaitLabel(wall, "Racing", "下载");
		return wall;
	}

	@Test
	public void offerWallListsAppsAndItsButtonFollowsTheDownload() throws Exception {
		OfferAppActivity wall = openWall();
		View row = (View) find(root(wall), "Puzzle").getParent();
		// The line joins version, formatted size, money, unit and money name, for example
		// 版本1.0|size then a newline and 安装激活赚取10个金币.
		assertEquals("版本1.0|" + DimensionUtil.formatFileSize(wall, 20480) + "\n安装激活赚取10个金币",
				((TextView) row.findViewById(10010)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(10000);
		// The served icon is 3 by 3 pixels; the default image is larger.
		Await.until(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 3);

		ConnectivityManager network = (ConnectivityManager) wall.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, a click must only show a toast, and no file is requested.
		shadowOf(network).setActiveNetworkInfo(null);
		click(button(wall, "Puzzle"));
		assertEquals("网络可能有问题,请检查网络", ShadowToast.getTextOfLatestToast());
		// The saved network is put back so the downloads below can run.
		shadowOf(network).setActiveNetworkInfo(connected);
		assertTrue(server.fileRequests.isEmpty());

		// Each click moves the row on: 下载 to 暂停 while running, 继续 after pausing, 安装 when finished.
		click(button(wall, "Puzzle"));
		awaitLabel(wall, "Puzzle", "暂停");
		Await.until(() -> find(root(wall), "下载中") != null);
		click(button(wall, "Puzzle"));
		awaitLabel(wall, "Puzzle", "继续");
		click(button(wall, "Puzzle"));
		awaitLabel(wall, "Puzzle", "安装");
		click(button(wall, "Puzzle"));
		assertInstallerStarted(wall, "Puzzle");

		// Racing is recorded as downloaded before, so its click must ask first and request
		// nothing.
		PreviousDownloadChecker.recordDownload(wall, app(1));
		click(button(wall, "Racing"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", shadowOf(ask).getMessage().toString());
		assertFalse(server.fileRequests.contains("Racing.apk null"));
		// Confirming starts the download, which runs through to 安装.
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		awaitLabel(wall, "Racing", "安装");
	}

	@Test
	public void rowOpensDetailAndDeletesDownloads() throws Exception {
		OfferAppActivity wall = openWall();
		assertNull(find(root(wall), "应用详情"));
		// Clicking a row opens its panel with 应用详情 and 删除.
		click((View) find(root(wall), "Puzzle").getParent());
		Await.until(() -> find(root(wall), "应用详情") != null);
		// With nothing downloaded, 删除 is disabled.
		assertFalse(find(root(wall), "删除").isEnabled());
		click(find(root(wall), "应用详情"));
		Intent detail = shadowOf(wall).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Puzzle", ((AppBean) detail.getSerializableExtra("detail")).getName());
		// The detail screen gets the offer as a serializable extra, along with the wall's style
		// ordinal.
		assertEquals(OfferAppActivity.style.ordinal(), detail.getIntExtra("style", -1));
		// A second click on the same row closes the panel.
		click((View) find(root(wall), "Puzzle").getParent());
		Await.until(() -> find(root(wall), "应用详情") == null);

		click(button(wall, "Puzzle"));
		awaitLabel(wall, "Puzzle", "暂停");
		// The partial file must exist before deleting, so the check below proves it was removed.
		Await.until(() -> UrlOpener.getFile(wall, app(0).getDownloadUrl()).exists());
		click((View) find(root(wall), "Puzzle").getParent());
		assertTrue(find(root(wall), "删除").isEnabled());
		// Deleting mid-download resets the button to 下载 and removes both the file and the bean.
		click(find(root(wall), "删除"));
		awaitLabel(wall, "Puzzle", "下载");
		assertFalse(UrlOpener.getFile(wall, app(0).getDownloadUrl()).exists());
		assertNull(DownloadManager.getInstance().getDownloadBeanByUrl(app(0).getDownloadUrl()));

		// With no chunk delay, the second download finishes quickly.
		server.chunkDelayMillis = 0;
		click(button(wall, "Puzzle"));
		awaitLabel(wall, "Puzzle", "安装");
		Await.until(() -> find(root(wall), "删除") != null && find(root(wall), "删除").isEnabled());
		click(find(root(wall), "删除"));
		awaitLabel(wall, "Puzzle", "下载");
		// Deleting a finished download also shows 删除成功.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(UrlOpener.getFile(wall, app(0).getDownloadUrl()).exists());
	}

	@Test
	public void wallFollowsADownloadStartedOnTheDetailScreen() throws Exception {
		OfferAppActivity wall = openWall();
		// Android hands the detail screen a copy of the wall's AppBean.
		Intent intent = new Intent(context, DetailActivity.class).putExtra("detail", app(0));
		// The wall still follows the download, though the detail screen holds its own AppBean
		// object.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		click((View) find(root(detail), "立即下载,获取M币").getParent());
		awaitLabel(wall, "Puzzle", "暂停");
		awaitLabel(wall, "Puzzle", "安装");
	}

	@Test
	public void detailActionBarFollowsTheDownload() throws Exception {
		// The extras are keyed style, detail and oriention, spelled as the screen reads them.
		Intent intent = new Intent(context, DetailActivity.class).putExtra("style", 0)
				.putExtra("detail", app(0)).putExtra("oriention", 1);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertTrue(find(root(detail), "Puzzle summary") != null);
		click((View) find(root(detail), "立即下载,获取M币").getParent());
		Await.until(() -> find(root(detail), "暂停") != null);
		// The ActionBar is four parents up from the 取消 text.
		ActionBar bar = (ActionBar) find(root(detail), "取消").getParent().getParent().getParent().getParent();
		assertTrue(bar.progressBar.isShown());
		click(find(root(detail), "暂停"));
		Await.until(() -> find(root(detail), "继续") != null);
		click(find(root(detail), "继续"));
		Await.until(() -> find(root(detail), "安装") != null);
		click(find(root(detail), "安装"));
		assertInstallerStarted(detail, "Puzzle");
		// 取消 stops the download, deletes the file and shows the download entry again.
		click(find(root(detail), "取消"));
		assertTrue(find(root(detail), "立即下载,获取M币") != null);
		assertFalse(UrlOpener.getFile(detail, app(0).getDownloadUrl()).exists());

		// A download started elsewhere keeps isDownloading set, so a second start from this screen
		// is refused with a toast.
		DownloadController.startDownload(detail, app(1).getDownloadUrl(), "Racing");
		Await.until(() -> DownloadController.isDownloading);
		click((View) find(root(detail), "立即下载,获取M币").getParent());
		assertEquals("已有应用下载中，请稍后", ShadowToast.getTextOfLatestToast());

		// A bar bound to an installed app and then to another one shows again.
		AppBean installed = app(0);
		// Binding an installed app hides the download entry; binding a fresh copy of the same
		// offer shows it again.
		installed.setAppInstallState(AppInstallState.APP_INSTALLED);
		bar.bindState(installed);
		assertNull(find(root(detail), "立即下载,获取M币"));
		bar.bindState(app(0));
		assertTrue(find(root(detail), "立即下载,获取M币") != null);
	}

	@Test
	public void downloadManagerListsGroupsActsByStateAndDeletesInEditMode() throws Exception {
		AppBean puzzle = app(0);
		// Puzzle is fully downloaded before the screen opens, while Racing is only registered.
		DownloadManager.getInstance().addDownloadBean(new DownloadBean(puzzle));
		DownloadController.startDownload(context, puzzle.getDownloadUrl(), "Puzzle");
		Await.until(() -> puzzle.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		DownloadManager.getInstance().addDownloadBean(new DownloadBean(app(1)));

		Activity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		awaitLabel(manager, "Racing", "下载");
		// Rows are grouped under 应用 and 游戏 headings, following the offers' types app and game.
		assertTrue(find(root(manager), "应用") != null && find(root(manager), "游戏") != null);
		assertEquals("安装", label(manager, "Puzzle"));
		click(button(manager, "Racing"));
		awaitLabel(manager, "Racing", "暂停");
		// Cancelled elsewhere, as the detail screen's 取消 does: the row no longer reads 下载中.
		TextView summary = (TextView) ((View) find(root(manager), "Racing").getParent()).findViewById(10017);
		// While Racing runs, its summary id 10017 reads 下载中.
		assertEquals("下载中", summary.getText().toString());
		DownloadController.cancelDownload(context, app(1).getDownloadUrl());
		awaitLabel(manager, "Racing", "下载");
		// After the cancel, the summary is cleared and the button returns to 下载.
		assertEquals("", summary.getText().toString());
		click(button(manager, "Racing"));
		awaitLabel(manager, "Racing", "暂停");
		click(button(manager, "Racing"));
		awaitLabel(manager, "Racing", "继续");
		click(button(manager, "Racing"));
		awaitLabel(manager, "Racing", "安装");
		click(button(manager, "Puzzle"));
		assertInstallerStarted(manager, "Puzzle");

		// Edit mode turns every row's button into 删除.
		click(find(root(manager), "编辑"));
		assertEquals("删除", label(manager, "Puzzle"));
		assertEquals("删除", label(manager, "Racing"));
		click(button(manager, "Puzzle"));
		// Deleting in edit mode removes the row, the file and the bean.
		Await.until(() -> find(root(manager), "Puzzle") == null);
		assertFalse(UrlOpener.getFile(manager, puzzle.getDownloadUrl()).exists());
		assertNull(DownloadManager.getInstance().getDownloadBeanByUrl(puzzle.getDownloadUrl()));
	}

	@Test
	public void editModeCancelsARunningDownloadAndTheListGoesOn() throws Exception {
		AppBean puzzle = app(0);
		AppBean racing = app(1);
		DownloadManager.getInstance().addDownloadBean(new DownloadBean(puzzle));
		DownloadManager.getInstance().addDownloadBean(new DownloadBean(racing));
		DownloadController.startDownload(context, puzzle.getDownloadUrl(), "Puzzle");
		Await.until(() -> puzzle.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);

		Activity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		awaitLabel(manager, "Racing", "下载");
		click(button(manager, "Racing"));
		awaitLabel(manager, "Racing", "暂停");
		click(find(root(manager), "编辑"));
		// Deleting a running download in edit mode cancels it before removing its row.
		click(button(manager, "Racing"));
		Await.until(() -> find(root(manager), "Racing") == null);
		assertFalse(UrlOpener.getFile(manager, racing.getDownloadUrl()).exists());
		assertNull(DownloadManager.getInstance().getDownloadBeanByUrl(racing.getDownloadUrl()));
		// The list keeps working after that: Puzzle's row can be deleted too.
		click(button(manager, "Puzzle"));
		Await.until(() -> find(root(manager), "Puzzle") == null);
		// 完成 leaves edit mode and brings back 编辑.
		click(find(root(manager), "完成"));
		assertTrue(find(root(manager), "编辑") != null);
	}

	@Test
	public void titleBarClosesWallAndOpensDownloadManager() throws Exception {
		OfferAppActivity wall = openWall();
		ViewGroup titleBar = (ViewGroup) find(root(wall), "推荐应用").getParent();
		// Child 2 of the title bar opens the download manager.
		click(titleBar.getChildAt(2));
		assertEquals(DownloadManagerActivity.class.getName(),
				shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		// Child 1 of the title bar closes the wall.
		click(titleBar.getChildAt(1));
		assertTrue(wall.isFinishing());
	}
}
