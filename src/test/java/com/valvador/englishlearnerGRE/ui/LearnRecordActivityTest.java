/*
 * Exercises the learn-record screen reached from the main menu. The test seeds the log table
 * through DBAdapter with sessions at fixed offsets from now, then opens the screen with the intent
 * the menu started. It checks the rows, their section headers and the pinned header as the list
 * scrolls. A tap on the newest row should open a score dialog, and its neutral button should start
 * a chooser for an image share. A second test checks the section labels from MyDateUtils directly,
 * and MyAchieveActivityTest reuses the static log helper.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ScoreGrade;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.util.MyDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

/** The learn records list, its sections and pinned header, the score view and its share. */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordActivityTest {
	/**
	 * Both are milliseconds, so an offset like now - 49 * HOUR reads directly as the section it
	 * should fall in.
	 */
	static final long MIN = 60000, HOUR = 60 * MIN;

	/**
	 * Builds an unsaved LearnLog at the given epoch time with duration minutes * MIN, so 12
	 * minutes gives 720000 ms, and a score of 100. Callers may change fields before inserting it.
	 */
	static LearnLog log(long date, long minutes, ScoreGrade grade, String... units) {
		LearnLog l = new LearnLog();
		l.units = units;
		l.date = new Date(date);
		l.duration = minutes * MIN;
		l.grade = grade;
		l.score = 100;
		return l;
	}

	/** The relative text, or the date for a time in an earlier year (around New Year). */
	static String relative(long date, String text) {
		// Years from the deprecated getYear are both counted from 1900, so comparing them gives
		// the calendar order. A session from last year is expected to show its full date, which
		// keeps the expectations right just after New Year.
		return new Date(date).getYear() < new Date().getYear() ? DateFormat.format("yyyy年M月d日", date).toString() : text;
	}

	@Test
	public void sessionsNewestFirstUnderPinnedSectionsTapShowsScoreAndShares() {
		MainMenuActivity menu = AppStart.firstStart();
		long now = System.currentTimeMillis();
		// The database is opened on the menu's context, so the rows go into the app database that
		// the record screen reads.
		DBAdapter db = new DBAdapter(menu).open();
		// Twelve B sessions of 12 minutes each, one minute apart and about 50 hours old. Together
		// with the three sessions below they make the 15 rows asserted later. They share the 2-day
		// section with the 49-hour session.
		for (int i = 12; i > 0; i--)
			db.insertLog(log(now - 50 * HOUR - i * MIN, 12, ScoreGrade.B, "9"));
		db.insertLog(log(now - 49 * HOUR, 75, ScoreGrade.C, "5", "6"));
		db.insertLog(log(now - 3 * HOUR, 20, ScoreGrade.A, "2"));
		// The newest session gets distinct counters (6, 1, 9) and a score of 500, so the dialog's
		// fields can be told apart.
		LearnLog last = log(now - 5 * MIN, 8, ScoreGrade.S, "1");
		last.score = 500;
		last.marvelous = 6;
		last.boo = 1;
		last.max_combo = 9;
		db.insertLog(last);
		db.close();

		GridView grid = (GridView) menu.findViewById(R.id.main_menu_gridview);
		// Position 5 of the grid is the record entry; MainMenuTest maps it to LearnRecordActivity.
		grid.performItemClick(null, 5, 5);
		// Robolectric does not launch started activities itself, so the intent the menu started is
		// built into a fresh controller.
		LearnRecordActivity records = Robolectric.buildActivity(LearnRecordActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// Runs work posted during setup, such as filling the list, before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		PinnedHeaderListView list = (PinnedHeaderListView) records.findViewById(R.id.list_activity_list);
		assertEquals(15, list.getCount());
		// Each row gives the expected header (null where the row continues the previous section),
		// the units joined by newlines, the grade, and the duration in minutes.
		String[][] rows = { { "刚刚", "第1单元", "S", "8分钟" },
				{ relative(now - 3 * HOUR, "3小时前"), "第2单元", "A", "20分钟" },
				{ relative(now - 49 * HOUR, "2天前"), "第5单元\n第6单元", "C", "75分钟" },
				{ null, "第9单元", "B", "12分钟" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			// Only a row that starts a section shows header_parent. Row 3 is the newest of the
			// 50-hour sessions and falls in the same 2-day section as row 2, so its header is
			// gone.
			assertEquals(rows[i][0] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.header_parent).getVisibility());
			if (rows[i][0] != null)
				assertEquals(rows[i][0], text(row, R.id.header));
			assertEquals(rows[i][1], text(row, R.id.example_text_view));
			assertEquals(rows[i][2], text(row, R.id.section_list_goal));
			assertEquals(rows[i][3], text(row, R.id.section_list_dur));
		}

		// The pinned header shows the section of the first visible row, also under a row without header.
		View pinned = list.getPinnedHeaderView();
		assertEquals("刚刚", text(pinned, R.id.header));
		// setSelection makes the row first visible, and idling lets the pinned header follow. At
		// position 6, a 50-hour row with no header of its own, the pinned header must still show
		// row 2's 2-day label.
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows[1][0], text(pinned, R.id.header));
		list.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getFirstVisiblePosition());
		assertEquals(rows[2][0], text(pinned, R.id.header));

		// Taps row 0, the 500-point S session.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View score = dialog.getWindow().getDecorView();
		assertEquals("6", text(score, R.id.sMar));
		assertEquals("1", text(score, R.id.sBoo));
		assertEquals("9", text(score, R.id.sMaxCombo));
		assertEquals("总分：500\n级别：S", text(score, R.id.ScoreString));
		ImageView symbol = (ImageView) score.findViewById(R.id.Symble);
		// getCreatedFromResId gives the resource the dialog's drawable was loaded from, so an S
		// grade is expected to show duolamei.
		assertEquals(R.drawable.duolamei, shadowOf(symbol.getDrawable()).getCreatedFromResId());

		// The share text starts with the session's section label, and the stream must point to an
		// image file on disk with a non-zero length.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpg", share.getType());
		assertEquals("刚刚, 我在《GRE单词》中，获得了500分的好成绩，达到了S级别！", share.getStringExtra(Intent.EXTRA_TEXT));
		File picture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);
	}

	@Test
	public void sectionIsRelativeTimeThenDateOfAnEarlierYear() {
		Context c = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// These cases show the boundaries: 59 minutes is still "刚刚", 61 minutes is one hour, and
		// 47 hours rounds down to one day. Elsewhere in this file 49 hours gives two days.
		assertEquals("刚刚", MyDateUtils.getSimpleRalativeString(c, now - 59 * MIN));
		assertEquals(relative(now - 61 * MIN, "1小时前"), MyDateUtils.getSimpleRalativeString(c, now - 61 * MIN));
		assertEquals(relative(now - 47 * HOUR, "1天前"), MyDateUtils.getSimpleRalativeString(c, now - 47 * HOUR));
		// The deprecated Date constructor takes years since 1900 and zero-based months, so this is
		// 1 May 2012, shown as a full date.
		assertEquals("2012年5月1日", MyDateUtils.getSimpleRalativeString(c, new Date(112, 4, 1, 12, 0).getTime()));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
