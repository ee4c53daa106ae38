package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.nd.dianjin.DianJinPlatform;

import java.io.InputStream;
import java.util.Locale;

/** The offer wall's images, loaded from the app's assets by name, and the buttons' images by style. */
public class StyleHelper {

	/** The asset's image; null when there is none. */
	public static Drawable getDrawable(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			try {
				// The stream is closed even when decoding throws.
				return Drawable.createFromStream(in, assetName);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.warn("StyleHelper", "no image " + assetName);
			// A missing asset or any other exception gives null, and the caller must handle that.
			return null;
		}
	}

	/** Shows the pressed image while the view is pressed, the normal one otherwise. */
	public static void setButtonBackground(Context context, View view, String normal, String pressed) {
		StateListDrawable states = new StateListDrawable();
		// Order matters: the first matching state wins, and the empty state set matches every
		// state, so pressed must come first.
		states.addState(new int[] { android.R.attr.state_pressed }, getDrawable(context, pressed));
		states.addState(new int[0], getDrawable(context, normal));
		view.setBackgroundDrawable(states);
	}

	private static String buttonImage(DianJinPlatform.OfferWallStyle style, String suffix) {
		// Locale.US keeps the lowercasing the same on every device. A constant RED with "_press"
		// would give "dianjin_install_red_press.png".
		return "dianjin_install_" + style.name().toLowerCase(Locale.US) + suffix + ".png";
	}

	public static String getNormalButtonImage(DianJinPlatform.OfferWallStyle style) {
		return buttonImage(style, "");
	}

	public static String getPressedButtonImage(DianJinPlatform.OfferWallStyle style) {
		return buttonImage(style, "_press");
	}

	public static String getDisabledButtonImage(DianJinPlatform.OfferWallStyle style) {
		return buttonImage(style, "_disable");
	}
}
