package wjs.adfiong.pedfg;

import android.content.Context;
import android.content.Intent;

public class AdUtils {

	public AdUtils(Context context) {
	}

	public static boolean isEmpty(String s) {
		// A string of only whitespace counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** Goes through Base64Util.decode, whose decoder is a stand-in that refuses every input. */
	public static String decodeString(String s) {
		return new String(Base64Util.decode(s, Base64Encoder.NO_WRAP));
	}

	public static String encodeString(String s) {
		// getBytes uses the platform's default charset. NO_WRAP keeps line breaks out of the
		// result.
		return Base64Util.encodeToString(s.getBytes(), Base64Encoder.NO_WRAP);
	}

	/** The launch intent of an installed package, or null when it is not installed. */
	public Intent getLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}
}
