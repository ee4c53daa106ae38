/*
 * Settings screen that shows the preferences defined in the about_preference XML resource and
 * stores them in the default shared preferences.
 */
package com.fenvano.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fenvano.fireemblem.R;

public class About_Preference extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about_preference);
	}
}
