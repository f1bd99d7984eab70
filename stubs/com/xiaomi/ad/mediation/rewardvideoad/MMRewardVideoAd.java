// Stand-in for the ad mediation SDK's rewarded video: showAd plays it through at once, on the
// caller's thread: shown, video complete, reward, closed.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
  public interface RewardVideoAdInteractionListener {
    void onAdShown(MMRewardVideoAd ad);

    void onAdVideoComplete(MMRewardVideoAd ad);

    void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

    void onAdClicked(MMRewardVideoAd ad);

    void onAdVideoSkipped(MMRewardVideoAd ad);

    void onAdClosed(MMRewardVideoAd ad);

    void onAdError(MMRewardVideoAd ad, MMAdError error);
  }

  private RewardVideoAdInteractionListener listener;

  MMRewardVideoAd() {
  }

  public void setInteractionListener(RewardVideoAdInteractionListener listener) {
    this.listener = listener;
  }

  /**
   * Ignores the activity and never reports a skip, click or error, which the real ad can.
   */
  public void showAd(Activity activity) {
    listener.onAdShown(this);
    listener.onAdVideoComplete(this);
    listener.onAdReward(this, new MMAdReward());
    listener.onAdClosed(this);
  }
}
