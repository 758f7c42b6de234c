/*
 * Plays study sessions the way a user does and checks their scores, rounds, grades and saved
 * results. openUnit walks from a main menu entry through the unit grid and the ad screen, building
 * each activity from the intent the one before it started; session builds a daily session straight
 * from that intent. tap picks the right choice through intCurrentAnswer, or the row after it for a
 * wrong answer, and banner waits until the round banner is hidden. The tests cover the daily
 * session, resuming after leaving, the challenge and Top30 forms, the failed-words list, notes,
 * per-answer rating and the grade tables. A fixed small mdpi screen keeps the layout the same from
 * run to run.
 */
package com.valvador.englishlearnerGRE.ui;

import static com.valvador.englishlearnerGRE.ui.SelectUnitTest.idle;
import static com.valvador.englishlearnerGRE.ui.SelectUnitTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.Migration;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ScoreGrade;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.adapter.MySimpleAdapter;
import com.valvador.englishlearnerGRE.util.WordItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The study session, its challenge and Top30 forms; its scoring, round and grade rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class EnglishNMActivityTest {

	@Before
	public void medalSound() {
		// Registers the medal sound as media lasting 100 ms with no preparation delay, so the
		// shadow media player can play it when a session ends.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valvador.englishlearnerGRE/" + R.raw.get_medal),
				new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Taps a unit of the grid opened by a main menu entry, waits out the ad screen and the round banner. */
	static <T extends EnglishNMActivity> ActivityController<T> openUnit(MainMenuActivity menu, int entry,
			Class<? extends SelectUnit> grid, int pos, Class<T> cls) {
		SelectUnit su = SelectUnitTest.open(menu, entry, grid);
		SelectUnitTest.press(su, 0, pos, 50);
		Activity ad = Robolectric.buildActivity(AdmobAdActivity.class, next(su, AdmobAdActivity.class)).setup().get();
		idle(2000);
		// The session activity is built from the intent the ad screen started, then the test waits
		// for its first banner to go.
		ActivityController<T> c = Robolectric.buildActivity(cls, next(ad, cls)).setup();
		banner(c.get());
		return c;
	}

	/** The intent AdmobAdActivity forwards for a daily unit. */
	static EnglishNMActivity session(Context ctx, int unit) {
		// The extras carry the unit as an int array and its number as text in a String array, plus
		// mode NM.
		Intent i = new Intent(ctx, EnglishNMActivity.class).putExtra("name", new int[] { unit })
				.putExtra("id", new String[] { "" + unit }).putExtra("mode", "NM");
		EnglishNMActivity a = Robolectric.buildActivity(EnglishNMActivity.class, i).setup().get();
		banner(a);
		return a;
	}

	/** Taps the right choice, or the one below it; a right tap waits for the next word (and round). */
	static void tap(EnglishNMActivity a, boolean right) {
		// A wrong answer takes the next row and wraps: with 8 choices and the answer at 7, it taps
		// row 0. Adapter position 0 is a spacer row, so choice i sits at position i + 1.
		int choice = right ? a.l.intCurrentAnswer : (a.l.intCurrentAnswer + 1) % a.l.listItem.size();
		((ListView) a.findViewById(R.id.list)).performItemClick(null, choice + 1, 0);
		// Only a right answer moves on to the next word; after a wrong tap the same word stays on
		// screen.
		if (right) {
			idle(800);
			banner(a);
		}
	}

	/** Waits until the round banner is gone and the word is shown. */
	static void banner(Activity a) {
		// The banner comes up between rounds and at the start, and the word is shown only once it
		// is hidden.
		while (a.findViewById(R.id.round_interval_layout).getVisibility() == View.VISIBLE)
			idle(100);
	}

	static String text(Object o, int id) {
		// Reads a text from an activity or from a view tree such as a dialog's.
		View v = o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	@Test
	public void dailySessionAnsweredRightAndWrongSavesLogWordStatsStarsAndScore() {
		MainMenuActivity menu = AppStart.firstStart();
		EnglishNMActivity a = openUnit(menu, 0, SelectUnit.class, 0, EnglishNMActivity.class).get();
		assertEquals("第1单元", text(a, R.id.english_title));
		assertEquals("1/10", text(a, R.id.english_word_count));
		// Each question offers 8 choices.
		assertEquals(8, a.l.listItem.size());
		String missed = text(a, R.id.title);
		tap(a, false);
		tap(a, true);
		// The first word was missed and then answered; these 9 right taps finish round 1.
		for (int i = 1; i < 10; i++)
			tap(a, true);
		// Round 2 asks the missed word only.
		assertEquals("第2轮", text(a, R.id.round_interval_round));
		assertEquals("1/1", text(a, R.id.english_word_count));
		assertEquals(missed, text(a, R.id.title));
		tap(a, true);

		// The score dialog follows the last word. Of the 11 right taps, the one straight after the
		// miss does not count, leaving 10 in a row across both rounds, hence 10 right and a combo
		// of 10. 300 points over 10 words is 30 a word, above the 27.2 a word of the top grade's
		// threshold (272 for 10 words).
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View score = shadowOf(d).getView();
		assertEquals("10", text(score, R.id.sMar));
		assertEquals("1", text(score, R.id.sBoo));
		assertEquals("10", text(score, R.id.sMaxCombo));
		assertEquals("总分：300\n级别：超神", text(score, R.id.ScoreString));

		// One log row holds the unit, the score and the grade.
		DBAdapter db = new DBAdapter(a).open();
		Cursor c = db.queryLog(null);
		assertEquals(1, c.getCount());
		LearnLog log = LearnLog.fromCursor(c);
		assertArrayEquals(new String[] { "1" }, log.units);
		assertEquals(300, log.score);
		assertEquals(ScoreGrade.BeyoundGod, log.grade);
		WordItem w = new WordItem(db.queryWord(missed));
		// The miss counts once as wrong and the round-2 answer once as right; the tap straight
		// after the miss adds nothing.
		assertEquals(1, w.correct);
		assertEquals(1, w.wrong);
		assertEquals(0.5, ((MainApp) a.getApplication()).getUnitData().get(0).star, 0);
		assertEquals(300, MainApp.intTotalScore);
		assertEquals(missed, MainApp.LoadWordForWidget().get(0).get("ItemTitle"));
		ListView records = (ListView) Robolectric.buildActivity(LearnRecordActivity.class).setup().get().findViewById(R.id.list_activity_list);
		assertEquals(1, records.getCount());
		Activity detail = Robolectric.buildActivity(SingleWordShow.class, new Intent(a, SingleWordShow.class).putExtra("word", missed)).setup().get();
		// One right out of two answers gives 50%.
		assertEquals("50%", text(detail, R.id.english_correctRate));

		// 错词: back to the grid with the wrong words on top of it.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The neutral button starts two activities in this order, the failed-words list with its
		// word data and then the unit grid, and closes the session.
		idle(0);
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) next(a, FailedWordsActivity.class)
				.getSerializableExtra("data");
		next(a, SelectUnit.class);
		assertEquals(missed, data.get(0).get("english"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingHalfwayOffersResumeAtTheSameWord() {
		MainMenuActivity menu = AppStart.firstStart();
		ActivityController<EnglishNMActivity> c = openUnit(menu, 0, SelectUnit.class, 1, EnglishNMActivity.class);
		EnglishNMActivity a = c.get();
		for (int i = 0; i < 4; i++)
			tap(a, true);
		// The fifth word is missed once before leaving.
		String word = text(a, R.id.title);
		tap(a, false);
		String score = text(a, R.id.english_total_score);
		ArrayList<String> choices = new ArrayList<String>();
		for (WordItem w : a.l.listItem)
			choices.add(w.english);
		// The row the wrong tap struck, worked out as in tap, so the resumed screen can be checked
		// for the same mark.
		int wrong = (a.l.intCurrentAnswer + 1) % choices.size();
		// The back key leaves mid-session and sends the user back to the unit grid.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = next(a, SelectUnit.class);
		c.pause().stop().destroy();

		// A new grid offers to resume, because leaving stored an unfinished session.
		SelectUnit su = Robolectric.buildActivity(SelectUnit.class, back).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("恢复上次未完成的学习么？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		EnglishNMActivity r = Robolectric.buildActivity(EnglishNMActivity.class, next(su, EnglishNMActivity.class)).setup().get();
		assertEquals("第2单元", text(r, R.id.english_title));
		assertEquals(word, text(r, R.id.title));
		assertEquals("5/10", text(r, R.id.english_word_count));
		assertEquals(score, text(r, R.id.english_total_score));
		// Once resumed, the unfinished session is no longer pending.
		assertFalse(MainApp.CheckUnfinishLog());
		// The same question with its miss: same choices, the wrong one struck with its English shown.
		for (int i = 0; i < choices.size(); i++)
			assertEquals(choices.get(i), r.l.listItem.get(i).english);
		assertEquals(word, r.l.listItem.get(r.l.intCurrentAnswer).english);
		assertTrue(r.adapter.marked[wrong]);
		assertEquals(View.VISIBLE, r.l.listItem.get(wrong).showWord);
		// The right tap after that miss is neither rated nor counted.
		tap(r, true);
		assertEquals("", text(r, R.id.PerfNotic));
		assertEquals(score, text(r, R.id.english_total_score));
		assertEquals(4, r.l.intCorrectCount);
		// wordRound maps the round's fifth question (index 4) to its place in loadWordList.
		WordItem w = r.l.loadWordList.get(r.l.wordRound.get(4));
		assertEquals(0, w.correct);
		assertEquals(1, w.wrong);
	}

	@Test
	public void challengeShowsStartDrawsOtherUnitsAndSortsRoundsByCorrectRate() {
		MainMenuActivity menu = AppStart.firstStart();
		ActivityController<EnglishCMActivity> c = openUnit(menu, 1, SelectUnitCMActivity.class, 0, EnglishCMActivity.class);
		EnglishCMActivity a = c.get();
		// A challenge opens with a START banner instead of a round number, and shows the stats
		// panel.
		assertEquals("START", text(a, R.id.round_interval_round));
		assertEquals(View.VISIBLE, a.findViewById(R.id.StaticsLayout).getVisibility());
		// The unit's 10 words are asked; 30 words of 3 other units are only choices.
		assertEquals(10, a.l.int_AllWordCount);
		// The 10 asked words come first in loadWordList and the 30 choice-only words follow, so
		// indexes 10 to 39 are the extra units.
		assertEquals(40, a.l.loadWordList.size());
		Set<Integer> units = new HashSet<Integer>();
		for (int i = 10; i < 40; i++)
			units.add(a.l.loadWordList.get(i).unitId);
		assertEquals(3, units.size());
		assertFalse(units.contains(1));

		String missed = text(a, R.id.title);
		tap(a, false);
		// Pausing a challenge stores no unfinished session, unlike a daily one.
		c.pause();
		assertFalse(MainApp.CheckUnfinishLog());
		c.resume();
		// The first right tap answers the missed word without counting; the other 9 close the
		// first pass.
		for (int i = 0; i < 10; i++)
			tap(a, true);
		// The forced second round has all words again, the weakest first.
		assertEquals("1/10", text(a, R.id.english_word_count));
		// The missed word opens the second round because its correct rate is the lowest. 9 words
		// right on their first try out of 10 gives 90%.
		assertEquals(missed, text(a, R.id.title));
		assertEquals("正确率：90%", text(a, R.id.persentage));
		for (int i = 0; i < 10; i++)
			tap(a, true);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, new DBAdapter(a).open().queryLog(null).getCount());
	}

	@Test
	public void top30FromTheMenuRunsOverTheWorstWordsWithoutLogRow() {
		MainMenuActivity menu = AppStart.firstStart();
		DBAdapter db = new DBAdapter(menu).open();
		// Takes the first 35 words by _id.
		Cursor cur = db.queryWord("", -1, 35, "_id");
		// 30 words right 5 times and wrong once; 5 wrong three times for one right, the worst.
		for (int i = 0; i < 35; i++, cur.moveToNext()) {
			WordItem w = new WordItem(cur);
			// The first 30 end up wrong once in six answers and the last 5 wrong three times in
			// four, so those 5 are the worst.
			w.correct = i < 30 ? 5 : 1;
			w.wrong = i < 30 ? 1 : 3;
			db.UpdateWord(w);
		}
		EnglishTagActivity a = SelectUnitTest.open(menu, 2, EnglishTagActivity.class);
		banner(a);
		assertEquals("错误率Top30的单词", text(a, R.id.english_title));
		// The session asks exactly 30 words; rows 31 to 35, the worst, must be among them.
		assertEquals(30, a.l.int_AllWordCount);
		Set<Integer> rows = new HashSet<Integer>();
		for (WordItem w : a.l.loadWordList)
			rows.add(w.rowId);
		for (int id = 31; id <= 35; id++)
			assertTrue(rows.contains(id));
		for (int i = 0; i < 60; i++)
			tap(a, true);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A Top30 session ends with its score dialog but writes no log row.
		assertEquals(0, db.queryLog(null).getCount());
		// Row 35 started at one right and ends at three, having been answered right once on each
		// pass of the 60 taps over 30 words.
		assertEquals(3, new WordItem(db.queryWord("_id = 35", null, 1, null)).correct);
	}

	@Test
	public void failedWordsListOpensTheWordDetail() {
		HashMap<String, String> word = new HashMap<String, String>();
		word.put("english", "abate");
		word.put("chinese", "减轻");
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		data.add(word);
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		FailedWordsActivity f = Robolectric.buildActivity(FailedWordsActivity.class,
				new Intent(ctx, FailedWordsActivity.class).putExtra("data", data)).setup().get();
		ListView list = (ListView) f.findViewById(R.id.failed_words_word_list);
		// The row is built from the adapter directly, so its Chinese text can be read without
		// laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("减轻", text(row, R.id.searching_listitem_chinese));
		list.performItemClick(row, 0, 0);
		assertEquals("abate", next(f, SingleWordShow.class).getStringExtra("word"));
	}

	@Test
	public void noteButtonStoresTheNoteOfTheWordShown() {
		EnglishNMActivity a = session(AppStart.firstStart(), 3);
		WordItem w = a.l.loadWordList.get(a.l.intCurrentIndex);
		a.findViewById(R.id.english_note).performClick();
		Intent n = next(a, NoteActivity.class);
		// The note button hands the shown word's row id to the note screen.
		assertEquals(w.rowId, n.getIntExtra("rowId", -1));
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class, n).setup().get();
		assertEquals(w.english, text(note, R.id.note_title));
		((TextView) note.findViewById(R.id.note_content)).setText("记住它");
		note.findViewById(R.id.note_submit).performClick();
		assertTrue(note.isFinishing());
		DBAdapter db = new DBAdapter(a).open();
		// Submitting saves the note under that row id and closes the screen.
		assertEquals("记住它", db.queryNote(w.rowId));
		// Reopened it shows the note; emptied, the note is deleted.
		note = Robolectric.buildActivity(NoteActivity.class, n).setup().get();
		assertEquals("记住它", text(note, R.id.note_content));
		((TextView) note.findViewById(R.id.note_content)).setText("");
		note.findViewById(R.id.note_submit).performClick();
		// Submitting an empty text deletes the note rather than storing an empty one.
		assertNull(db.queryNote(w.rowId));
	}

	@Test
	public void scoreFollowsAnswerTimeWrongTapsAndCombo() {
		EnglishNMActivity a = session(AppStart.firstStart(), 4);
		tap(a, true);
		// An instant answer gets the top rating; the waits below (3 s, then 7 s) lower it step by
		// step.
		assertEquals("魔法级!", text(a, R.id.PerfNotic));
		idle(3000);
		tap(a, true);
		assertEquals("厉害!", text(a, R.id.PerfNotic));
		assertEquals("得分：50", text(a, R.id.english_total_score));
		assertEquals("2 连击", text(a, R.id.combo));
		idle(7000);
		tap(a, true);
		assertEquals("一般", text(a, R.id.PerfNotic));
		// A wrong tap: Boo costs 10, ends the combo, strikes the row through and shows its English.
		int wrong = (a.l.intCurrentAnswer + 1) % 8;
		tap(a, false);
		assertEquals("一塌糊涂", text(a, R.id.PerfNotic));
		assertEquals("得分：50", text(a, R.id.english_total_score));
		assertEquals("", text(a, R.id.combo));
		assertTrue(a.adapter.marked[wrong]);
		assertEquals(View.VISIBLE, a.l.listItem.get(wrong).showWord);
		// The struck row no longer counts; the right tap after a miss is not judged.
		((ListView) a.findViewById(R.id.list)).performItemClick(null, wrong + 1, 0);
		tap(a, true);
		// Tapping the struck row again adds no second miss, and the right tap after the miss adds
		// no correct count, so 3 right answers stand.
		assertEquals(1, a.l.intBoo);
		assertEquals(3, a.l.intCorrectCount);
		assertEquals("得分：50", text(a, R.id.english_total_score));
	}

	/** The choice list's adapter: with no words it shows only spacers; with more than ten it shows every word. */
	@Test
	public void choiceListHoldsNoWordsAndManyWords() {
		EnglishNMActivity a = session(AppStart.firstStart(), 1);
		MySimpleAdapter empty = new MySimpleAdapter(a, R.layout.listitem, new ArrayList<WordItem>());
		// With no words, position 1 still yields a view, but it is an invisible spacer.
		assertEquals(View.INVISIBLE, empty.getView(1, null, null).getVisibility());
		ArrayList<WordItem> words = new ArrayList<WordItem>();
		// 11 words, cycling through the 8 choices, is more than ten.
		for (int i = 0; i < 11; i++)
			words.add(a.l.listItem.get(i % a.l.listItem.size()));
		MySimpleAdapter many = new MySimpleAdapter(a, R.layout.listitem, words);
		many.marked[10] = true;
		// Position 11 holds the eleventh word (index 10); being marked, it shows its English.
		assertEquals(words.get(10).english, text(many.getView(11, null, null), R.id.ItemCorrect));
	}

	@Test
	public void gradeScaleIs17PointsAWordForAAndPicksThePicture() {
		// 17 points a word for A: 170 over 10 words is A and 169 falls to A_Minus, while 272
		// reaches the top grade and 16 is F.
		assertEquals(ScoreGrade.A, Migration.GetScoreGrade(170, 10));
		assertEquals(ScoreGrade.A_Minus, Migration.GetScoreGrade(169, 10));
		assertEquals(ScoreGrade.BeyoundGod, Migration.GetScoreGrade(272, 10));
		assertEquals(ScoreGrade.F, Migration.GetScoreGrade(16, 10));
		// gradeToSymble maps each grade to the picture shown next to a record.
		assertEquals(R.drawable.moyu, LearnRecordActivity.gradeToSymble(ScoreGrade.BeyoundGod));
		assertEquals(R.drawable.duola, LearnRecordActivity.gradeToSymble(ScoreGrade.S_Plus));
		assertEquals(R.drawable.chumushan, LearnRecordActivity.gradeToSymble(ScoreGrade.A));
		assertEquals(R.drawable.panghu, LearnRecordActivity.gradeToSymble(ScoreGrade.C));
		assertEquals(R.drawable.daxiong, LearnRecordActivity.gradeToSymble(ScoreGrade.C_Minus));
	}
}
