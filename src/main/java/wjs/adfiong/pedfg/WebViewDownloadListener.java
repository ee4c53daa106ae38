/*
 * Receives download requests from the offers web view and records the URL. If the URL is empty, it
 * shows the localized wrong_url toast and finishes the activity. Otherwise it builds a new
 * DownloadTask for the client package and app name and starts the download.
 */
package wjs.adfiong.pedfg;

import android.webkit.DownloadListener;
import android.widget.Toast;

class WebViewDownloadListener implements DownloadListener {

	final OffersWebView webView;
	WebViewDownloadListener(OffersWebView offerswebview) {
		webView = offerswebview;
	}
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        webView.downloadUrl = url;
        if(AdUtils.isEmpty(webView.downloadUrl)){
        	Toast.makeText(webView,(CharSequence)OffersWebView.localizedStrings.get("wrong_url"), Toast.LENGTH_LONG).show();
        	webView.finish();
        }else{
        	
	    	// A new task is built for each request and replaces any task the web view already
	    	// holds. Of the callback's arguments, only the URL is used.
	    	webView.downloadTask = new DownloadTask(webView,webView.clientPackage,webView.downloadUrl,webView.appName);
	        webView.startDownload();
     }
        
    }
}
