/*
 * Drives the word detail screen through Robolectric to check that it shows the word, its correct
 * rate and its web translation, speaks the word, and saves marks and a note to the database. A
 * local dictionary site in DictSite serves the translation pages; the second test stops that site
 * so the screen has to use a page already stored in the database or show a failure. The open
 * helper starts the screen with a word extra and waits for loading to end; close presses back and
 * runs the rest of the lifecycle, and only after that is the database checked.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ZipUtil;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.util.WordItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The word detail. */
@RunWith(RobolectricTestRunner.class)
public class SingleWordShowTest {
	/**
	 * Stays null when a test never starts the site, so tearDown skips stopping it.
	 */
	private HttpServer site;

	/**
	 * Runs even after a failed test, so a site left running or cached pages never leak into the
	 * next test.
	 */
	@After
	public void tearDown() {
		if (site != null)
			DictSite.stop(site);
		DictSite.clear();
	}

	/** Opens the word detail as the search screen does and waits for its web translation. */
	static ActivityController<SingleWordShow> open(String word) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<SingleWordShow> show = Robolectric
				.buildActivity(SingleWordShow.class, new Intent(context, SingleWordShow.class).putExtra("word", word))
				.setup();
		// The translation loads off the main thread, and the progress view turning GONE is the
		// sign that it has finished.
		AppStart.waitFor(() -> show.get().findViewById(R.id.single_progress).getVisibility() == View.GONE);
		return show;
	}

	static void close(ActivityController<SingleWordShow> show) {
		show.get().findViewById(R.id.single_bk).performClick();
		assertTrue(show.get().isFinishing());
		// The pause, stop and destroy steps run before the caller reads the database, so whatever
		// the screen saves while it goes away is already written.
		show.pause().stop().destroy();
	}

	static String text(ActivityController<SingleWordShow> show, int id) {
		return ((TextView) show.get().findViewById(id)).getText().toString();
	}

	static int background(ActivityController<SingleWordShow> show, int id) {
		// Only works for a plain colour background; any other drawable throws ClassCastException.
		return ((ColorDrawable) show.get().findViewById(id).getBackground()).getColor();
	}

	@Test
	public void showsWordFromSiteSpeaksSavesMarksAndNote() throws Exception {
		// The site starts before the first start and the opening of the word, so the fetch for
		// abate is answered.
		site = DictSite.start();
		AppStart.firstStart();
		ActivityController<SingleWordShow> show = open("abate");
		assertEquals("abate", text(show, R.id.single_Title));
		assertEquals("100%", text(show, R.id.english_correctRate));
		assertEquals(Color.BLUE, background(show, R.id.english_correctRate));
		assertEquals("v. 减轻，减少\n", text(show, R.id.single_powerTrans));

		// pref_tts 1: the speak button speaks through TextToSpeech.
		TextToSpeech tts = ReflectionHelpers.getField(show.get(), "mTts");
		// Reports the engine as ready, as the platform would once the engine is created, before
		// the speak button is pressed.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		show.get().findViewById(R.id.single_voice).performClick();
		assertEquals("abate", shadowOf(tts).getLastSpokenText());

		// Marks toggle (wrong on, known on then off) and the note is typed.
		show.get().findViewById(R.id.english_mark_aways_wrong).performClick();
		show.get().findViewById(R.id.english_mark_known).performClick();
		assertEquals(Color.YELLOW, background(show, R.id.english_mark_known));
		show.get().findViewById(R.id.english_mark_known).performClick();
		// Pressing known a second time turns it off again, and the button goes back to a
		// translucent grey: alpha 160, RGB 208, 208, 208.
		assertEquals(Color.argb(160, 208, 208, 208), background(show, R.id.english_mark_known));
		show.get().findViewById(R.id.single_word_note_button).performClick();
		((EditText) show.get().findViewById(R.id.single_word_note_text)).setText("记住它");
		close(show);

		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		WordItem word = new WordItem(db.queryWord("abate"));
		// After wrong was turned on and known was turned on then off, the stored mark is 1.
		assertEquals(1, word.mark);
		assertEquals("记住它", db.queryNote(word.rowId));

		// Next time the marks and the note are there; an emptied note is deleted.
		show = open("abate");
		assertEquals(Color.RED, background(show, R.id.english_mark_aways_wrong));
		EditText note = (EditText) show.get().findViewById(R.id.single_word_note_text);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals("记住它", note.getText().toString());
		note.setText("");
		close(show);
		// Clearing the note text and closing removes the row, so queryNote returns null.
		assertNull(db.queryNote(word.rowId));
		db.close();
	}

	@Test
	public void storedPageWithoutNetworkElseFailureAndSpeechStandIn() throws Exception {
		site = DictSite.start();
		// Stopping the site right after it starts leaves nothing answering on its address, so any
		// network fetch fails.
		DictSite.stop(site);
		AppStart.firstStart();
		// commit writes the choice before the screen is opened, so pref_tts 2 is already in force
		// when the screen reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_tts", "2").commit();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// The page is stored compressed under the word, in the shape the screen parses: the
		// phrsListTab entries and the powerTrans span.
		db.insertWebTrans("abhor", ZipUtil.compressByte("<div id=\"phrsListTab\"><div class=\"trans-container\">"
				+ "<li>v. 憎恶</li></div></div><div id=\"powerTrans\"><span>存储的释义</span></div>"));
		db.close();

		ActivityController<SingleWordShow> show = open("abhor");
		assertEquals("存储的释义\n", text(show, R.id.single_powerTrans));
		// pref_tts 2: the speech stand-in speaks.
		TextToSpeech tts = ReflectionHelpers.getField(show.get(), "mTts");
		show.get().findViewById(R.id.single_voice).performClick();
		assertEquals("abhor", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// The screen's own mTts instance stays silent, which shows the speech went through the
		// other engine.
		assertNull(shadowOf(tts).getLastSpokenText());
		close(show);

		show = open("abjure");
		assertEquals("获取网络释义失败！", text(show, R.id.single_powerTrans));
		// With no stored page and no network, the failure message is shown and the speak button is
		// hidden.
		assertEquals(View.GONE, show.get().findViewById(R.id.single_voice).getVisibility());
		close(show);
	}
}
