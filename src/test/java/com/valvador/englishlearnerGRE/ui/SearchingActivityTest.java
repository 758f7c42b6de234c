/*
 * Drives the search screen. From the menu, with a DictSite server running, typing narrows by word
 * and then by meaning, and a tapped row opens its detail, where a mark is set. The test then
 * filters by mark through the tag spinner, fills the field from dictation results and goes home. A
 * second test opens the screen with a UnitId extra and expects only that unit's words. rows reads
 * the list adapter's cursor after idling, and tearDown stops the server and calls DictSite.clear
 * after each test.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.iflytek.speech.RecognizerResult;
import com.sun.net.httpserver.HttpServer;
import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchingActivityTest {
	/**
	 * Holds the server from DictSite.start so tearDown can stop it; it stays null in the test that
	 * starts none.
	 */
	private HttpServer site;

	@After
	public void tearDown() {
		if (site != null)
			DictSite.stop(site);
		DictSite.clear();
	}

	/** Rows of the list: word, or word@unit. */
	static List<String> rows(Activity search, boolean withUnit) {
		// Idling first lets filtering posted on the main looper swap in the new cursor.
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = ((CursorAdapter) ((ListView) search.findViewById(R.id.searching_results)).getAdapter()).getCursor();
		List<String> rows = new ArrayList<String>();
		// Column 1 is read as the word and column 2 as the unit. Nothing is added when the cursor
		// is null, or when it is empty, since moveToFirst then returns false.
		for (boolean more = c != null && c.moveToFirst(); more; more = c.moveToNext())
			rows.add(c.getString(1) + (withUnit ? "@" + c.getInt(2) : ""));
		return rows;
	}

	@Test
	public void searchFromMenuFiltersOpensDetailAndGoesHome() throws Exception {
		site = DictSite.start();
		MainMenuActivity menu = AppStart.firstStart();
		((GridView) menu.findViewById(R.id.main_menu_gridview)).performItemClick(null, 3, 3);
		SearchingActivity search = Robolectric
				.buildActivity(SearchingActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("搜索", search.getTitle());
		assertTrue((search.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// With no filter the list holds 200 words, 20 units of 10.
		assertEquals(200, rows(search, false).size());

		// Typing narrows by word, then by meaning.
		EditText field = (EditText) search.findViewById(R.id.searching_search_field);
		// "ab" leaves several matches and the added "a" leaves only abate, so the filter reruns on
		// each change of the text.
		field.setText("ab");
		assertTrue(rows(search, false).size() < 200);
		field.append("a");
		assertEquals(Arrays.asList("abate"), rows(search, false));
		// A meaning matches too: three words for 减轻, in cursor order.
		field.setText("减轻");
		assertEquals(Arrays.asList("abate", "assuage", "mitigate"), rows(search, false));

		// A row tap opens the word detail; a mark given there is saved on close.
		ListView list = (ListView) search.findViewById(R.id.searching_results);
		// The row view comes from the adapter, and position 2 is mitigate. The word is passed to
		// SingleWordShow as the word extra.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(SingleWordShow.class.getName(), detail.getComponent().getClassName());
		assertEquals("mitigate", detail.getStringExtra("word"));
		ActivityController<SingleWordShow> show = Robolectric.buildActivity(SingleWordShow.class, detail).setup();
		// Waits until the progress view is hidden, so the detail has loaded before the mark is
		// tapped.
		AppStart.waitFor(() -> show.get().findViewById(R.id.single_progress).getVisibility() != android.view.View.VISIBLE);
		show.get().findViewById(R.id.english_mark_haveto).performClick();
		show.get().findViewById(R.id.single_bk).performClick();
		assertTrue(show.get().isFinishing());
		// The controller is driven through pause, stop and destroy, so the mark is saved the way a
		// real close saves it.
		show.pause().stop().destroy();

		// The tag spinner (all, then marks 1, 2, 4, 8) finds the word under its mark only.
		Spinner tag = (Spinner) search.findViewById(R.id.searching_tag);
		for (int position = 0; position < 5; position++) {
			tag.setSelection(position);
			// The haveto mark falls under position 3, so mitigate appears only there and under
			// position 0.
			assertEquals(position == 0 || position == 3, rows(search, false).contains("mitigate"));
		}
		tag.setSelection(3);
		assertEquals(Arrays.asList("mitigate"), rows(search, false));

		// Dictation results go into the field and search.
		tag.setSelection(0);
		field.setText("");
		// With the last flag true, the pieces "aba" and "te。" are expected to be joined without
		// the trailing "。" into abate, which also runs the search.
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(new RecognizerResult("aba"));
		results.add(new RecognizerResult("te。"));
		search.onResults(results, true);
		assertEquals("abate", field.getText().toString());
		assertEquals(Arrays.asList("abate"), rows(search, false));
		// A result list returned through onActivityResult under request code 8074 with RESULT_OK
		// also fills the field and searches.
		search.onActivityResult(8074, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("assuage"))));
		assertEquals(Arrays.asList("assuage"), rows(search, false));

		// Home returns to the main menu.
		assertTrue(shadowOf(search).clickMenuItem(android.R.id.home));
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings the existing menu back instead of stacking another one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void unitIdListsThatUnitOnly() {
		AppStart.firstStart();
		// The unit arrives as the int extra UnitId, the same extra SelectUnit's long press sends.
		Bundle bd = new Bundle();
		bd.putInt("UnitId", 3);
		Intent intent = new Intent().putExtras(bd).setClassName("com.valvador.englishlearnerGRE",
				SearchingActivity.class.getName());
		SearchingActivity search = Robolectric.buildActivity(SearchingActivity.class, intent).setup().get();
		List<String> unit = rows(search, true);
		// Unit 3 holds 10 words, and the unit filter stays on while text is typed: of the three 减轻
		// words only assuage is in unit 3.
		assertEquals(10, unit.size());
		assertTrue(unit.contains("assuage@3"));
		((EditText) search.findViewById(R.id.searching_search_field)).setText("减轻");
		assertEquals(Arrays.asList("assuage@3"), rows(search, true));
	}
}
