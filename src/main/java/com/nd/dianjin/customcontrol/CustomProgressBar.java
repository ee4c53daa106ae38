/*
 * A horizontal bar out of 100 whose fill colour comes from an offer wall style or a banner
 * background, drawn as a clipped colour over a light grey background.
 */
package com.nd.dianjin.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.OfferBanner;

/** A horizontal bar, out of 100, filled in the style's colour on a light grey track. */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context, DianJinPlatform.OfferWallStyle style) {
		// The colours are picked by ordinal, so they must stay in OfferWallStyle's order: ORANGE,
		// BROWN, PINK, BLUE.
		this(context, new int[] { Color.rgb(255, 140, 0), Color.rgb(134, 72, 40),
				Color.rgb(206, 73, 119), Color.rgb(0, 118, 214) }[style.ordinal()]);
	}

	public CustomProgressBar(Context context, OfferBanner.BackgroundStyle style) {
		// A white fill on a dark banner, a dark grey fill on a light one.
		this(context, style == OfferBanner.BackgroundStyle.DARK ? Color.WHITE : Color.DKGRAY);
	}

	private CustomProgressBar(Context context, int color) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
		setBackgroundColor(Color.LTGRAY);
		setProgressDrawable(new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL));
	}

	public void setProgressNotRefeshFileSize(int progress) {
		setProgress(progress);
	}
}
