/*
 * Covers the splash screen: on the first start the word book is imported and a dialog asks for the
 * word order, then the menu opens; later starts go straight to the menu with no dialog. The
 * positive button keeps the book's order and the negative button spreads the 200 words over 20
 * units of 10. The tests also cover the buttons and the search key, leaving during the import, and
 * starting over a version 4 database. screenshot renders a view to a PNG file so the screens can
 * be looked at.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.util.WordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

/** The first start imports the word book and asks for the word order; later starts go to the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

	@Test
	public void firstStartImportsWordBookInOrderThenSecondStartGoesToMenu() throws IOException {
		Activity splash = AppStart.launch();
		screenshot(splash.getWindow().getDecorView(), "1-splash");
		// The import runs in the background, so the order dialog only appears after a wait.
		AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择词序", shadowOf(order).getTitle().toString());
		screenshot(order.getWindow().getDecorView(), "2-word-order");
		assertEquals("", ((android.widget.TextView) splash.findViewById(R.id.LblStartStatus)).getText().toString());

		// Positive keeps the book's order, so getWordOrder is false afterwards and unit 1 starts
		// with abate.
		order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainMenuActivity menu = AppStart.openMenu(splash);
		screenshot(menu.getWindow().getDecorView(), "3-main-menu");

		DBAdapter db = new DBAdapter(splash).open();
		assertEquals(200, db.queryWordCount(null));
		assertEquals("1", db.getConf("firstStart"));
		Cursor c = db.queryWordByUnit(new int[] { 1 });
		assertEquals(10, c.getCount());
		assertEquals("abate", new WordItem(c).english);
		c.close();
		db.close();
		assertTrue(!((MainApp) splash.getApplication()).getWordOrder(splash));

		// Clears the first run's dialog, so the null check below only sees dialogs from the second
		// launch.
		ShadowAlertDialog.reset();
		Activity second = AppStart.launch();
		MainMenuActivity menu2 = AppStart.openMenu(second);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The menu grid holds 8 cells.
		assertEquals(8, ((android.widget.GridView) menu2.findViewById(R.id.main_menu_gridview)).getCount());
	}

	@Test
	public void shuffledOrderSpreadsEveryWordOverTheUnits() {
		Activity splash = AppStart.launch();
		AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.openMenu(splash);

		assertTrue(((MainApp) splash.getApplication()).getWordOrder(splash));
		DBAdapter db = new DBAdapter(splash).open();
		HashSet<String> words = new HashSet<String>();
		// 20 units of 10 words make 200; putting them into a set proves no word appears twice. The
		// do-while reads the current row before moving, because the cursor comes back already on
		// its first row.
		for (int unit = 1; unit <= 20; unit++) {
			Cursor c = db.queryWordByUnit(new int[] { unit });
			assertEquals(10, c.getCount());
			do {
				words.add(new WordItem(c).english);
			} while (c.moveToNext());
			c.close();
		}
		db.close();
		assertEquals(200, words.size());
	}

	@Test
	public void buttonsAndSearchKeyOpenTheirScreens() {
		Activity splash = AppStart.launch();
		splash.findViewById(R.id.settingBtn).performClick();
		assertEquals(Settings.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.findViewById(R.id.bonusBtn).performClick();
		assertEquals(MyAchieveActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(SearchingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.findViewById(R.id.startBtn).performClick();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.startBtnTitle).getVisibility());
		// Waits for the log load started by the splash, so its background work does not run on
		// into the next test.
		AppStart.waitFor(() -> MainApp.isLogLoaded);
	}

	/** Start tapped during the first start's import: the import ends quietly, asking nothing and opening no second menu. */
	@Test
	public void leavingDuringTheImportAsksNothing() throws InterruptedException {
		// Resetting the flag makes the wait below wait for this run's load rather than one left
		// from an earlier test.
		MainApp.isLogLoaded = false;
		// Only created, not started or resumed, then left at once through the start button, so the
		// import is still running.
		ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).create();
		left.get().findViewById(R.id.startBtn).performClick();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
		AppStart.waitFor(() -> MainApp.isLogLoaded);
		// The sleep and the always-true wait give any result the import posts time to arrive
		// before the checks. The menu intent was already taken at the assertion above, so null
		// means no second screen was started.
		Thread.sleep(300);
		AppStart.waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		left.destroy();
	}

	/** An install over database version 4 (no log or conf table, an older word table) starts like a new one. */
	@Test
	public void upgradeFromDatabaseVersion4StartsLikeAFirstStart() {
		// Builds a version 4 database by hand, with a static word table and a note table but no
		// log or conf table, under the name the app opens.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("englishlearnerGRE.db"), null);
		old.execSQL("create table static (_id integer primary key autoincrement, word text not null,"
				+ " unit integer not null, type text not null, trans text not null)");
		old.execSQL("create table note (_id integer primary key, note text not null)");
		old.setVersion(4);
		old.close();
		AppStart.firstStart();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(200, db.queryWordCount(null));
		assertEquals("1", db.getConf("firstStart"));
		db.close();
	}

	/** Writes what the screen shows to target/screens, so a person can look at it. */
	static void screenshot(View view, String name) throws IOException {
		// The view is measured and laid out at a fixed 480 by 800 so it draws at that size even if
		// nothing has laid it out yet.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The screens system property can set the output folder; mkdirs creates it when missing.
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
