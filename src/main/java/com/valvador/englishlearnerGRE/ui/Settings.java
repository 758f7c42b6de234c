package com.valvador.englishlearnerGRE.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valvador.englishlearnerGRE.R;

/**
 * Preference screen; the two download entries open their screens through the intents declared
 * in R.xml.settings.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
