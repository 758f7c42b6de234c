/*
 * Checks the about screen reached from the main menu and that ListUnit opens on its own. The about
 * test does a first start, taps grid position 7, builds AboutUs from the intent the menu started,
 * then checks the version text and that the homepage button sends a VIEW intent with the site's
 * address.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen from the main menu, and the empty ListUnit screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void showsManifestVersionAndOpensHomepage() {
		// The menu exists only after the first start has imported the word book and answered the
		// word-order dialog.
		MainMenuActivity menu = AppStart.firstStart();
		((GridView) menu.findViewById(R.id.main_menu_gridview)).performItemClick(null, 7, 7);
		AboutUs about = Robolectric.buildActivity(AboutUs.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("2.6", ((TextView) about.findViewById(R.id.about_us_ver)).getText().toString());
		about.findViewById(R.id.aboutus_homepage).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.vocabsite.example"), view.getData());
	}

	@Test
	public void listUnitOpens() {
		// Not finishing after setup means onCreate did not close the screen.
		assertFalse(Robolectric.buildActivity(ListUnit.class).setup().get().isFinishing());
	}
}
