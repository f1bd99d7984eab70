// Stand-in for the ad mediation SDK's rewarded video loader: load hands one new ad to its
// listener at once, on the caller's thread.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
  public interface RewardVideoAdListener {
    void onRewardVideoAdLoaded(MMRewardVideoAd ad);

    void onRewardVideoAdLoadError(MMAdError error);
  }

  /**
   * Both arguments are ignored; the real loader uses the ad id.
   */
  public MMAdRewardVideo(Activity activity, String adId) {
  }

  public void onCreate() {
  }

  public void load(MMAdConfig config, RewardVideoAdListener listener) {
    listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
  }
}
