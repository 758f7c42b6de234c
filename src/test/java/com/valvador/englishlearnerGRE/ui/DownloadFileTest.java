package com.valvador.englishlearnerGRE.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** Job 16: a file served locally, downloaded by DownloadFile with the extras Settings sends. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
	static final byte[] DATA = new byte[20000];
	HttpServer server;
	CountDownLatch rest = new CountDownLatch(1);

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < DATA.length; i++)
			DATA[i] = (byte) (i * 7);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Half the file at once, the other half when the test lets it go.
		server.createContext("/tts.apk", ex -> {
			ex.sendResponseHeaders(200, DATA.length);
			OutputStream out = ex.getResponseBody();
			out.write(DATA, 0, DATA.length / 2);
			out.flush();
			try {
				rest.await();
			} catch (InterruptedException e) {
			}
			out.write(DATA, DATA.length / 2, DATA.length / 2);
			out.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	@After
	public void stop() {
		rest.countDown();
		server.stop(0);
	}

	private DownloadFile start(File target, boolean open) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFile.class)
				.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/tts.apk")
				.putExtra("targetfile", target.getPath()).putExtra("filename", "tts.apk")
				.putExtra("filedesc", "语音引擎").putExtra("open", open);
		DownloadFile df = Robolectric.buildActivity(DownloadFile.class, intent).setup().get();
		df.findViewById(R.id.download_tts_button_setup).performClick();
		TextView pro = (TextView) df.findViewById(R.id.download_tts_download_pro);
		AppStart.waitFor(() -> pro.getText().toString().equals("下载进度 - 50%"));
		return df;
	}

	@Test
	public void downloadsWithProgressThenAsksToInstall() throws Exception {
		File target = File.createTempFile("tts", ".apk");
		DownloadFile df = start(target, true);
		assertEquals("tts.apk", ((TextView) df.findViewById(R.id.download_tts_file_name)).getText().toString());
		rest.countDown();
		TextView pro = (TextView) df.findViewById(R.id.download_tts_download_pro);
		AppStart.waitFor(() -> pro.getText().toString().equals("下载完毕"));
		assertArrayEquals(DATA, Files.readAllBytes(target.toPath()));
		Intent install = shadowOf(df).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		File target = File.createTempFile("tts", ".apk");
		DownloadFile df = start(target, true);
		df.findViewById(R.id.download_tts_button_cancel).performClick();
		assertTrue(df.isFinishing());
		rest.countDown();
		df.dtask.join(10000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(target.length() < DATA.length);
		assertEquals(null, shadowOf(df).getNextStartedActivity());
	}
}
