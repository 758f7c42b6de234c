// Stand-in for the iFlytek speech SDK's error, which can't be had here.
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
