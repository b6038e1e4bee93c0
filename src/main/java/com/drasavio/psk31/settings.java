package com.drasavio.psk31;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the preferences in res/xml/settings.xml, which the main screen reads on its restart.
 */
public class settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
