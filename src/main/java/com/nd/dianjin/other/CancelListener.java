package com.nd.dianjin.other;

import android.content.DialogInterface;

import com.nd.dianjin.activity.ActionBar;

/** 取消 in the action bar's repeat-download dialog: closes it. */
public class CancelListener implements DialogInterface.OnClickListener {

	public CancelListener(ActionBar actionBar) {
	}

	public void onClick(DialogInterface dialog, int which) {
		// Closing starts nothing, and the app keeps its state.
		dialog.dismiss();
	}
}
