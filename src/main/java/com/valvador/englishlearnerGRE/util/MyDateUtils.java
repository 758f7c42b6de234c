/*
 * Turns a timestamp into a short relative label, going from coarse to fine: the full date for an
 * earlier year, month and day for an earlier month, then whole days, whole hours, or just now.
 */
package com.valvador.englishlearnerGRE.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.valvador.englishlearnerGRE.R;

import java.util.Date;

public class MyDateUtils extends DateUtils {

	public static String getSimpleRalativeString(Context c, long date){

		Date now = new Date();
		Date then = new Date(date);
		
		if (now.getYear() - then.getYear() > 0)
	        return DateFormat.format("yyyy年M月d日", then).toString();

		// Both month and day must be later; e.g. now March 5 and then February 10 fails the day
		// test and falls through to 23 days ago.
		if (now.getMonth() - then.getMonth() > 0 && now.getDate() - then.getDate() > 0)
	        return DateFormat.format("M月d日", then).toString();

		if (now.getTime() - then.getTime() > 24 * 3600 * 1000){
	        return c.getResources().getString(R.string.days_ago, (int)((now.getTime() - then.getTime()) / (24 * 3600 * 1000)));
		}
		
		if (now.getTime() - then.getTime() > 3600 * 1000){
	        return c.getResources().getString(R.string.hours_ago, (int)((now.getTime() - then.getTime()) / (3600 * 1000)));
		}
		
	        return c.getResources().getString(R.string.just_now);
	}
	
}
