package com.valvador.englishlearnerGRE.ui;

import android.preference.PreferenceActivity;

// SHELL: to be written under issue 7.
public class Settings extends PreferenceActivity {
}
