package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.AppDownloaderTest;
import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

/** DownloadFile, with the extras Settings sends, fetching a locally served file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
	AppDownloaderTest.Server server;
	File target;
	DownloadFile df;
	TextView pro;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/** Starts the download of a file of size bytes and waits while its first half has come. */
	private void start(int size) throws Exception {
		server = new AppDownloaderTest.Server(size, 2);
		open(server.url);
		AppStart.waitFor(() -> pro.getText().toString().equals("下载进度 - " + size / 2 * 100 / size + "%"));
	}

	/** Opens the screen with the extras Settings sends and presses 安装. */
	private void open(String url) throws Exception {
		target = File.createTempFile("tts", ".apk");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFile.class).putExtra("url", url)
				.putExtra("targetfile", target.getPath()).putExtra("filename", "tts.apk")
				.putExtra("filedesc", "语音引擎").putExtra("open", true);
		df = Robolectric.buildActivity(DownloadFile.class, intent).setup().get();
		df.findViewById(R.id.download_tts_button_setup).performClick();
		pro = (TextView) df.findViewById(R.id.download_tts_download_pro);
	}

	@Test
	public void downloadsWithProgressThenAsksToInstall() throws Exception {
		// 2,049 bytes: the reads of 1,024 end on the range's last byte, which must still come.
		start(2049);
		server.rest.countDown();
		AppStart.waitFor(() -> pro.getText().toString().equals("下载完毕"));
		assertArrayEquals(server.data, Files.readAllBytes(target.toPath()));
		Intent install = shadowOf(df).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		start(20000);
		df.findViewById(R.id.download_tts_button_cancel).performClick();
		assertTrue(df.isFinishing());
		server.rest.countDown();
		df.dtask.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(target.length() < server.data.length);
		assertNull(shadowOf(df).getNextStartedActivity());
	}

	@Test
	public void brokenDownloadsSayTheyFailedAndCancelWorksWhileConnecting() throws Exception {
		// The connection breaks off half way.
		start(2049);
		server.cut();
		AppStart.waitFor(() -> pro.getText().toString().equals("下载失败"));
		assertNull(shadowOf(df).getNextStartedActivity());

		// A site that takes the connection and never answers: cancel while connecting, then it goes away.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		open("http://127.0.0.1:" + silent.getLocalPort() + "/tts.apk");
		AppStart.waitFor(() -> df.dtask.fds != null);
		df.findViewById(R.id.download_tts_button_cancel).performClick();
		assertTrue(df.isFinishing());
		silent.close();
		df.dtask.join(10000);
		assertFalse(df.dtask.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(df).getNextStartedActivity());
	}
}
