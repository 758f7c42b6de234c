/*
 * Builds horizontal slide animations: each factory passes a start and end X to slide, which makes
 * a TranslateAnimation with no vertical movement, a 300 ms duration and an accelerating curve.
 */
package com.valvador.englishlearnerGRE;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the page flippers: a page moves one full width, in from or out to a side.
 */
public class AnimUtil {
	private static final int DURATION = 300;

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	private static Animation slide(float fromX, float toX) {
		// RELATIVE_TO_PARENT makes 1.0 one full parent width, so -1 to 0 brings a page in from the
		// left edge and 0 to 1 pushes it out to the right.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
