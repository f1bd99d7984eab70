// Stand-in for the ad mediation SDK's full-screen interstitial: showAd plays it through at once,
// on the caller's thread: shown, video complete, closed.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

public class MMFullScreenInterstitialAd {
  public interface FullScreenInterstitialAdInteractionListener {
    void onAdClosed(MMFullScreenInterstitialAd ad);

    void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

    void onAdShown(MMFullScreenInterstitialAd ad);

    void onAdVideoComplete(MMFullScreenInterstitialAd ad);

    void onAdRenderFail(MMFullScreenInterstitialAd ad, int errCode, String errMsg);

    void onAdClicked(MMFullScreenInterstitialAd ad);
  }

  private FullScreenInterstitialAdInteractionListener listener;

  MMFullScreenInterstitialAd() {
  }

  public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
    this.listener = listener;
  }

  /**
   * Ignores the activity and never reports a skip, click or render failure, which the real ad can.
   */
  public void showAd(Activity activity) {
    listener.onAdShown(this);
    listener.onAdVideoComplete(this);
    listener.onAdClosed(this);
  }
}
