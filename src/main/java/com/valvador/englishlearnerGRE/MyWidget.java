/*
 * A home-screen widget provider that passes its work to a service in this package. Each update
 * broadcast starts the service with the immediate-update action, and removing the last widget
 * instance starts it with the stop action. The other callbacks only log.
 */
package com.valvador.englishlearnerGRE;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyWidget extends AppWidgetProvider {

	/**
	 * Actions are compared as exact strings, so these values must match, spelling included,
	 * whatever the service and any intent filters use.
	 */
	public final static String ACTION_APP_WIDGET_PREV = "com.valvador.englishleanerGRE.MyWidget.PREV";
	public final static String ACTION_APP_WIDGET_NEXT = "com.valvador.englishleanerGRE.MyWidget.NEXT";
	public final static String ACTION_APP_WIDGET_SERVICE = "com.valvador.englishleanerGRE.MyWidget.IMM_UPDATE_SERVICE";
	public final static String ACTION_APP_WIDGET_STP_SERVICE = "com.valvador.englishleanerGRE.MyWidget.STP_UPDATE_SERVICE";
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.v("ELWidget","onDisabled");
        // An intent with only an action cannot start a service on current Android, so setPackage
        // makes it explicit to this app.
        context.startService(new Intent(ACTION_APP_WIDGET_STP_SERVICE).setPackage(context.getPackageName()));
	}



	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);		
		Log.v("ELWidget","onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.v("ELWidget","onUpdate");
        // The widget ids are not passed on, so the service starts the same way however many
        // instances need updating.
        context.startService(new Intent(ACTION_APP_WIDGET_SERVICE).setPackage(context.getPackageName()));
	}
        
     // detect when screen turn on or turn off
        BroadcastReceiver mIntentReceiver = new BroadcastReceiver(){
        	@Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                } 
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals (Intent.ACTION_SCREEN_ON)) {
                    	Log.v("ELWidget","ScreenOn");
                    } else if (action.equals (Intent.ACTION_SCREEN_OFF)) {
                    	Log.v("ELWidget","ScreenOff");
                    }

                } else {
                    return;
                }
        	}
        };
	
}
