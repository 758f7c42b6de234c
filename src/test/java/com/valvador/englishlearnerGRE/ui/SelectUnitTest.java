/*
 * Tests the screens the main menu's first two entries open: daily mode (SelectUnit) and challenge
 * mode (SelectUnitCMActivity), as well as ModeSelectActivity. Each test seeds learn logs, then
 * open clears MainApp.isLogLoaded, starts a new menu so the logs are read again, taps the entry
 * and builds the started screen. Touches are dispatched from the window root through touch, swipe
 * and press. Time moves only when the main looper is idled, so delayed prompts, long presses and
 * the ad screen's timer can be checked at exact moments. The qualifiers give a small mdpi screen
 * on which a page holds 4x4 units.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.MyViewFlipper;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ScoreGrade;
import com.valvador.englishlearnerGRE.UnfinishLearnLog;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.UnitAdapter;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.gridViewExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** Daily and challenge mode from the main menu, the prompts and menu they rest on, mode select. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class SelectUnitTest {

	/** Saves a log row the way a finished session does. */
	static void log(Activity a, int daysAgo, ScoreGrade grade, int score, String... units) {
		LearnLog l = new LearnLog();
		l.units = units;
		l.grade = grade;
		l.score = score;
		// The 24L makes the product a long, so 2 days ago is now - 172800000 ms with no int
		// overflow. No duration is set, unlike LearnRecordActivityTest.log.
		l.date = new Date(System.currentTimeMillis() - daysAgo * 24L * 3600000L);
		DBAdapter db = new DBAdapter(a).open();
		db.insertLog(l);
		db.close();
	}

	/** Reads the logs again as after a session, then taps the main menu entry. */
	static <T extends Activity> T open(Activity menu, int entry, Class<T> cls) {
		// Clearing the flag makes the started menu read the logs again, so rows inserted since the
		// last read are seen.
		MainApp.isLogLoaded = false;
		menu = AppStart.startMenu(new Intent(menu, MainMenuActivity.class));
		((GridView) menu.findViewById(R.id.main_menu_gridview)).performItemClick(null, entry, entry);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The permission is granted before the screen is built. reset drops earlier dialogs so
		// that getLatestAlertDialog only sees the ones this screen raises.
		shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowAlertDialog.reset();
		T a = Robolectric.buildActivity(cls, next).setup().get();
		// Runs what setup posted without advancing the clock, so prompts scheduled for later have
		// not appeared yet.
		idle(0);
		return a;
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task that is due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static gridViewExt page(Activity a, int i) {
		return (gridViewExt) ((MyViewFlipper) a.findViewById(R.id.myFlipper)).getChildAt(i);
	}

	static View cell(Activity a, int page, int pos) {
		// Cells are found as rows of four: pos 6 is row 1, column 2.
		ViewGroup row = (ViewGroup) page(a, page).getChildAt(pos / 4);
		return row.getChildAt(pos % 4);
	}

	/** A touch at (x, y) of the view, delivered from the window like a finger's. */
	static void touch(View v, int action, float x, float y, long down, long at) {
		// The view's offset in the window is added to x and y, so the event dispatched from the
		// root view lands on this view through normal hit testing. The event is recycled after
		// dispatch.
		int[] o = new int[2];
		v.getLocationInWindow(o);
		MotionEvent e = MotionEvent.obtain(down, at, action, o[0] + x, o[1] + y, 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	static void swipe(View v, float fromX, float toX, float y) {
		// All three events share the down time t as one gesture: move at t + 20 and up at t + 40.
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, fromX, y, t, t);
		touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, t, t + 20);
		touch(v, MotionEvent.ACTION_UP, toX, y, t, t + 40);
	}

	/** Presses the middle of a cell for the given time, as a finger does. */
	static void press(Activity a, int page, int pos, long ms) {
		// Idling ms between down and up lets a long-press timeout fire when ms is long enough; the
		// tests use 500 for long presses and 50 for taps. The up time is read after idling so it
		// matches the advanced clock.
		View c = cell(a, page, pos);
		long t = SystemClock.uptimeMillis();
		touch(c, MotionEvent.ACTION_DOWN, c.getWidth() / 2f, c.getHeight() / 2f, t, t);
		idle(ms);
		touch(c, MotionEvent.ACTION_UP, c.getWidth() / 2f, c.getHeight() / 2f, t, SystemClock.uptimeMillis());
		idle(0);
	}

	static Intent next(Activity a, Class<?> cls) {
		// Takes the next started intent, so each call consumes one; it fails if nothing was
		// started.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void dailyGridShowsStarsTurnsPagesAndOpensTheTappedUnit() {
		MainMenuActivity menu = AppStart.firstStart();
		// A medal is earned in this test, so the get_medal sound is registered with the player
		// shadow as a 100 ms clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + menu.getPackageName() + "/"
				+ R.raw.get_medal), new ShadowMediaPlayer.MediaInfo(100, 0));
		// Unit 1 was learned two days ago and unit 2 yesterday; a first open reads these before
		// today's unit 2 log is added.
		log(menu, 2, ScoreGrade.A, 100, "1");
		log(menu, 1, ScoreGrade.S, 200, "2");
		open(menu, 0, SelectUnit.class); // the logs are read once before today's session
		log(menu, 0, ScoreGrade.S, 300, "2");
		// This second open reads all three logs, making three days in a row.
		SelectUnit a = open(menu, 0, SelectUnit.class);

		// 20 units, 4x4 a page on this screen: two pages, the strip marks the first.
		MyViewFlipper flipper = (MyViewFlipper) a.findViewById(R.id.myFlipper);
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.myPage);
		// 20 units at 16 a page give one full page and a second page with a single row of 4. Cell
		// (1, 3) is therefore unit 16 + 3 + 1 = 20.
		assertEquals(2, flipper.getChildCount());
		assertEquals(2, strip.getChildCount());
		assertEquals("2", ((TextView) strip.getChildAt(1)).getText().toString());
		assertTrue(strip.getChildAt(0).isSelected());
		assertEquals(4, page(a, 0).getChildCount());
		assertEquals(1, page(a, 1).getChildCount());
		assertEquals("20", ((TextView) cell(a, 1, 3).findViewById(R.id.unitId)).getText().toString());
		// Unit 1 is due for review, unit 2 learned two days running has one star, unit 3 none.
		assertEquals(View.VISIBLE, cell(a, 0, 0).findViewById(R.id.unitNeedReview).getVisibility());
		assertEquals(View.INVISIBLE, cell(a, 0, 1).findViewById(R.id.unitNeedReview).getVisibility());
		assertEquals(1f, ((RatingBar) cell(a, 0, 1).findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals(0f, ((RatingBar) cell(a, 0, 2).findViewById(R.id.ratingBar1)).getRating(), 0);

		// Long press on unit 1: its log, then 查看单词 lists its words; unit 3 has no log: the list at once.
		press(a, 0, 0, 500);
		AlertDialog logs = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("第1单元学习记录", shadowOf(logs).getTitle().toString());
		ListView list = (ListView) logs.findViewById(R.id.unit_log_list);
		assertEquals(1, list.getCount());
		java.util.Map<?, ?> row = (java.util.Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("A", row.get("grade"));
		// The date has a zero-padded month and day and is the one two days back.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() - 2 * 86400000L)),
				row.get("date"));
		logs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The positive button opens SearchingActivity for unit 1.
		assertEquals(1, next(a, SearchingActivity.class).getIntExtra("UnitId", 0));
		// Unit 3 has no log, so the long press goes straight to the word list without a dialog.
		press(a, 0, 2, 500);
		Intent words = next(a, SearchingActivity.class);
		assertEquals(3, words.getIntExtra("UnitId", 0));
		Activity search = Robolectric.buildActivity(SearchingActivity.class, words).setup().get();
		assertEquals(10, ((ListView) search.findViewById(R.id.searching_results)).getCount());

		// Three days running: the day-streak medal after a second.
		idle(1000);
		// The medal is checked after the idled second, through a new MedalManager on the same
		// context.
		assertTrue(new MedalManager(a).isMedalExisted(MedalManager.DAY_DAY_UP_3));

		// A swipe to the left over the grid turns one page on, one to the right over the bare screen
		// turns it back, and the strip's "2" turns it on again; the strip follows.
		swipe(page(a, 0), 250, 50, 50);
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(strip.getChildAt(1).isSelected());
		assertEquals(1, MainApp.intPageNum);
		swipe(a.findViewById(R.id.unitselectLayout), 50, 250, 400);
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(strip.getChildAt(0).isSelected());
		assertEquals(0, MainApp.intPageNum);
		strip.getChildAt(1).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(strip.getChildAt(1).isSelected());
		assertEquals(1, MainApp.intPageNum);

		// Title bar: total score and stars out of 3 a unit.
		assertEquals("累计得分:600    [s]1/60",
				((TextView) a.findViewById(R.id.UnitSel_TitleBar)).getText().toString());

		// A tap on unit 18 (second page, second cell) opens the ad screen, then its session.
		idle(50);
		// Cell (1, 1) is unit 16 + 1 + 1 = 18.
		press(a, 1, 1, 50);
		Intent ad = next(a, AdmobAdActivity.class);
		assertEquals("NM", ad.getStringExtra("mode"));
		assertArrayEquals(new int[] { 18 }, ad.getIntArrayExtra("name"));
		// t is read before setup, so the idle lands 1990 ms after t: nothing has started yet. The
		// next 20 ms cross the two-second mark, and the session starts.
		long t = SystemClock.uptimeMillis();
		Activity admob = Robolectric.buildActivity(AdmobAdActivity.class, ad).setup().get();
		idle(t + 1990 - SystemClock.uptimeMillis());
		assertNull(shadowOf(admob).getNextStartedActivity());
		idle(20);
		Intent session = next(admob, EnglishNMActivity.class);
		assertArrayEquals(new int[] { 18 }, session.getIntArrayExtra("name"));
		// The session gets the units both as ints (name) and as strings (id).
		assertArrayEquals(new String[] { "18" }, session.getStringArrayExtra("id"));
		// Daily mode opens again on the page left.
		assertEquals(1, ((MyViewFlipper) open(menu, 0, SelectUnit.class).findViewById(R.id.myFlipper)).getDisplayedChild());
	}

	@Test
	public void reviewPromptStartsAReviewOfTheCheckedUnits() {
		MainMenuActivity menu = AppStart.firstStart();
		// A single log from three days ago covers units 1 and 2, and both are expected in the
		// review.
		log(menu, 3, ScoreGrade.A, 100, "1", "2");
		SelectUnit a = open(menu, 0, SelectUnit.class);
		// The prompt is not there at once; it appears only after a second of idling.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(1000);
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有单词要复习 别让努力白费", shadowOf(review).getTitle().toString());
		// There is one row per unit, all checked at first; the second row is unit 2 with one pass.
		assertEquals(2, review.getListView().getCount());
		assertEquals("第2单元 已学过1遍", review.getListView().getItemAtPosition(1));
		assertTrue(review.getListView().isItemChecked(0));
		// Unchecking unit 1 leaves unit 2 alone in the review.
		shadowOf(review).clickOnItem(0);
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent session = next(a, EnglishNMActivity.class);
		assertArrayEquals(new int[] { 2 }, session.getIntArrayExtra("name"));
		assertArrayEquals(new String[] { "2" }, session.getStringArrayExtra("id"));
		assertTrue(session.getBooleanExtra("review", false));
	}

	@Test
	public void leavingWithinASecondShowsNoPrompt() {
		MainMenuActivity menu = AppStart.firstStart();
		log(menu, 3, ScoreGrade.A, 100, "1");
		MainApp.isLogLoaded = false;
		AppStart.startMenu(new Intent(menu, MainMenuActivity.class));
		shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The screen is built without the menu's intent and destroyed at once. Idling 3 s
		// afterwards must raise nothing, so the pending prompt must be dropped when the screen
		// goes.
		ActivityController<SelectUnit> screen = Robolectric.buildActivity(SelectUnit.class).setup();
		ShadowAlertDialog.reset();
		screen.pause().stop().destroy();
		idle(3000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Rows handed back for reuse, as a scrolling list does, show the unit of their new position. */
	@Test
	public void reusedRowsShowTheirNewUnit() {
		MainMenuActivity menu = AppStart.firstStart();
		// A BeyoundGod log for unit 1 makes it learned, due for review and top graded.
		log(menu, 3, ScoreGrade.BeyoundGod, 500, "1");
		SelectUnitCMActivity cm = open(menu, 1, SelectUnitCMActivity.class);
		List<Unit> units = ((MainApp) cm.getApplication()).getUnitData();
		// Unit 1 is learned, due for review and top graded; unit 7 is none of these and locked.
		View row = new UnitAdapter(cm, units).getView(6, new UnitAdapter(cm, units).getView(0, null, null), null);
		assertEquals("7", ((TextView) row.findViewById(R.id.unitId)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.unitNeedReview).getVisibility());
		UnitAdapter adapter = cm.getUnitAdapter(units);
		row = adapter.getView(6, adapter.getView(0, null, null), null);
		assertEquals("7", ((TextView) row.findViewById(R.id.unitId)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.unitSuperGod).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.unitlock).getVisibility());
	}

	@Test
	public void unfinishedSessionBringsTheResumePromptInsteadOfTheReview() {
		MainMenuActivity menu = AppStart.firstStart();
		log(menu, 3, ScoreGrade.A, 100, "1");
		// An empty UnfinishLearnLog saved through MainApp is enough for CheckUnfinishLog to report
		// an unfinished session.
		MainApp.SaveUnfinishLog(new UnfinishLearnLog());
		SelectUnit a = open(menu, 0, SelectUnit.class);
		// The resume prompt appears at once on open, in place of the review prompt.
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有没保存的记录", shadowOf(resume).getTitle().toString());
		resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
		// After a second the session starts with resume true and daily mode finishes. The latest
		// dialog is still the resume prompt, so no review prompt appeared.
		assertTrue(next(a, EnglishNMActivity.class).getBooleanExtra("resume", false));
		assertTrue(a.isFinishing());
		assertEquals(resume, ShadowAlertDialog.getLatestAlertDialog());

		// Asked again when the menu opens daily mode again; 算啦 drops it and the review prompt follows.
		a = open(menu, 0, SelectUnit.class);
		resume = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button, 算啦, clears the saved session.
		resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1000);
		assertFalse(MainApp.CheckUnfinishLog());
		assertEquals("有单词要复习 别让努力白费", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void optionsMenuSearchesReviewsAndSendsFeedback() {
		MainMenuActivity menu = AppStart.firstStart();
		log(menu, 3, ScoreGrade.A, 100, "1");
		SelectUnit a = open(menu, 0, SelectUnit.class);
		RoboMenu options = new RoboMenu(a);
		a.onCreateOptionsMenu(options);
		// The three items, in order, are search, review and feedback.
		assertEquals(3, options.size());
		assertEquals("搜索", options.getItem(0).getTitle());
		a.onOptionsItemSelected(options.getItem(0));
		// The whole flag set is compared, so CLEAR_TOP must be the only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(a, SearchingActivity.class).getFlags());
		assertEquals("复习", options.getItem(1).getTitle());
		a.onOptionsItemSelected(options.getItem(1));
		// The review item shows the prompt at once, without the one-second delay.
		assertEquals("有单词要复习 别让努力白费", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("问题反馈", options.getItem(2).getTitle());
		a.onOptionsItemSelected(options.getItem(2));
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Feedback goes out as ACTION_SENDTO with a bare mailto: URI.
		assertEquals("mailto:", mail.getDataString());
	}

	/** Challenge mode from the main menu's second entry. */
	@Test
	public void challengeGridLocksUnitsShowsTopGradesAndOpensUnlockedOnes() {
		MainMenuActivity menu = AppStart.firstStart();
		// Units 6 and 7 were learned yesterday, with top and A grades.
		log(menu, 1, ScoreGrade.BeyoundGod, 500, "6");
		log(menu, 1, ScoreGrade.A, 100, "7");
		SelectUnitCMActivity a = open(menu, 1, SelectUnitCMActivity.class);
		// Units 1-4 are free, 6 and 7 learned; 5 and 8 stay locked.
		int[] locked = { 0, 0, 0, 0, 1, 0, 0, 1 };
		for (int i = 0; i < locked.length; i++)
			assertEquals("unit " + (i + 1), locked[i] == 1 ? View.VISIBLE : View.INVISIBLE,
					cell(a, 0, i).findViewById(R.id.unitlock).getVisibility());
		assertEquals(View.VISIBLE, cell(a, 0, 5).findViewById(R.id.unitSuperGod).getVisibility());
		assertEquals(View.INVISIBLE, cell(a, 0, 6).findViewById(R.id.unitSuperGod).getVisibility());
		// The top grade shows three stars and unit 7's A grade shows two.
		assertEquals(3f, ((RatingBar) cell(a, 0, 5).findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals(2f, ((RatingBar) cell(a, 0, 6).findViewById(R.id.ratingBar1)).getRating(), 0);
		// 600 is 500 + 100; the challenge title has no star count.
		assertEquals("累计得分:600", ((TextView) a.findViewById(R.id.UnitSel_TitleBar)).getText().toString());
		RoboMenu options = new RoboMenu(a);
		a.onCreateOptionsMenu(options);
		a.onPrepareOptionsMenu(options);
		// The second item, review, is hidden in challenge mode.
		assertFalse(options.getItem(1).isVisible());

		// No review prompt here; a locked unit does nothing, an unlocked one starts its challenge.
		press(a, 0, 4, 50);
		idle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
		press(a, 0, 5, 50);
		Intent ad = next(a, AdmobAdActivity.class);
		assertEquals("CM", ad.getStringExtra("mode"));
		assertArrayEquals(new int[] { 6 }, ad.getIntArrayExtra("name"));
		Activity admob = Robolectric.buildActivity(AdmobAdActivity.class, ad).setup().get();
		// Two seconds pass the ad screen's delay, so it then starts the challenge session.
		idle(2000);
		assertArrayEquals(new int[] { 6 }, next(admob, EnglishCMActivity.class).getIntArrayExtra("name"));
	}

	/** The mode select screen's two pictures. */
	@Test
	public void modeSelectPicturesOpenTheTwoGrids() {
		int[] buttons = { R.id.mode_select_CM_btn, R.id.mode_select_RM_btn };
		Class<?>[] grids = { SelectUnitCMActivity.class, SelectUnit.class };
		for (int i = 0; i < 2; i++) {
			Activity a = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
			((MainApp) a.getApplication()).isReadyAskResume = true;
			a.findViewById(buttons[i]).performClick();
			next(a, grids[i]);
			assertTrue(a.isFinishing());
			assertFalse(((MainApp) a.getApplication()).isReadyAskResume);
		}
	}
}
