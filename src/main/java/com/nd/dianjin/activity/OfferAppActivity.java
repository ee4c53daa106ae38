package com.nd.dianjin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConstants;
import com.nd.dianjin.other.ButtonFactory;
import com.nd.dianjin.other.DownloadBean;
import com.nd.dianjin.other.DownloadController;
import com.nd.dianjin.other.DownloadManager;
import com.nd.dianjin.other.DownloadTextView;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.other.RequestHelper;
import com.nd.dianjin.other.ServiceRequest;
import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall: a title bar (back, title, download manager) over the apps that the server
 * offers (act 2002). On the SDK's download broadcasts each row takes the state of the download
 * tracked for its address and the list is redrawn.
 */
public class OfferAppActivity extends Activity {

	/**
	 * The title bars and the download manager read this too. Its value when a screen is built
	 * decides that screen's colours.
	 */
	public static DianJinPlatform.OfferWallStyle style = DianJinPlatform.OfferWallStyle.BLUE;

	private final List<AppBean> apps = new ArrayList<AppBean>();

	private OfferAppAdapter adapter;

	private final BroadcastReceiver redraw = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each row becomes the tracked download's AppBean, or keeps its own AppBean with the
			// state refreshed.
			for (int i = 0; i < apps.size(); i++)
				apps.set(i, current(apps.get(i)));
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadController.getManager(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button manager = new ButtonFactory(this, style).createButton(ButtonFactory.ButtonType.ENTER_DOWNLOAD_MANAGER);
		manager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(OfferAppActivity.this, DownloadManagerActivity.class));
			}
		});
		root.addView(createTitleBar(this, "推荐应用", manager));

		// The adapter shares apps; rows are only added in show(), and the count is set there.
		adapter = new OfferAppAdapter(this, apps, getResources().getConfiguration().orientation);
		adapter.setExpandListener(new OfferAppAdapter.OnExpandListener() {
			public void onExpand(int position) {
				// Each tap toggles the row, then the list redraws.
				adapter.toggleExpand(position);
				adapter.notifyDataSetChanged();
			}
		});
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		root.addView(list);
		setContentView(root);
		// Registered after the adapter exists, because onReceive needs it.
		registerReceiver(redraw, new IntentFilter(AppConstants.DOWNLOAD_ACTION));

		// Act 2002 with an empty JSON body. Only a zero code with text fills the wall; any other
		// answer leaves it empty.
		new RequestHelper().request(this, new ServiceRequest(2002, "{}"), new WebServiceListener<String>() {
			public void onResponse(int code, String offers) {
				if (code == 0 && offers != null)
					show(offers);
			}
		});
	}

	/** A title bar: back (closes the screen), the title, and the given button on the right. */
	static RelativeLayout createTitleBar(final Activity activity, String title, Button right) {
		RelativeLayout bar = new RelativeLayout(activity);
		Button back = new ButtonFactory(activity, style).createButton(ButtonFactory.ButtonType.BACK);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		TextView titleView = new DownloadTextView(activity, style).createTextView(DownloadTextView.TextStyle.TITLE);
		titleView.setText(title);
		// The full-width title goes first, so that the buttons are drawn over it.
		bar.addView(titleView);
		bar.addView(back);
		bar.addView(right);
		return bar;
	}

	/**
	 * A malformed item stops the parse. Rows parsed before it are kept, and the count is still
	 * updated.
	 */
	private void show(String offers) {
		try {
			JSONArray list = new JSONArray(offers);
			for (int i = 0; i < list.length(); i++) {
				// A row whose address is being downloaded starts in the tracked state.
				apps.add(current(new AppBean(list.getJSONObject(i))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.setCount(apps.size());
		adapter.notifyDataSetChanged();
	}

	/** The app of the download that the SDK tracks for its address; untracked, the app in its file's state. */
	private AppBean current(AppBean app) {
		// Returning the tracked bean's app means later changes by DownloadReceiver show on the
		// same object.
		DownloadBean tracked = DownloadManager.getInstance().getDownloadBeanByUrl(app.getDownloadUrl());
		if (tracked != null)
			return tracked.getAppBean();
		InstallHelper.updateState(this, app);
		return app;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(redraw);
		super.onDestroy();
	}
}
