/*
 * Confirms a download. It shows the localized prepare notice, deletes any existing downloadFile,
 * starts downloadTask on downloadUrl, and then finishes the activity when finishOnClose is "true".
 */
package wjs.adfiong.pedfg;

import android.content.DialogInterface;
import android.widget.Toast;

class DownloadConfirmListener implements android.content.DialogInterface.OnClickListener {

	final OffersWebView webView;
	DownloadConfirmListener(OffersWebView offerswebview) {
		webView = offerswebview;
	}
	public void onClick(DialogInterface dialoginterface, int i) {
        Toast.makeText(webView, (CharSequence)OffersWebView.localizedStrings.get("prepare_to_download"), Toast.LENGTH_SHORT).show();
        // downloadFile and downloadTask must already be set on the web view, or this click throws.
        webView.downloadFile.delete();
        webView.downloadTask.execute(new String[] {
             webView.downloadUrl
        }); 
        if(webView.finishOnClose !=null)
	    {
		    if("true".equals(webView.finishOnClose))
		    {
			   webView.finish();
		    }
	    }
        
    }
}
