// Stand-in for the ad mediation SDK's full-screen interstitial loader: load hands one new ad to
// its listener at once, on the caller's thread.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdFullScreenInterstitial {
  public interface FullScreenInterstitialAdListener {
    void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

    void onFullScreenInterstitialAdLoadError(MMAdError error);
  }

  /**
   * Ignores both arguments; the real loader loads the ad with this id.
   */
  public MMAdFullScreenInterstitial(Activity activity, String adId) {
  }

  public void onCreate() {
  }

  public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
    listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd());
  }
}
