// Stand-in for the iFlytek speech SDK's recognition result, which can't be had here.
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
