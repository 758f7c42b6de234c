// Stand-in for the Domob ad SDK's interstitial listener, which can't be had here.
package cn.domob.android.ads;

public interface DomobInterstitialAdListener {
	void onInterstitialAdDismiss();

	void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode);

	void onInterstitialAdLeaveApplication();

	void onInterstitialAdPresent();

	void onInterstitialAdReady();

	void onLandingPageClose();

	void onLandingPageOpen();
}
