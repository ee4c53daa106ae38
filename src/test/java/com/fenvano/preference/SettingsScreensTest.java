/*
 * Opens each preference screen and checks its titles in order. Every keyed item is then changed by
 * clicking its row in the screen's list, and the stored value is read back from the default shared
 * preferences. Checkboxes must end checked, and list items must store their second entry value
 * after the second choice is picked in the dialog. A second test switches the multitouch feature
 * and checks the virtual keypad item's summary.
 */
package com.fenvano.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.fenvano.fireemblem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private static PreferenceActivity open(Class<? extends PreferenceActivity> screen) {
		// Setup carries the activity through create and resume; idling then runs the work posted
		// meanwhile so the screen is filled.
		PreferenceActivity activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Shows the screen, checks its titles, then changes each keyed item through the list on screen. */
	private static void check(Class<? extends PreferenceActivity> screen, int... titles) {
		PreferenceActivity activity = open(screen);
		PreferenceScreen items = activity.getPreferenceScreen();
		// The screen must hold exactly as many items as titles given.
		assertEquals(titles.length, items.getPreferenceCount());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		for (int i = 0; i < titles.length; i++) {
			Preference item = items.getPreference(i);
			assertEquals(activity.getString(titles[i]), item.getTitle().toString());
			// An item without a key stores nothing, so only its title is checked.
			if (item.getKey() == null)
				continue;
			// Clicks list row i, which relies on each item sitting at the same index in the list
			// view as in the screen.
			shadowOf(activity.getListView()).performItemClick(i);
			shadowOf(Looper.getMainLooper()).idle();
			if (item instanceof CheckBoxPreference) {
				// Starting from false, one click must store true; a box already stored as true
				// would be turned off and fail here.
				assertTrue(prefs.getBoolean(item.getKey(), false));
			} else {
				// Picks index 1 in the list dialog, so the stored string must equal entry value 1
				// of the item's array.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
				shadowOf(Looper.getMainLooper()).idle();
				String[] values = activity.getResources().getStringArray(getEntryValues(item));
				assertEquals(values[1], prefs.getString(item.getKey(), null));
			}
		}
	}

	/**
	 * Any key not listed here maps to the keypad size array.
	 */
	private static int getEntryValues(Preference item) {
		switch (item.getKey()) {
		case "useSensor": return R.array.use_sensor_entryvalues;
		case "autoSyncClient": return R.array.auto_sync_client_entryvalues;
		case "orientation": return R.array.orientation_entryvalues;
		case "vkeypadLayout": return R.array.vkeypad_layout_entryvalues;
		default: return R.array.vkeypad_size_entryvalues;
		}
	}

	@Test
	public void eachScreenShowsItsItemsAndStoresChanges() {
		check(About_Preference.class, R.string.app_about, R.string.legal);
		check(Hide_Preference.class, R.string.hide_dpad, R.string.hide_buttons,
				R.string.hide_select_start, R.string.hide_shoulders);
		check(Input_Preference.class, R.string.enable_vkeypad, R.string.enable_trackball,
				R.string.use_sensor, R.string.enable_vibrator);
		check(Netplay_Preference.class, R.string.auto_sync_client);
		check(Other_Preference.class, R.string.orientation, R.string.quick_load_on_start,
				R.string.full_screen_mode);
		check(VKeypad_Preference.class, R.string.vkeypad_layout, R.string.vkeypad_size);
	}

	@Test
	public void virtualKeypadSummaryTellsWhenMultitouchIsMissing() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// With multitouch reported missing, the keypad item's summary must read the unsupported
		// message.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, false);
		PreferenceActivity without = open(Input_Preference.class);
		assertEquals(without.getString(R.string.multitouch_unsupported),
				without.findPreference("enableVKeypad").getSummary().toString());

		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		// A new screen is opened after the feature change; with multitouch present, the item has
		// no summary.
		assertNull(open(Input_Preference.class).findPreference("enableVKeypad").getSummary());
	}
}
