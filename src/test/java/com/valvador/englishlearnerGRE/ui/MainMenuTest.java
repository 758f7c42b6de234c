/*
 * Checks the main menu grid after first start: the eight entries, the picture each shows, the
 * screen each tap starts, and the top padding of the progress water when there are no stars. A
 * second test marks thirty words wrong directly in the database and starts a new menu, expecting
 * the third entry to unlock and open EnglishTagActivity. A third test sends a message to the
 * menu's handler, which should raise a dialog whose positive button stores a medal.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.util.WordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

/** The main menu's entries, pictures, progress water and the Top30 lock. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void entriesShowPicturesAndOpenTheirScreens() {
		MainMenuActivity menu = AppStart.firstStart();
		GridView grid = (GridView) menu.findViewById(R.id.main_menu_gridview);
		assertEquals(8, grid.getCount());
		int[] pictures = { R.drawable.mm_rm, R.drawable.mm_cm, R.drawable.mm_lock, R.drawable.mm_search,
				R.drawable.mm_goal, R.drawable.log_record, R.drawable.mm_set, R.drawable.mm_about };
		Class<?>[] screens = { SelectUnit.class, SelectUnitCMActivity.class, null, SearchingActivity.class,
				MyAchieveActivity.class, LearnRecordActivity.class, Settings.class, AboutUs.class };
		// Each position must show its ItemImage and start the matching activity. Position 2 is
		// locked, so it starts nothing and only shows a toast, which is why its screen slot is
		// null.
		for (int i = 0; i < 8; i++) {
			assertEquals(pictures[i], ((HashMap<?, ?>) grid.getItemAtPosition(i)).get("ItemImage"));
			grid.performItemClick(null, i, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(next);
				assertEquals("多错一点再进这里吧", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
		// No stars yet: the water sits at the bottom, its top padding the whole free height.
		View water = menu.findViewById(R.id.main_menu_water);
		// The expected padding is the screen height minus 90 scaled pixels, truncated to int. For
		// example, a height of 800 with scaledDensity 1.5 gives 800 - 135 = 665.
		float density = menu.getResources().getDisplayMetrics().scaledDensity;
		int height = menu.getResources().getDisplayMetrics().heightPixels;
		assertEquals((int) (height - 90 * density), water.getPaddingTop());
	}

	@Test
	public void top30OpensWithThirtyWrongWords() {
		MainMenuActivity menu = AppStart.firstStart();
		DBAdapter db = new DBAdapter(menu).open();
		// The loop is a do-while, so it reads the cursor's current row before moving. The cursor
		// is therefore expected to sit on its first row already, and to hold the thirty words the
		// test marks.
		Cursor c = db.queryWord("", -1, 30, "word");
		do {
			WordItem w = new WordItem(c);
			w.wrong = 1;
			// Each row is rebuilt as a WordItem from the cursor and written back with wrong set to
			// 1.
			db.UpdateWord(w);
		} while (c.moveToNext());
		c.close();
		db.close();

		// A new menu is started after the update, so its grid is built again from the changed
		// words and position 2 now shows mm_wrong.
		menu = AppStart.startMenu(new Intent(menu, MainMenuActivity.class));
		GridView grid = (GridView) menu.findViewById(R.id.main_menu_gridview);
		assertEquals(R.drawable.mm_wrong, ((HashMap<?, ?>) grid.getItemAtPosition(2)).get("ItemImage"));
		grid.performItemClick(null, 2, 2);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(EnglishTagActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra returns the default 0 when the extra is absent, so this check also fails if
		// no mode is passed.
		assertEquals(1, next.getIntExtra("mode", 0));
	}

	@Test
	public void blessDialogGrantsTheBlessMedal() {
		// ShadowMediaPlayer needs media info for a data source before it can prepare it. This
		// registers the get_medal sound as a 100 ms clip so the medal sound can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valvador.englishlearnerGRE/" + R.raw.get_medal), new ShadowMediaPlayer.MediaInfo(100, 0));
		MainMenuActivity menu = AppStart.firstStart();
		// Message 3 is expected to raise the dialog titled 生日快乐; idling delivers the message.
		menu.mHandler.sendEmptyMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog bless = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("生日快乐", shadowOf(bless).getTitle().toString());
		bless.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A new MedalManager on the same context reads back the medal that confirming the dialog
		// stored.
		assertTrue(new MedalManager(menu).isMedalExisted(MedalManager.MEDAL_BLESS));
	}
}
