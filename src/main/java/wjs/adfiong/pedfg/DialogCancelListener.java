/*
 * When the web view's dialog is cancelled, finishes the OffersWebView only if its finishOnClose is
 * exactly "true". Any other value, including empty, leaves the activity open.
 */
package wjs.adfiong.pedfg;

import android.content.DialogInterface;

 class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {

	final OffersWebView webView;
	DialogCancelListener(OffersWebView offerswebview) {
		 webView = offerswebview;
	}

	public void onCancel(DialogInterface dialoginterface) {
	    try {
	    	if(!AdUtils.isEmpty(webView.finishOnClose)){
			   if(webView.finishOnClose.equals("true"))
				   webView.finish();
		    }
		} catch (Exception exception) {
			exception.printStackTrace();
		}
    }
}
