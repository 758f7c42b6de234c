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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;

/** Job 19: the home-screen widget, updated by MyWidget through UpdateService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.TargetSdkServiceRule.class)
public class WidgetTest {

	/** Below target 21 a device accepts implicit service intents (MyWidget sends them); Robolectric never does. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class TargetSdkServiceRule extends ShadowContextImpl {
		@Override
		@Implementation
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	private UpdateService service;

	/** The widget as the home screen draws it from what the service last pushed. */
	private View widget() {
		return service.remoteViews.apply(RuntimeEnvironment.getApplication(), null);
	}

	private String shown() {
		View v = widget();
		return ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.translate)).getText();
	}

	/** Hands a service intent sent by the widget to UpdateService, where the manifest routes it. */
	private void deliver() {
		Application app = RuntimeEnvironment.getApplication();
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), app.getPackageManager().resolveService(sent, 0).serviceInfo.name);
		if (service == null)
			service = Robolectric.buildService(UpdateService.class, sent).create().get();
		service.onStartCommand(sent, 0, 1);
	}

	private void update() {
		Application app = RuntimeEnvironment.getApplication();
		new MyWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { 1 });
		deliver();
	}

	private void tap(int id) {
		widget().findViewById(id).performClick();
		deliver();
	}

	@Test
	public void showsSavedWordsStepsAroundAndOpensTheWord() {
		ArrayList<HashMap<String, String>> words = new ArrayList<HashMap<String, String>>();
		for (String[] w : new String[][] { { "abate", "减轻" }, { "aberrant", "异常的" }, { "abeyance", "中止" } }) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("english", w[0]);
			m.put("chinese", w[1]);
			words.add(m);
		}
		MainApp.SaveWordForWidget(words);
		update();
		assertEquals("abate 减轻", shown());
		tap(R.id.nextBtn);
		assertEquals("aberrant 异常的", shown());
		tap(R.id.nextBtn);
		tap(R.id.nextBtn);
		assertEquals("abate 减轻", shown());
		tap(R.id.prevBtn);
		assertEquals("abeyance 中止", shown());
		// A second update request while the widget is set up leaves the word shown.
		update();
		assertEquals("abeyance 中止", shown());

		Application app = RuntimeEnvironment.getApplication();
		widget().findViewById(R.id.ELWidget).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleWordShow.class.getName(), open.getComponent().getClassName());
		assertEquals("abeyance", open.getStringExtra("word"));
	}

	@Test
	public void noSavedWordsShowsThePlaceholder() {
		update();
		assertEquals("Unavaliable Now 这里将会复习薄弱的单词", shown());
		assertEquals(View.INVISIBLE, widget().findViewById(R.id.nextBtn).getVisibility());
		assertEquals(View.INVISIBLE, widget().findViewById(R.id.prevBtn).getVisibility());
	}
}
