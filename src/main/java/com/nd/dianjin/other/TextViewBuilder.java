/*
 * Wraps one TextView created in the constructor. Each setter applies its value at once and returns
 * the builder so calls can chain, and build returns that same view.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

/** Builds a TextView step by step. */
public class TextViewBuilder {

	/**
	 * Every call edits this one view directly, so setters called after build change the view
	 * already handed out, and repeated builds return the same object.
	 */
	private final TextView textView;

	public TextViewBuilder(Context context) {
		textView = new TextView(context);
	}

	public TextViewBuilder text(CharSequence text) {
		textView.setText(text);
		return this;
	}

	public TextViewBuilder gravity(int gravity) {
		textView.setGravity(gravity);
		return this;
	}

	public TextViewBuilder textSize(float size) {
		textView.setTextSize(size);
		return this;
	}

	public TextViewBuilder textColor(int color) {
		textView.setTextColor(color);
		return this;
	}

	public TextViewBuilder background(Drawable background) {
		textView.setBackgroundDrawable(background);
		return this;
	}

	public TextViewBuilder layoutParams(ViewGroup.LayoutParams params) {
		textView.setLayoutParams(params);
		return this;
	}

	public TextViewBuilder singleLine() {
		textView.setSingleLine(true);
		return this;
	}

	public TextViewBuilder ellipsize(TextUtils.TruncateAt where) {
		textView.setEllipsize(where);
		return this;
	}

	public TextView build() {
		return textView;
	}
}
