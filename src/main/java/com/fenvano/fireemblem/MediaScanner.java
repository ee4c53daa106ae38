/*
 * Sends file paths to the Android media scanner, which connects in the constructor; a request made
 * before the connection is up is held and sent from onMediaScannerConnected. Only one pending
 * request is kept, so a later one replaces it.
 */
package com.fenvano.fireemblem;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	
	private MediaScannerConnection conn;
	private String filePath, mimeType;
	
	public MediaScanner(Context context) {
		conn = new MediaScannerConnection(context, this);
		conn.connect();
	}
	
	public void onMediaScannerConnected() {
		if (filePath != null) {
			conn.scanFile(filePath, mimeType);
		}
		// Clearing the pending request afterwards stops it being sent again.
		filePath = null;
		mimeType = null;
	}
	
	public void onScanCompleted(String path, Uri uri) {
	}
	
	public void scanFile(String path, String mimeType) {
		if (conn.isConnected()) {
			conn.scanFile(path, mimeType);
		} else {
			// remember the request until the connection is up
			filePath = path;
			this.mimeType = mimeType;
		}
	}
}
