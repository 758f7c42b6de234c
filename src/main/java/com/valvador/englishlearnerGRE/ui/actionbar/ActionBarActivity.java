package com.valvador.englishlearnerGRE.ui.actionbar;

import android.app.Activity;

// SHELL: to be written under issue 5.
public abstract class ActionBarActivity extends Activity {
}
