package com.nd.dianjin.other;

import android.content.Context;

import org.json.JSONObject;

/**
 * Act 2008: reports an app downloaded from the wall to the server. exists() says whether the app
 * had been downloaded from the wall before this report; ServiceRequestThread then drops the answer.
 */
public class PreviousDownloadChecker extends ServiceRequest {

	private static final String HISTORY = "dianjin_download_history";

	private final boolean downloadedBefore;

	public PreviousDownloadChecker(Context context, AppBean app) {
		// quote escapes the package name, so any quotes in it keep the body valid JSON.
		super(2008, "{\"id\":" + app.getId() + ",\"package\":" + JSONObject.quote(app.getPackageName()) + "}");
		// Read in the constructor, before recordDownload marks this download, so exists() keeps
		// the earlier state.
		downloadedBefore = hasDownloadedBefore(context, app);
	}

	public boolean exists() {
		return downloadedBefore;
	}

	public static boolean hasDownloadedBefore(Context context, AppBean app) {
		// Keyed by package name, not id. Mode 0 is MODE_PRIVATE.
		return context.getSharedPreferences(HISTORY, 0).getBoolean(app.getPackageName(), false);
	}

	/** Adds the app to the history of downloads from the wall. */
	public static void recordDownload(Context context, AppBean app) {
		// commit writes the change before it returns.
		context.getSharedPreferences(HISTORY, 0).edit().putBoolean(app.getPackageName(), true).commit();
	}
}
