/*
 * Checks that the settings screen opens from both the sixth main-menu cell and the splash's
 * settings button, and that it stores its list choices as integer strings and its switches as
 * booleans in the default shared preferences. It also checks that the download entries start the
 * matching download screens with the extras they need. The private click helper finds a
 * preference's row in the screen's list and clicks that row, the way a user would.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, opened from the splash and from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void opensFromSplashAndMenuStoresChoicesAndOpensDownloads() {
		// Clicking grid position 6 opens the seventh menu cell, which the assertion below expects
		// to start Settings.
		MainMenuActivity menu = AppStart.firstStart();
		((GridView) menu.findViewById(R.id.main_menu_gridview)).performItemClick(null, 6, 6);
		Intent fromMenu = shadowOf(menu).getNextStartedActivity();
		Activity splash = AppStart.launch();
		splash.findViewById(R.id.settingBtn).performClick();
		Intent fromSplash = shadowOf(splash).getNextStartedActivity();
		assertEquals(Settings.class.getName(), fromMenu.getComponent().getClassName());
		assertEquals(Settings.class.getName(), fromSplash.getComponent().getClassName());
		AppStart.openMenu(splash);

		// Building from the splash's own intent gives the screen whatever extras the splash put on
		// it; setup runs create, start and resume so the preferences are attached.
		Settings settings = Robolectric.buildActivity(Settings.class, fromSplash).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// The lists store numbers as strings (the readers parse them), the switches booleans.
		String[][] lists = { { "pref_max_review_unit", "6" }, { "pref_background", "5" }, { "pref_tts", "2" } };
		for (String[] l : lists) {
			ListPreference p = (ListPreference) settings.findPreference(l[0]);
			// Every entry needs a matching stored value, and parseInt throws on any value that is
			// not a whole number, so either fault fails the test.
			assertEquals(p.getEntries().length, p.getEntryValues().length);
			for (CharSequence v : p.getEntryValues())
				Integer.parseInt(v.toString());
			p.setValue(l[1]);
			// setValue writes straight to the default preferences, so the stored string can be
			// read back at once.
			assertEquals(l[1], prefs.getString(l[0], null));
		}
		// After the first start both switches read true; after unchecking, a default of true in
		// getBoolean proves that false was really stored rather than just missing.
		for (String key : new String[] { "pref_disorted_order", "pref_read_word" }) {
			assertTrue(prefs.getBoolean(key, false));
			((CheckBoxPreference) settings.findPreference(key)).setChecked(false);
			assertFalse(prefs.getBoolean(key, true));
		}

		Intent web = click(settings, "pref_download_webtrans");
		assertEquals(DownloadWebTrans.class.getName(), web.getComponent().getClassName());
		Intent file = click(settings, "pref_download_tts");
		assertEquals(DownloadFile.class.getName(), file.getComponent().getClassName());
		// A missing extra gives null here and fails the test with a NullPointerException instead
		// of an assertion.
		for (String extra : new String[] { "url", "targetfile", "filename", "filedesc" })
			assertTrue(file.getStringExtra(extra).length() > 0);
		assertTrue(file.getBooleanExtra("open", false));
	}

	/**
	 * Matches the preference by identity against each adapter item and clicks every matching row;
	 * with no match nothing is clicked, the result is null, and the caller's getComponent throws.
	 */
	private static Intent click(Settings settings, String key) {
		Preference pref = settings.findPreference(key);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == pref)
				list.performItemClick(null, i, i);
		return shadowOf(settings).getNextStartedActivity();
	}
}
