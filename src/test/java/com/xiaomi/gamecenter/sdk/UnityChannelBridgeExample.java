/*
 * Calls UnityChannelBridge in the order a game script would: init, login, then initAds, and after
 * that it checks ad readiness before and after showing one ad of each kind. Robolectric supplies
 * the activity, and the bridge's messages to Unity reach the console through the Android log.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, as a game script would, on an activity standing for Unity's player activity,
 * and prints each message Unity receives. Ids and keys come from the system properties appId,
 * appKey, adAppId, rewardId and interstitialId (empty when not given).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityChannelBridgeExample {
  @Test
  public void run() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Sends every android.util.Log call to standard output, including the lines the UnityPlayer
    // stub writes for each message sent to Unity.
    ShadowLog.stream = System.out;

    UnityChannelBridge.init(activity, System.getProperty("appId", ""), System.getProperty("appKey", ""));
    // The login answer goes to the object GameManager, method OnLoginResult; it fails unless init
    // got a non-empty app id and key.
    UnityChannelBridge.login(activity, "GameManager", "OnLoginResult");
    UnityChannelBridge.initAds(activity, System.getProperty("adAppId", ""), System.getProperty("rewardId", ""),
        System.getProperty("interstitialId", ""), "AdManager");
    System.out.println("rewarded ready: " + UnityChannelBridge.isRewardedReady()
        + ", interstitial ready: " + UnityChannelBridge.isInterstitialReady());
    // With non-empty ids each shown ad is followed by a fresh load, so the second readiness line
    // should match the first.
    UnityChannelBridge.showRewarded(activity);
    UnityChannelBridge.showInterstitial(activity);
    System.out.println("rewarded ready: " + UnityChannelBridge.isRewardedReady()
        + ", interstitial ready: " + UnityChannelBridge.isInterstitialReady());
  }
}
