/*
 * Declares an Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;

public class ListUnit extends Activity {
	
}
