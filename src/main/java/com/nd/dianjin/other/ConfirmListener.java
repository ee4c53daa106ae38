/*
 * Dismisses the dialog, then starts the given app's download through ActionBar.startDownload, with
 * the action bar it was made for.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

import com.nd.dianjin.activity.ActionBar;

/** 确定 in the action bar's repeat-download dialog: starts the download. */
public class ConfirmListener implements DialogInterface.OnClickListener {

	private final ActionBar actionBar;

	private final AppBean appBean;

	public ConfirmListener(ActionBar actionBar, AppBean appBean) {
		this.actionBar = actionBar;
		this.appBean = appBean;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActionBar.startDownload(actionBar, appBean);
	}
}
