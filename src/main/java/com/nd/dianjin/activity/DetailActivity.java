/*
 * Builds one offered app's detail screen in code: its name and summary over an ActionBar, on the
 * wall rows' background. The app from the intent is swapped for the bean of a download that
 * DownloadManager tracks for its address, so that the state and progress shown are that
 * download's. The ActionBar's progress bar is bound to DownloadReceiver for that address, and each
 * DOWNLOAD_ACTION broadcast rebinds the bar's state; both bindings are undone in onDestroy.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConstants;
import com.nd.dianjin.other.DownloadBean;
import com.nd.dianjin.other.DownloadController;
import com.nd.dianjin.other.DownloadManager;
import com.nd.dianjin.other.DownloadTextView;
import com.nd.dianjin.other.StyleHelper;

/**
 * An offered app's detail: its name and summary over an ActionBar bound to it. Reads the "style"
 * (ordinal), "detail" (the AppBean) and "oriention" extras that OfferAppAdapter sends.
 */
public class DetailActivity extends Activity {

	private AppBean app;

	private ActionBar actionBar;

	/**
	 * Rebinds on every DOWNLOAD_ACTION broadcast without checking which download it carries.
	 */
	private final BroadcastReceiver redraw = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionBar.bindState(app);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called first so that the tracked downloads are loaded from their file before the lookup
		// by address below.
		DownloadController.getManager(this);
		// The style extra is an ordinal; with no extra, 0 picks ORANGE.
		DianJinPlatform.OfferWallStyle style =
				DianJinPlatform.OfferWallStyle.values()[getIntent().getIntExtra("style", 0)];
		// Only an extra equal to Configuration.ORIENTATION_LANDSCAPE locks landscape; any other
		// value, including a missing extra, locks portrait.
		setRequestedOrientation(getIntent().getIntExtra("oriention", 0) == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = (AppBean) getIntent().getSerializableExtra("detail");
		// A download of the app that the SDK tracks keeps its state.
		DownloadBean tracked = DownloadManager.getInstance().getDownloadBeanByUrl(app.getDownloadUrl());
		if (tracked != null)
			app = tracked.getAppBean();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The wall rows' light background, under the black name.
		root.setBackgroundDrawable(StyleHelper.getDrawable(this, "dianjin_listviewbackground.png"));
		TextView name = new DownloadTextView(this, style).createTextView(DownloadTextView.TextStyle.OFFERWALL_ITEM_APPNAME);
		name.setText(app.getName());
		root.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView summary = new DownloadTextView(this, style).createTextView(DownloadTextView.TextStyle.APPSUMMARY);
		summary.setText(app.getSummary());
		root.addView(summary);
		actionBar = new ActionBar(this, style);
		actionBar.bindState(app);
		// Binding by address lets DownloadReceiver move this bar on progress broadcasts, which
		// never reach the redraw receiver.
		DownloadReceiver.getInstance().bind(actionBar.progressBar, app.getDownloadUrl(), "DetailActivity");
		root.addView(actionBar);
		setContentView(root);
		registerReceiver(redraw, new IntentFilter(AppConstants.DOWNLOAD_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(redraw);
		DownloadReceiver.getInstance().unbind(actionBar.progressBar);
		super.onDestroy();
	}
}
