package wjs.adfiong.pedfg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/** Waits for a package install after an install request and removes the installed APK file. */
class ApkInstallListener extends BroadcastReceiver {

	private final String fileName;

	ApkInstallListener(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cleared so that a later download can ask for an install again.
		DownloadTask.installRequested = false;
		new File(OffersWebView.getDownloadFolder() + fileName).delete();
		// Unregisters itself, so each listener acts on one package-added event.
		context.unregisterReceiver(this);
	}
}
