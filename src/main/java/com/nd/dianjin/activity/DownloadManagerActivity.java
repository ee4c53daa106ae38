/*
 * Shows DownloadManager's tracked downloads in an expandable list, split into an apps group and a
 * games group by each app's game flag, under a title bar whose right button toggles the adapter's
 * edit mode. The two lists are filled once in onCreate. After that, each DOWNLOAD_ACTION broadcast
 * only asks the adapter to redraw.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.nd.dianjin.other.AppConstants;
import com.nd.dianjin.other.ButtonFactory;
import com.nd.dianjin.other.DownloadBean;
import com.nd.dianjin.other.DownloadController;
import com.nd.dianjin.other.DownloadExpandAdapter;
import com.nd.dianjin.other.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/** The download manager: the tracked downloads, apps and games in two groups, and an edit mode. */
public class DownloadManagerActivity extends Activity {

	private DownloadExpandAdapter adapter;

	private final BroadcastReceiver redraw = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes sure the tracked downloads are loaded from their file before they are read below.
		DownloadController.getManager(this);
		List<DownloadBean> appList = new ArrayList<DownloadBean>();
		List<DownloadBean> gameList = new ArrayList<DownloadBean>();
		for (DownloadBean download : DownloadManager.getInstance().getDownloadBeans())
			(download.getAppBean().isGame() ? gameList : appList).add(download);
		adapter = new DownloadExpandAdapter(this, appList, gameList, OfferAppActivity.style);

		final Button edit = new ButtonFactory(this, OfferAppActivity.style).createButton(ButtonFactory.ButtonType.INSTALL);
		edit.setText("编辑");
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the mode, then labels the button from the new mode: 完成 while editing, 编辑
				// otherwise.
				adapter.setEditMode(!adapter.getEditMode());
				edit.setText(adapter.getEditMode() ? "完成" : "编辑");
				adapter.notifyDataSetChanged();
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(OfferAppActivity.createTitleBar(this, "下载管理", edit));
		ExpandableListView list = new ExpandableListView(this);
		list.setAdapter(adapter);
		// Both groups start expanded.
		list.expandGroup(0);
		list.expandGroup(1);
		root.addView(list);
		setContentView(root);
		registerReceiver(redraw, new IntentFilter(AppConstants.DOWNLOAD_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(redraw);
		super.onDestroy();
	}
}
