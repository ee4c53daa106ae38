package wjs.adfiong.pedfg;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Fetches an offered APK into the offers page's download folder, then asks to install it. */
class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	static boolean installRequested = false;

	private final OffersWebView webView;

	/** The address comes with execute(); the page's client package and app name are not needed. */
	DownloadTask(OffersWebView webView, String clientPackage, String url, String appName) {
		this.webView = webView;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// startDownload sets fileName before it calls execute.
		File file = new File(webView.downloadDir + webView.fileName);
		// Creates the download folder on first use.
		file.getParentFile().mkdirs();
		try {
			InputStream in = new URL(urls[0]).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is deleted so that startDownload does not later treat it as an
			// existing app.
			file.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (!done) {
			// Shown here because onPostExecute runs on the UI thread.
			Toast.makeText(webView, (CharSequence) OffersWebView.localizedStrings.get("failed_to_download"),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Runs the install confirmation directly, as if its button had been pressed. No dialog
		// exists, so it receives null.
		new InstallConfirmListener(webView).onClick(null, DialogInterface.BUTTON_POSITIVE);
	}

	/** Listens for the installed package, so that its APK is removed from the download folder. */
	void setInstallListener(ApkInstallListener listener) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// Registered on the application context so that it outlives the activity; the listener
		// unregisters itself.
		webView.getApplicationContext().registerReceiver(listener, filter);
	}
}
