/*
 * Confirms installing a downloaded package. It sets DownloadTask.installRequested, opens the file
 * at downloadDir plus fileName with the Android package MIME type, and registers an
 * ApkInstallListener for that file on the download task. Finally it finishes the activity when
 * finishOnClose is "true".
 */
package wjs.adfiong.pedfg;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

 class InstallConfirmListener implements android.content.DialogInterface.OnClickListener 
{

    final OffersWebView webView;
	InstallConfirmListener(OffersWebView offerswebview) {
		webView = offerswebview;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		DownloadTask.installRequested = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The path is plain concatenation, so downloadDir must end with a separator. For example,
        // "/sdcard/download/" and "a.apk" give "/sdcard/download/a.apk".
        intent.setDataAndType(Uri.fromFile(new File((new StringBuilder()).append(webView.downloadDir).append(webView.fileName).toString())), "application/vnd.android.package-archive");

        webView.startActivity(intent);
        // The web view stores the same listener object that is handed to the task, so both refer
        // to one instance.
        webView.installListener = new ApkInstallListener(webView.fileName);
        webView.downloadTask.setInstallListener(webView.installListener);
        if(webView.finishOnClose !=null)
	    {
		    if("true".equals(webView.finishOnClose))
		    {
		    	 webView.finish();
		    }
	    }
    }
}
