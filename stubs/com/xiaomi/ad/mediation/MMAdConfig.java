// Stand-in for the ad mediation SDK's load config.
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
  private Activity rewardVideoActivity;
  private Activity insertActivity;

  public void setRewardVideoActivity(Activity activity) {
    rewardVideoActivity = activity;
  }

  public void setInsertActivity(Activity activity) {
    insertActivity = activity;
  }
}
