/*
 * Wraps an AlertDialog.Builder: callers set title, message and buttons, and show() builds the
 * dialog on first use and then reuses it. Setters only take effect before the dialog is built.
 */
package com.fenvano.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DonateDialog {

	private AlertDialog.Builder mBuilder;
	private Dialog mDialog;

	public DonateDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	/**
	 * Builds the dialog right away, so buttons set after this call do not appear.
	 */
	public void initDialog(String title, String msg) {
		mBuilder.setTitle(title);
		mBuilder.setMessage(msg);
		mDialog = mBuilder.create();
	}

	/**
	 * Defers creation to show().
	 */
	public void initDialog(String title, int msgId) {
		mBuilder.setTitle(title);
		mBuilder.setMessage(msgId);
	}

	public void setOnPositiveListener(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
	}

	public void setOnNegativeListener(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(text, listener);
	}

	public void show() {
		if (null == mDialog)
			mDialog = mBuilder.create();

		mDialog.show();
	}

	/**
	 * This needs an earlier show() or String-message initDialog, because mDialog is still null
	 * until then.
	 */
	public void dismiss() {
		mDialog.dismiss();
	}
}
