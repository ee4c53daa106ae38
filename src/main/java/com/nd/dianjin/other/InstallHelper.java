package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class InstallHelper {

	/** Starts the package installer for the app's downloaded file. */
	public static void install(Context context, AppBean app) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(UrlOpener.getFile(context, app.getDownloadUrl())),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Installs the tracked download of that address when its file is downloaded. */
	public static boolean tryInstall(Context context, String url) {
		DownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		// Returns false and starts nothing when the address is not tracked or its file is not
		// whole.
		if (bean == null || !isWhole(context, url))
			return false;
		install(context, bean.getAppBean());
		return true;
	}

	/** Whether the app of the tracked download of that address is installed. */
	public static boolean isInstalled(Context context, String url) {
		DownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		return bean != null && isPackageInstalled(context, bean.getAppBean().getPackageName());
	}

	/** Sets the app's state to installed, downloaded or not installed. */
	public static void updateState(Context context, AppBean app) {
		// Installed takes precedence, so a package already installed reports installed even while
		// its file remains.
		if (isPackageInstalled(context, app.getPackageName()))
			app.setAppInstallState(AppConstants.AppInstallState.APP_INSTALLED);
		else if (isWhole(context, app.getDownloadUrl()))
			app.setAppInstallState(AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		else
			app.setAppInstallState(AppConstants.AppInstallState.APP_NOT_INSTALLED);
	}

	/** The file is there and no download of it is going on or paused. */
	private static boolean isWhole(Context context, String url) {
		// An empty status means no task exists for the address. A partial file that still has a
		// task does not count.
		return UrlOpener.isFileDownloaded(context, url) && TextUtils.isEmpty(DownloadController.getTaskStatus(context, url));
	}

	private static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags 0: only whether the package exists matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
