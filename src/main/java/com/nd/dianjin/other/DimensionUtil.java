/*
 * Converts dip to pixels and formats file sizes.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.text.format.Formatter;

public class DimensionUtil {

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 rounds: 3 dip at density 1.5 is 4.5, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
