/*
 * Runs the app-downloader library against an HTTP server in this JVM that sends a generated file
 * in two pieces, under the zh-rCN locale so the toast and notification texts are the Chinese ones.
 * The Server holds the second piece back on a latch, so the test can read the progress
 * notification while the download is still under way. It then releases the rest and checks the
 * saved file, the callback and the install intent. The @After method stops the server and opens
 * the latch, so a handler thread still waiting can finish.
 */
package com.valvador.englishlearnerGRE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.braneNix.download.AppDownloader;
import com.sun.net.httpserver.HttpServer;
import com.valvador.englishlearnerGRE.ui.ListUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The app downloader library called with the URL of a locally served APK. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AppDownloaderTest {
	/** Serves a file on 127.0.0.1: 1/part of it at once, the rest once the test counts down rest. */
	public static class Server {
		/**
		 * Byte i is (byte)(i * 7), so a chunk written at the wrong offset or dropped changes the
		 * content and fails the byte-for-byte comparison.
		 */
		public final byte[] data;
		/**
		 * Count of one: the handler blocks after the first piece until the test, or stop(), counts
		 * it down.
		 */
		public final CountDownLatch rest = new CountDownLatch(1);
		public final String url;
		final HttpServer http;

		/**
		 * size / part is integer division: Server(64 * 1024, 4) sends 16,384 bytes first and
		 * 49,152 later, and Server(2049, 2) sends 1,024 and then 1,025.
		 */
		public Server(int size, int part) throws IOException {
			data = new byte[size];
			for (int i = 0; i < size; i++)
				data[i] = (byte) (i * 7);
			// Port 0 lets the system choose a free port; the URL is built from the port actually
			// bound.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/app.apk", ex -> {
				// The full length goes in the headers up front, so the client knows the total and
				// can show a percentage before the rest arrives.
				ex.sendResponseHeaders(200, size);
				OutputStream out = ex.getResponseBody();
				out.write(data, 0, size / part);
				// Without the flush the first piece could sit in a buffer while the handler waits,
				// and the client would see no progress.
				out.flush();
				try {
					rest.await();
				} catch (InterruptedException e) {
				}
				out.write(data, size / part, size - size / part);
				out.close();
			});
			// Each exchange gets its own pool thread, so a handler blocked on the latch does not
			// hold up the server's dispatcher.
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			url = "http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk";
		}

		public void stop() {
			rest.countDown();
			http.stop(0);
		}

		/** Breaks the connection off before the rest is sent. */
		public void cut() {
			// Unlike stop(), this leaves the latch closed, so the second piece is never written
			// and the client's body ends short.
			http.stop(0);
		}
	}

	Server server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void downloadsWithNotificationProgressThenInstallsAndTells() throws Exception {
		// A quarter of 64 KiB arrives first (25%), so the progress text must show a value that is
		// neither 0% nor 100%.
		server = new Server(64 * 1024, 4);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		ListUnit caller = Robolectric.buildActivity(ListUnit.class).setup().get();
		String[] told = new String[3];

		// No network: it says so and downloads nothing; a later call with the network works.
		ConnectivityManager cm = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be put back once the no-network case is done.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		new AppDownloader(caller, server.url, "GRE", ".apk", "单词软件", "id7", "key7", null);
		assertTrue(ShadowToast.showedToast("请确定设备成功联接网络"));
		// The download directory may be missing or may exist but be empty; either way nothing was
		// saved.
		assertFalse(dir.exists() && dir.list().length > 0);
		shadowOf(cm).setActiveNetworkInfo(network);

		new AppDownloader(caller, server.url, "GRE", ".apk", "单词软件", "id7", "key7", (id, key, path) -> {
			told[0] = id;
			told[1] = key;
			told[2] = path;
		});
		NotificationManager nm = (NotificationManager) caller.getSystemService(Context.NOTIFICATION_SERVICE);
		// The regex accepts 1% to 99%; the held-back bytes keep the download from finishing before
		// this wait ends.
		AppStart.waitFor(() -> shadowOf(nm).size() == 1 && text(caller, nm, "uyun_progress_text").matches("[1-9][0-9]?%"));
		assertEquals("GRE.apk", text(caller, nm, "uyun_title"));
		assertEquals("单词软件", text(caller, nm, "uyun_description"));

		server.rest.countDown();
		// The third slot is filled last by the callback, so a non-null path marks the end of the
		// download.
		AppStart.waitFor(() -> told[2] != null);
		assertEquals(0, shadowOf(nm).size());
		File saved = new File(told[2]);
		// Canonical paths are compared so that relative or linked forms of the same directory
		// still match.
		assertEquals(dir.getCanonicalPath(), saved.getParentFile().getCanonicalPath());
		assertArrayEquals(server.data, Files.readAllBytes(saved.toPath()));
		assertEquals("id7 key7", told[0] + " " + told[1]);
		Intent install = shadowOf(caller).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** A text of the progress notification as the status bar draws it; its views are found by name. */
	private static String text(Context c, NotificationManager nm, String name) {
		// The notification's views come from a RemoteViews layout, so their ids are looked up by
		// name; apply inflates that layout the way the status bar would.
		int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
		return ((TextView) shadowOf(nm).getAllNotifications().get(0).contentView.apply(c, null).findViewById(id)).getText().toString();
	}
}
