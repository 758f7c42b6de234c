// Stand-in for the iFlytek speech synthesizer, which can't be had here: it hands the text to the
// platform's TextToSpeech, with the speed and volume it was given.
package com.iflytek.speech;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

public class SynthesizerPlayer {
	private final TextToSpeech tts;
	private float volume = 1f;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context, null);
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context);
	}

	public void setVoiceName(String name) {
	}

	/** Speed 0..100, 50 being normal. */
	public void setSpeed(int speed) {
		tts.setSpeechRate(speed / 50f);
	}

	/** Volume 0..200, 100 being normal. */
	public void setVolume(int volume) {
		this.volume = Math.min(volume / 100f, 1f);
	}

	public void playText(String text, String params, Object listener) {
		Bundle bundle = new Bundle();
		bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, null);
	}

	public void cancel() {
		tts.stop();
	}
}
