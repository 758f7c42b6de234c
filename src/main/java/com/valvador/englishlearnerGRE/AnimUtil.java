package com.valvador.englishlearnerGRE;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

// SHELL: to be written under issue 3.
public class AnimUtil {
	public static Animation inFromLeftAnimation() { return new TranslateAnimation(0, 0, 0, 0); }
	public static Animation outToRightAnimation() { return new TranslateAnimation(0, 0, 0, 0); }
	public static Animation inFromRightAnimation() { return new TranslateAnimation(0, 0, 0, 0); }
	public static Animation outToLeftAnimation() { return new TranslateAnimation(0, 0, 0, 0); }
}
