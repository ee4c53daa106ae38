/*
 * Opens an address with the platform's viewer for it, starting from any context.
 */
package wjs.adfiong.pedfg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SDKUtils {

	private final Context context;

	public SDKUtils(Context context) {
		this.context = context;
	}

	/** Opens the ad's external address in the browser. */
	public void openUrlByBrowser(String external, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(external));
		// A context that is not an Activity can start an activity only as a new task, so the flag
		// is set here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
