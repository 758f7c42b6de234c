/*
 * Seeds today's sessions and two medal counters in the default preferences, then starts a new main
 * menu so the logs are read again. It opens the achievements screen from the grid's fifth entry.
 * It checks the score and star totals, the number of words at each star level, the bar widths
 * derived from those numbers and the medal list. It also checks the share offered in the options
 * menu.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ScoreGrade;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.util.Date;

/** The achievements screen from the main menu after sessions and medals, and its share. */
@RunWith(RobolectricTestRunner.class)
public class MyAchieveActivityTest {

	@Test
	public void showsTotalsStarLevelBarsMedalsAndShares() {
		MainMenuActivity menu = AppStart.firstStart();
		// Sessions today: unit 1 seventeen times (goal 32: three stars), unit 2 five times (goal 8:
		// two stars), units 3 and 4 once (goal 1: half a star, counted as one).
		DBAdapter db = new DBAdapter(menu).open();
		// The 24 sessions at 100 points each give the 2400 total checked below.
		int[] sessions = { 17, 5, 1, 1 };
		for (int unit = 1; unit <= 4; unit++)
			for (int i = 0; i < sessions[unit - 1]; i++)
				db.insertLog(LearnRecordActivityTest.log(new Date().getTime(), 5, ScoreGrade.A, "" + unit));
		db.close();
		// The counter stored as 3 appears in its medal text as "(3)"; FAST_SPEED set to 1 adds the
		// second medal.
		PreferenceManager.getDefaultSharedPreferences(menu).edit().putInt(MedalManager.MAX_COMBO_50, 3)
				.putInt(MedalManager.FAST_SPEED, 1).commit();
		// A saved session lets the menu read the logs again.
		MainApp.isLogLoaded = false;
		// The restarted menu is the one tapped below, so the screen it opens sees the re-read
		// logs.
		menu = AppStart.startMenu(new Intent(menu, MainMenuActivity.class));

		((GridView) menu.findViewById(R.id.main_menu_gridview)).performItemClick(null, 4, 4);
		MyAchieveActivity achieve = Robolectric.buildActivity(MyAchieveActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		View root = achieve.getWindow().getDecorView();
		// 2400 is 24 × 100, and the 60 matches the 20 units at 3 stars each used in
		// SelectUnitTest.
		assertEquals("累计总计得分：2400    [s]5/60", text(root, R.id.achieve_total_score));
		assertEquals("学过的单元数：4", text(root, R.id.achieve_total_unit));
		// At 10 words a unit, unit 1 gives 10 three-star words, unit 2 gives 10 two-star words,
		// and units 3 and 4 give 20 one-star words, 40 in all.
		assertEquals("10", text(root, R.id.achieve_3star));
		assertEquals("10", text(root, R.id.achieve_2star));
		assertEquals("20", text(root, R.id.achieve_1star));
		assertEquals("40", text(root, R.id.achieve_total_star));
		// Each bar takes its level's share of the starred words: 1/4, 1/4 and 1/2.
		int[] bars = { R.id.achieve_3star_bar, R.id.achieve_2star_bar, R.id.achieve_1star_bar };
		// Over 40 words the shares are 10/40, 10/40 and 20/40, that is 1, 1 and 2 quarters. The
		// delta of 1 allows the widths to round to whole pixels.
		int[] quarters = { 1, 1, 2 };
		for (int i = 0; i < 3; i++) {
			View bar = achieve.findViewById(bars[i]);
			assertEquals(((View) bar.getParent()).getWidth() * quarters[i] / 4.0, bar.getWidth(), 1);
		}
		// Both bars are measured against the yellow bar's parent, expecting a quarter and a half
		// of its width.
		int all = ((View) achieve.findViewById(R.id.achieve_yellow_bar).getParent()).getWidth();
		assertEquals(all / 4.0, achieve.findViewById(R.id.achieve_yellow_bar).getWidth(), 1);
		assertEquals(all / 2.0, achieve.findViewById(R.id.achieve_blue_bar).getWidth(), 1);

		ViewGroup medals = (ViewGroup) achieve.findViewById(R.id.achieve_medal_layout);
		// Only the two medals whose counters were set are listed, combo first.
		assertEquals(2, medals.getChildCount());
		assertEquals("获得50个连击(3)", text(medals.getChildAt(0), R.id.medal_desc));
		assertEquals("以极快速度完成学习", text(medals.getChildAt(1), R.id.medal_desc));
		ImageView image = (ImageView) medals.getChildAt(0).findViewById(R.id.medal_image);
		assertEquals(R.drawable.maxcombo_50, shadowOf(image.getDrawable()).getCreatedFromResId());

		// RoboMenu lets the test call onCreateOptionsMenu and select the first item without a real
		// action bar.
		RoboMenu options = new RoboMenu(achieve);
		achieve.onCreateOptionsMenu(options);
		MenuItem share = options.getItem(0);
		assertEquals("分享", share.getTitle());
		achieve.onOptionsItemSelected(share);
		Intent chooser = shadowOf(achieve).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text repeats the 2400 points, the 5 stars and the three word counts shown on
		// screen.
		assertEquals("我在《GRE单词》中，总计获得了2400分，总计获得5颗星。目前共有10个单词达到三星级别，10个单词达到二星级别，20个单词达到一星级别。",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
