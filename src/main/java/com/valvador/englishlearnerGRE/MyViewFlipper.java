package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The page flipper of SelectUnit: ViewFlipper's slide animations, with the page shown kept in
 * intCurrentPage.
 */
public class MyViewFlipper extends ViewFlipper {
	public int intCurrentPage = 0;

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * SelectUnit turns the pages from its own gestures, in the opposite direction to ViewFlipper's,
	 * so the flipper takes no gesture of its own.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void showNext() {
		super.showNext();
		intCurrentPage = getDisplayedChild();
	}

	@Override
	public void showPrevious() {
		super.showPrevious();
		intCurrentPage = getDisplayedChild();
	}
}
