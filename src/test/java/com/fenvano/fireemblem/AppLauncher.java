package com.fenvano.fireemblem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;
import wjs.adfiong.pedfg.MiniAdView;

/**
 * Starts the activity named by -Dactivity (default: the input settings screen) in Robolectric,
 * with the stand-in server running (holding two ads and two offers), and prints what its screen
 * shows. "MiniAdView" plays the host app's screen that holds the ad banner. Not part of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		server.files.put("game.apk", new byte[] {'P', 'K', 3, 4});
		// Both ads point at the same server page, so any click leads to one address.
		for (String text : new String[] {"Try a new game", "Another offer"}) {
			Map<String, String> ad = new HashMap<String, String>();
			ad.put("text", text);
			ad.put("url", StandInServer.ADDRESS + "ads/page");
			server.ads.add(ad);
		}

		for (String offer : new String[] {"1 Puzzle app", "2 Racing game"}) {
			// Each entry reads id, name and type: "1 Puzzle app" gives id 1, name Puzzle and type
			// app. It also gets package com.example.puzzle and download address files/Puzzle.apk.
			String[] fields = offer.split(" ");
			Map<String, String> app = new HashMap<String, String>();
			app.put("id", fields[0]);
			app.put("name", fields[1]);
			app.put("type", fields[2]);
			app.put("package", "com.example." + fields[1].toLowerCase());
			app.put("version", "1.0");
			app.put("size", "4096");
			app.put("money", "10");
			app.put("moneyUnit", "个");
			app.put("moneyName", "金币");
			app.put("summary", "A " + fields[2] + " on the offer wall");
			app.put("download", StandInServer.ADDRESS + "files/" + fields[1] + ".apk");
			server.offers.add(app);
			// The APK served for each offer is 4096 zero bytes, matching the size field set above.
			server.files.put(fields[1] + ".apk", new byte[4096]);
		}

		String name = System.getProperty("activity", "com.fenvano.preference.Input_Preference");
		Activity activity;
		// MiniAdView is a view, not an activity, so it is placed as the content of a plain
		// Activity.
		if (name.endsWith("MiniAdView")) {
			ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
			activity = host.get();
			activity.setContentView(new MiniAdView(activity));
			// Reports window focus to the host activity, as a window on screen would receive it.
			host.windowFocusChanged(true);
		} else {
			// Class.forName throws for a name not on the classpath, and asSubclass below throws if
			// the class is not an Activity.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
			intent.putExtra("URL", StandInServer.ADDRESS + "ads/page");
			activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
					.setup().get();
		}
		// Twenty rounds of idling with 50 ms sleeps give other threads about one second to post
		// their results to the main looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Started " + name + ", screen:");
		print(activity.getWindow().getDecorView(), "  ");
		activity.finish();
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (!view.isShown())
			return;
		// Each printed line holds the indent (two spaces more per level), the class name, then
		// #id, then quoted text or a WebView's address.
		String id = "";
		if (view.getId() != View.NO_ID) // ids set in code have no package byte and no name
			id = " #" + ((view.getId() >>> 24) == 0 ? String.valueOf(view.getId())
					: view.getResources().getResourceEntryName(view.getId()));
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A WebView prints the address it has loaded in place of text.
		if (view instanceof WebView)
			text = " " + ((WebView) view).getUrl();
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
