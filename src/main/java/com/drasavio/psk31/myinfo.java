package com.drasavio.psk31;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the preferences in res/xml/myinfo.xml: the station data that the macros and the log editor read.
 */
public class myinfo extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.myinfo);
	}
}
