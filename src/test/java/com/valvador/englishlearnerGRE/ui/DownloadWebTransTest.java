/*
 * Drives the screen that fetches a web translation page for each word of the book and stores it
 * compressed. setUp starts the dictionary server, which also points the JVM's HTTP proxy at it, so
 * the screen's fetches reach that server. It then does a first start so the word book exists and
 * opens a database to inspect the stored pages. tearDown closes the database, stops the server and
 * then clears the proxy settings. One test runs the download to the end; the other cancels it part
 * way and checks that nothing more is written and no thread crashes.
 */
package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ZipUtil;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Downloading the web translations of the whole word book. */
@RunWith(RobolectricTestRunner.class)
public class DownloadWebTransTest {
	private HttpServer site;
	private DBAdapter db;

	@Before
	public void setUp() throws Exception {
		site = DictSite.start();
		AppStart.firstStart();
		db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void tearDown() {
		db.close();
		DictSite.stop(site);
		DictSite.clear();
	}

	/** Opens the screen as the settings entry does and presses start. */
	private ActivityController<DownloadWebTrans> start() {
		// setup() takes the screen through create, start and resume before start is pressed.
		ActivityController<DownloadWebTrans> screen = Robolectric.buildActivity(DownloadWebTrans.class,
				new Intent(RuntimeEnvironment.getApplication(), DownloadWebTrans.class)).setup();
		screen.get().findViewById(R.id.web_trans_startBtn).performClick();
		return screen;
	}

	private static int progress(Activity screen) {
		return ((ProgressBar) screen.findViewById(R.id.web_trans_progress)).getProgress();
	}

	private int stored() {
		int n = 0;
		// Counts stored pages by looking each word of the book up in turn; column 1 of the word
		// cursor is read as the word. The do-while reads the current row before moving, so the
		// cursor must already sit on a first row.
		Cursor words = db.queryWord("", -1, 0, null);
		do {
			Cursor c = db.getWebTrans(words.getString(1));
			n += c.getCount();
			c.close();
		} while (words.moveToNext());
		words.close();
		return n;
	}

	@Test
	public void storesOneCompressedPagePerWordSkippingStoredOnes() {
		// A page stored before the run must survive unchanged, because words that already have a
		// page are skipped.
		db.insertWebTrans("abate", ZipUtil.compressByte("stored before"));
		ActivityController<DownloadWebTrans> screen = start();
		screen.get().findViewById(R.id.web_trans_startBtn).performClick(); // a second tap changes nothing
		ProgressBar bar = (ProgressBar) screen.get().findViewById(R.id.web_trans_progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The maximum equals the number of words in the book, and the bar reaches it once every
		// word has been handled.
		assertEquals(200, bar.getMax());
		AppStart.waitFor(() -> bar.getProgress() == 200);
		assertEquals("正在下载 - zealot", ((TextView) screen.get().findViewById(R.id.web_trans_detail)).getText().toString());
		// 200 pages in all, one per word: the one stored beforehand plus one for each downloaded
		// word.
		assertEquals(200, stored());
		Cursor c = db.getWebTrans("abate");
		assertEquals("stored before", ZipUtil.decompressByte(c.getBlob(2)));
		c = db.getWebTrans("mitigate");
		byte[] page = c.getBlob(2);
		// 0x1f is the first byte of the gzip magic number, so the stored blob is the compressed
		// page rather than the raw HTML.
		assertEquals(0x1f, page[0] & 0xff);
		assertTrue(ZipUtil.decompressByte(page).contains("<li>v. 减轻，缓和</li>"));
		screen.pause().stop().destroy();
	}

	@Test
	public void cancelStopsTheDownloadWithoutCrashing() throws Exception {
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Exceptions thrown on the download thread after the screen is gone go to the default
		// handler, so the test collects them there and puts the previous handler back in finally.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			ActivityController<DownloadWebTrans> screen = start();
			// Waits until at least one word has been handled, so the cancel below falls
			// mid-download.
			AppStart.waitFor(() -> progress(screen.get()) > 0);
			screen.get().findViewById(R.id.web_trans_cancelBtn).performClick();
			assertTrue(screen.get().isFinishing());
			screen.pause().stop().destroy();
			// The count taken at cancel must hold after half a second; a worker still running
			// would raise it.
			int atCancel = stored();
			Thread.sleep(500);
			assertEquals(atCancel, stored());
			// Fewer than 200 pages shows the cancel came before the end rather than after a
			// finished run.
			assertTrue(atCancel < 200);
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
