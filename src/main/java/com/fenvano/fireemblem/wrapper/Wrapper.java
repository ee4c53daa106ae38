/*
 * Reports whether the package manager declares a multitouch touchscreen, for code that needs
 * multitouch.
 */
package com.fenvano.fireemblem.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;

public class Wrapper {

	public static boolean supportsMultitouch(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
}
