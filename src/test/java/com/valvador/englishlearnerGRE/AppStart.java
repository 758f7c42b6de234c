package com.valvador.englishlearnerGRE;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.valvador.englishlearnerGRE.ui.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Starts the app the way a user does, for the tests. */
public class AppStart {
	/** Launches Splash from the launcher intent, as the home screen does. */
	public static Activity launch() {
		MainApp.isLogLoaded = false;
		MainApp.intPageNum = 0;
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** First start: waits for the word book import, answers the word-order dialog and opens the menu. */
	public static MainMenuActivity firstStart() {
		Activity splash = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return openMenu(splash);
	}

	/** Waits until the splash has started the main menu, then starts it and waits for it to fill. */
	public static MainMenuActivity openMenu(Activity splash) {
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return startMenu(shadowOf(splash).getNextStartedActivity());
	}

	public static MainMenuActivity startMenu(Intent intent) {
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class, intent).setup();
		waitFor(() -> menu.get().findViewById(R.id.main_menu_water).getVisibility() == android.view.View.VISIBLE);
		return menu.get();
	}

	/** Runs the main looper until the condition holds; worker threads run meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
