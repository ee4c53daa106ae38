/*
 * Settings screen for input options, inflated from the input_preference XML, which replaces the
 * enableVKeypad entry's summary when the device lacks multitouch support.
 */
package com.fenvano.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fenvano.fireemblem.R;
import com.fenvano.fireemblem.wrapper.Wrapper;

public class Input_Preference extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before findPreference, which only sees preferences already added to this
		// screen, so the summary lookup would otherwise find nothing.
		addPreferencesFromResource(R.xml.input_preference);
		
		// If this device does not support multitouch, set the summary accordingly
		if (!Wrapper.supportsMultitouch(this))
			this.findPreference("enableVKeypad")
			.setSummary(R.string.multitouch_unsupported);
	}
}
