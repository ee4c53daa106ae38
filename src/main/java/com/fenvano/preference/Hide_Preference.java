/*
 * Settings screen that shows the preferences defined in the hide_preference XML resource and
 * stores them in the default shared preferences.
 */
package com.fenvano.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fenvano.fireemblem.R;

public class Hide_Preference extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.hide_preference);
	}
}
