/*
 * An activity that loads the URL from its starting intent into a WebView whose downloads go to
 * WebViewDownloadListener. startDownload takes the file name from the last path segment of
 * downloadUrl. If that file is missing from the download folder on external storage, it runs
 * downloadTask at once; otherwise a dialog offers to install, download again or cancel.
 * downloadUrl and downloadTask must be set before startDownload runs.
 */
package wjs.adfiong.pedfg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

/**
 * The in-app offers page: shows the URL that AdClickListener hands it and downloads the APKs
 * that the page offers into the download folder.
 */
public class OffersWebView extends Activity {

	/**
	 * This field is static, so each onCreate replaces the texts for the whole process, and
	 * DownloadTask reads them from here.
	 */
	static Map localizedStrings;

	String finishOnClose;
	String clientPackage;
	String downloadUrl;
	/**
	 * This is set when the activity object is built, before onCreate runs.
	 */
	String downloadDir = getDownloadFolder();
	String fileName;
	File downloadFile;
	String appName;
	DownloadTask downloadTask;
	ApkInstallListener installListener;

	static String getDownloadFolder() {
		return Environment.getExternalStorageDirectory().getPath() + "/download/";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localizedStrings = AppConnect.getLocalizedStrings(this);
		finishOnClose = getIntent().getStringExtra("isFinshClose");
		clientPackage = getIntent().getStringExtra("CLIENT_PACKAGE");
		WebView webView = new WebView(this);
		webView.setDownloadListener(new WebViewDownloadListener(this));
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	/** Downloads downloadUrl, or asks first when its file is already in the download folder. */
	void startDownload() {
		// An address ending in /files/game.apk gives game.apk, and one ending in a slash gives an
		// empty name.
		fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		downloadFile = new File(downloadDir + fileName);
		if (!downloadFile.exists()) {
			Toast.makeText(this, (CharSequence) localizedStrings.get("prepare_to_download"),
					Toast.LENGTH_SHORT).show();
			// Each call needs a fresh DownloadTask, since an AsyncTask can be executed only once.
			downloadTask.execute(downloadUrl);
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle((CharSequence) localizedStrings.get("reminder"))
				.setMessage((CharSequence) localizedStrings.get("app_already_exists"))
				.setPositiveButton((CharSequence) localizedStrings.get("install"),
						new InstallConfirmListener(this))
				.setNeutralButton((CharSequence) localizedStrings.get("download_again"),
						new DownloadConfirmListener(this))
				.setNegativeButton((CharSequence) localizedStrings.get("cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.setOnCancelListener(new DialogCancelListener(this))
				.show();
	}
}
