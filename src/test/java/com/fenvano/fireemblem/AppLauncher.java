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
 * with the stand-in server running, and prints what its screen shows. "MiniAdView" plays the host
 * app's screen that holds the ad banner. Not part of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		server.files.put("game.apk", new byte[] {'P', 'K', 3, 4});
		for (String text : new String[] {"Try a new game", "Another offer"}) {
			Map<String, String> ad = new HashMap<String, String>();
			ad.put("text", text);
			ad.put("url", StandInServer.ADDRESS + "ads/page");
			server.ads.add(ad);
		}

		String name = System.getProperty("activity", "com.fenvano.preference.Input_Preference");
		Activity activity;
		if (name.endsWith("MiniAdView")) {
			ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
			activity = host.get();
			activity.setContentView(new MiniAdView(activity));
			host.windowFocusChanged(true);
		} else {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
			intent.putExtra("URL", StandInServer.ADDRESS + "ads/page");
			activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
					.setup().get();
		}
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Started " + name + ", screen:");
		print(activity.getWindow().getDecorView(), "  ");
		activity.finish();
	}

	private static void print(View view, String indent) {
		if (!view.isShown())
			return;
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof WebView)
			text = " " + ((WebView) view).getUrl();
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
