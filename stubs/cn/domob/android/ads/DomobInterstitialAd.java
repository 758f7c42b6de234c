// Stand-in for the Domob interstitial ad, which can't be had here: no ad is ever fetched, so it
// is never ready and every load reports NO_FILL to the listener.
package cn.domob.android.ads;

import android.content.Context;

public class DomobInterstitialAd {
	private DomobInterstitialAdListener listener;

	public DomobInterstitialAd(Context context, String publisherId, String size) {
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		if (listener != null)
			listener.onInterstitialAdFailed(DomobAdManager.ErrorCode.NO_FILL);
	}

	public boolean isInterstitialAdReady() {
		return false;
	}

	public void showInterstitialAd(Context context) {
	}
}
