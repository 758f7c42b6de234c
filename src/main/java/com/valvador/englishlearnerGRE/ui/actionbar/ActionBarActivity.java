package com.valvador.englishlearnerGRE.ui.actionbar;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the list screens: the platform action bar shows the title and a home button, which
 * the subclasses answer in onOptionsItemSelected (android.R.id.home).
 */
public abstract class ActionBarActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
