// Stand-in for the ad mediation SDK's entry point; no ad service is reached. init succeeds at once
// on the caller's thread.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
  public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
      IMediationConfigInitListener listener) {
    // Ignores every argument and never calls onFailed.
    listener.onSuccess();
  }
}
