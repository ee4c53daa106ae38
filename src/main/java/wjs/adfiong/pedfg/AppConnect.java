package wjs.adfiong.pedfg;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * The SDK's door to its ad server. The server's address is the manifest meta-data AD_SERVER_URL;
 * the addresses hidden in AdUrls are not used.
 */
public class AppConnect {

	/**
	 * Holds AdInfo items. The list is replaced whole on each fetch, so readers see either the old
	 * list or the new one.
	 */
	static List adInfoList;

	/**
	 * Cleared only after a full parse, so a failed fetch leaves it true.
	 */
	static boolean needInitAdInfo = true;

	static AppConnect instance;

	private final Context context;

	private AppConnect(Context context) {
		this.context = context.getApplicationContext();
		// Gives ExceptionReporter a context for the toasts it shows from the SDK's threads.
		ExceptionReporter.context = this.context;
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect(context);
		return instance;
	}

	/** Fetches the ad list from the server; runs on the SDK's own thread. */
	void initAdInfo() throws Exception {
		// Paths are appended to the server address, so it must end with "/". The answer must be a
		// JSON array.
		JSONArray ads = new JSONArray(read(getServerUrl() + "ads/list"));
		List<AdInfo> list = new ArrayList<AdInfo>();
		for (int i = 0; i < ads.length(); i++)
			list.add(new AdInfo(ads.getJSONObject(i)));
		adInfoList = list;
		needInitAdInfo = false;
	}

	/** Reports an action on an ad (2: the ad's installed app was launched) to the server. */
	void reportAdAction(final String adPackage, final int action) {
		Thread thread = new Thread() {
			public void run() {
				try {
					// Uri.encode keeps characters in the package name from breaking the query.
					read(getServerUrl() + "ads/report?package=" + Uri.encode(adPackage)
							+ "&action=" + action);
				} catch (Exception e) {
					// Rethrown so that the thread's ExceptionReporter shows the message in a
					// toast.
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		};
		thread.setUncaughtExceptionHandler(new ExceptionReporter());
		thread.start();
	}

	private String getServerUrl() throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("AD_SERVER_URL");
	}

	private static String read(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream and holds the whole answer in memory.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The app's own subclass of OffersWebView that its manifest declares, else OffersWebView. */
	static Class getWebViewActivityClass(Context context) {
		try {
			ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo activity : activities) {
				// The first declared activity that is OffersWebView or a subclass of it is
				// returned, in manifest order.
				Class type = Class.forName(activity.name);
				if (OffersWebView.class.isAssignableFrom(type))
					return type;
			}
		} catch (Exception e) {
			// Any lookup failure falls back to OffersWebView.
			e.printStackTrace();
		}
		return OffersWebView.class;
	}

	/** The SDK's texts: Chinese on a Chinese locale, English otherwise. */
	static Map getLocalizedStrings(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only the language is checked, so every Chinese region gets the Chinese texts.
		if ("zh".equals(locale.getLanguage()))
			return AdStrings.getChineseStrings();
		return AdStrings.getEnglishStrings();
	}
}
