/*
 * Runs a home-screen widget that steps through words. Start commands from the widget's prev and
 * next buttons move backward or forward, and a screen-on broadcast advances it by one word. update
 * builds the receiver registration, AppWidgetManager and RemoteViews on first use, and reloads the
 * word list from MainApp when the list is missing or more than a day old. It then shows either a
 * placeholder with hidden buttons for an empty list or the next word. goPrev and goNext wrap
 * currentIndex around the list, and setPos pushes the title, the translation and a tap action that
 * opens SingleWordShow.
 */
package com.valvador.englishlearnerGRE.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MyWidget;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ui.SingleWordShow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UpdateService extends Service {

	ComponentName thisWidget;
	AppWidgetManager manager;
	RemoteViews remoteViews;
	ArrayList<HashMap<String, String>> wordlist = null;
	/**
	 * Starts at -1 so the first goNext lands on index 0.
	 */
	int currentIndex = -1;
	Date lastUpdateDate;
	boolean mIsScreenOn = false;

	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals(Intent.ACTION_SCREEN_ON)) {
						Log.i("ELWidget", "ScreenOn");
						mIsScreenOn = true;
						// Each time the screen turns on, the widget advances one word.
						update();
					} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						Log.i("ELWidget", "ScreenOff");
						mIsScreenOn = false;
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is only registered inside InitRemoteView, which also sets manager.
		if (manager != null)
			unregisterReceiver(mIntentReceiver);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.i("ELWidget", "onStart");
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(MyWidget.ACTION_APP_WIDGET_PREV)) {
					goPrev();
				} else if (action.equals(MyWidget.ACTION_APP_WIDGET_NEXT)) {
					goNext();
				} else if (action.equals(MyWidget.ACTION_APP_WIDGET_SERVICE)) {
					// thisWidget is set only during initialisation, so a repeated service action
					// does not advance the word once the widget is set up.
					if (thisWidget == null) {
						update();
					}
				} else if (action.equals(MyWidget.ACTION_APP_WIDGET_STP_SERVICE)) {
					// Stopping the service leads to onDestroy, which unregisters the screen
					// receiver.
					stopSelf();
				}
			}
		}
	}

	/**
	 * Called only from update while manager is null, so the receiver is registered once per
	 * service instance.
	 */
	private void InitRemoteView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mIntentReceiver, filter);

		thisWidget = new ComponentName(this, MyWidget.class);
		manager = AppWidgetManager.getInstance(this);
		remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
		linkButtons(this, remoteViews);
	}

	private void linkButtons(Context context, RemoteViews views) {

		ComponentName serName = new ComponentName(context, UpdateService.class);

		Intent intent = new Intent(MyWidget.ACTION_APP_WIDGET_PREV);
		intent.setComponent(serName);

		// Both buttons use request code 0, but their intents have different actions, so they get
		// separate PendingIntents.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.prevBtn, pendingIntent);

		intent = new Intent(MyWidget.ACTION_APP_WIDGET_NEXT);
		intent.setComponent(serName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.nextBtn, pendingIntent);
	}

	private void update() {
		Log.i("ELWidget", "update");
		if (manager == null) {
			InitRemoteView();
		}

		Date now = new Date();
		// reload the word list at most once a day
		if (wordlist == null || lastUpdateDate == null || now.getTime() - lastUpdateDate.getTime() > 1000 * 60 * 60
				* 24) {
			reloadWordList();
			lastUpdateDate = now;
		}
		// An empty list, even right after a reload, shows the placeholder and hides both buttons.
		if (wordlist.size() == 0) {
			remoteViews.setTextViewText(R.id.title, "Unavaliable Now");
			remoteViews.setTextViewText(R.id.translate, "这里将会复习薄弱的单词");
			remoteViews.setViewVisibility(R.id.prevBtn, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.nextBtn, View.INVISIBLE);
			manager.updateAppWidget(thisWidget, remoteViews);
		} else {
			remoteViews.setViewVisibility(R.id.prevBtn, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.nextBtn, View.VISIBLE);
			// manager and wordlist are both set at this point, so goNext does not call update
			// again.
			goNext();
		}
	}

	public void reloadWordList() {
		Log.v("ELWidget", "reloadWordList");
		// The clone gives the service its own list object, while the maps inside it are still
		// shared with MainApp.
		wordlist = (ArrayList<HashMap<String, String>>) MainApp.LoadWordForWidget().clone();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i("ELWidget", "onStart");
		return mBinder;
	}

	private final IBinder mBinder = new UpdateServiceBinder();

	public class UpdateServiceBinder extends Binder {
		UpdateService getService() {
			return UpdateService.this;
		}
	}

	private void setPos(int index, AppWidgetManager manager, ComponentName thisWidget) {
		remoteViews.setTextViewText(R.id.title, wordlist.get(index).get("ItemTitle"));
		remoteViews.setTextViewText(R.id.translate, wordlist.get(index).get("ItemText"));

		Intent intent = new Intent();
		intent.setClass(this, SingleWordShow.class);
		intent.putExtra("word", wordlist.get(index).get("ItemTitle"));
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extra with the current word.
		PendingIntent pi = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ELWidget, pi);

		manager.updateAppWidget(thisWidget, remoteViews);
	}

	private void goPrev() {
		// After this update call the list may still be empty; update then shows the placeholder.
		if (wordlist == null || manager == null) {
			update();
		}
		if (wordlist.size() == 0)
			return;
		// On a fresh service update has already moved to index 0, so with 5 words the first prev
		// press then wraps to index 4.
		currentIndex = currentIndex == 0 ? wordlist.size() - 1 : currentIndex - 1;
		setPos(currentIndex, manager, thisWidget);
	}

	private void goNext() {
		// On a fresh service update itself calls goNext, and this call then advances again, so the
		// first next press shows index 1 (index 0 if there is only one word).
		if (wordlist == null || manager == null) {
			update();
		}
		if (wordlist.size() == 0)
			return;
		// Wraps around from the last word back to 0, also when a reload shortened the list.
		currentIndex = currentIndex >= wordlist.size() - 1 ? 0 : currentIndex + 1;
		setPos(currentIndex, manager, thisWidget);
	}
}
