/*
 * Wraps one Button made up front; each setter changes it at once and returns the builder for
 * chaining, and build hands back that button.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;

/** Builds a Button step by step. */
public class ButtonBuilder {

	private final Context context;

	/**
	 * Made in the constructor, so every call to build returns the same instance.
	 */
	private final Button button;

	public ButtonBuilder(Context context) {
		this.context = context;
		button = new Button(context);
	}

	public ButtonBuilder setText(CharSequence text) {
		button.setText(text);
		return this;
	}

	public ButtonBuilder setTextColor(int color) {
		button.setTextColor(color);
		return this;
	}

	public ButtonBuilder setTextSize(float size) {
		button.setTextSize(size);
		return this;
	}

	public ButtonBuilder setBold(boolean bold) {
		button.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return this;
	}

	public ButtonBuilder setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		button.setLayoutParams(params);
		return this;
	}

	/** Asset images for the normal and the pressed button. */
	public ButtonBuilder setBackgroundImages(String normal, String pressed) {
		// The kept context is needed here, since StyleHelper loads the asset images through it.
		StyleHelper.setButtonBackground(context, button, normal, pressed);
		return this;
	}

	public Button build() {
		return button;
	}
}
