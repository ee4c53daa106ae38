package com.nd.dianjin.other;

import android.content.Context;

import java.io.File;

/** Where the file for a download address lies: the download folder and the address's last part. */
public class UrlOpener {

	static String getFileName(String url) {
		// An address with no slash is used whole. A query stays in the name: "a/b.apk?x=1" gives
		// "b.apk?x=1".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static File getFile(Context context, String url) {
		// The name is appended directly, so the download path must end with a separator.
		return new File(DownloadController.getDownloadPath(context) + getFileName(url));
	}

	/** The file is there, whole or in part. */
	public static boolean isFileDownloaded(Context context, String url) {
		return getFile(context, url).exists();
	}

	public static void deleteDownloadedFile(Context context, String url) {
		getFile(context, url).delete();
	}
}
