package com.valvador.englishlearnerGRE.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MyWidget;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ui.SingleWordShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** The home-screen widget, updated by MyWidget through UpdateService. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Application app = RuntimeEnvironment.getApplication();
	UpdateService service;

	/** The widget as the home screen draws what the service last pushed. */
	private View widget() {
		return service.remoteViews.apply(app, null);
	}

	private String shown() {
		View v = widget();
		return ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.translate)).getText();
	}

	/** MyWidget.onUpdate (id 0) or a tap on a widget view; the service intent sent goes where the manifest routes it. */
	private void send(int id) {
		if (id == 0)
			new MyWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { 1 });
		else
			widget().findViewById(id).performClick();
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), app.getPackageManager().resolveService(sent, 0).serviceInfo.name);
		if (service == null)
			service = Robolectric.buildService(UpdateService.class, sent).create().get();
		service.onStartCommand(sent, 0, 1);
	}

	@Test
	public void showsSavedWordsStepsAroundAndOpensTheWord() {
		ArrayList<HashMap<String, String>> words = new ArrayList<HashMap<String, String>>();
		for (String w : new String[] { "abate#减轻", "aberrant#异常的", "abeyance#中止" }) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("english", w.split("#")[0]);
			m.put("chinese", w.split("#")[1]);
			words.add(m);
		}
		MainApp.SaveWordForWidget(words);
		send(0);
		assertEquals("abate 减轻", shown());
		send(R.id.nextBtn);
		assertEquals("aberrant 异常的", shown());
		send(R.id.nextBtn);
		send(R.id.nextBtn);
		assertEquals("abate 减轻", shown());
		send(R.id.prevBtn);
		assertEquals("abeyance 中止", shown());
		send(0); // a widget already set up keeps its word
		assertEquals("abeyance 中止", shown());

		widget().findViewById(R.id.ELWidget).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleWordShow.class.getName(), open.getComponent().getClassName());
		assertEquals("abeyance", open.getStringExtra("word"));
	}

	/** Saves the words as a finished session does. */
	private static void save(String... words) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String w : words) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("english", w);
			m.put("chinese", "-");
			list.add(m);
		}
		MainApp.SaveWordForWidget(list);
	}

	@Test
	public void stopBeforeAnyUpdateAndShorterDailyListKeepTheServiceUp() {
		// The last widget removed before the service ever updated: it stops without a crash.
		new MyWidget().onDisabled(app);
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(MyWidget.ACTION_APP_WIDGET_STP_SERVICE, stop.getAction());
		ServiceController<UpdateService> fresh = Robolectric.buildService(UpdateService.class, stop).create();
		fresh.get().onStartCommand(stop, 0, 1);
		fresh.destroy();

		// 上一个 on a fresh service with no words shows the placeholder.
		UpdateService empty = Robolectric.buildService(UpdateService.class).create().get();
		empty.onStartCommand(new Intent(MyWidget.ACTION_APP_WIDGET_PREV), 0, 1);
		assertEquals("Unavaliable Now", ((TextView) empty.remoteViews.apply(app, null).findViewById(R.id.title)).getText());

		// The third word shown, then the next day's list has one word: the screen turning on shows it.
		save("abate", "aberrant", "abeyance");
		send(0);
		send(R.id.nextBtn);
		send(R.id.nextBtn);
		assertEquals("abeyance -", shown());
		save("abhor");
		service.lastUpdateDate = new Date(System.currentTimeMillis() - 2 * 24 * 3600000L);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("abhor -", shown());
	}

	@Test
	public void noSavedWordsShowsThePlaceholder() {
		send(0);
		assertEquals("Unavaliable Now 这里将会复习薄弱的单词", shown());
		assertEquals(View.INVISIBLE, widget().findViewById(R.id.nextBtn).getVisibility());
		assertEquals(View.INVISIBLE, widget().findViewById(R.id.prevBtn).getVisibility());
	}
}
