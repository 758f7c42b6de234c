// Stand-in for the AdView banner SDK, which can't be had here: an empty banner that shows no ad.
package com.kyview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {
	public AdViewLayout(Activity activity, String key) {
		super(activity);
	}
}
