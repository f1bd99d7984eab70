/*
 * Drives UnityChannelBridge against the stub sign-in and ad SDKs, which call back synchronously,
 * so every message the bridge sends to Unity is already logged when a bridge call returns. Each
 * test drains the log with received(), acts, and then compares the newly drained messages with the
 * expected ones in order. The stub UnityPlayer logs each message under its TAG, which is how
 * received() finds them.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The bridge's state is static and kept between the tests of one sandbox, so each test reaches the
 * state it checks through the bridge itself.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityChannelBridgeTest {
  /**
   * Built per test instance, but the bridge's static state still survives from earlier tests.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /** What Unity received since the last call, as "object/method: message". */
  private static List<String> received() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
    // Clearing here means the next call returns only messages sent after this one, which is why
    // tests call received() first to drop leftovers.
    ShadowLog.clear();
    return messages;
  }

  /**
   * Requires exactly one message to Auth/OnLogin, strips the "Auth/OnLogin: " prefix and parses
   * the rest as the JSON answer.
   */
  private static JSONObject loginAnswer() throws Exception {
    List<String> messages = received();
    assertEquals(1, messages.size());
    String prefix = "Auth/OnLogin: ";
    assertTrue(messages.get(0), messages.get(0).startsWith(prefix));
    return new JSONObject(messages.get(0).substring(prefix.length()));
  }

  @Test
  public void loginFailsBeforeInitAndSucceedsAfter() throws Exception {
    // No other test calls init, so the stub sign-in SDK has no app info yet and answers with code
    // -1 and no account.
    UnityChannelBridge.login(activity, "Auth", "OnLogin");
    JSONObject failed = loginAnswer();
    assertFalse(failed.getBoolean("success"));
    // On failure uid, name and token are all empty strings, so their concatenation is empty.
    assertEquals("", failed.getString("uid") + failed.getString("name") + failed.getString("token"));
    // Any nonzero code is accepted; with the stub's -1 the error reads "login code:-1".
    assertTrue(failed.getString("error"), failed.getString("error").matches("login code:-?[1-9][0-9]*"));

    // The stub accepts login only after Init with a non-empty id and key and after onUserAgreed,
    // so success below shows the bridge made both calls.
    UnityChannelBridge.init(activity, "app-id", "app-key");
    UnityChannelBridge.login(activity, "Auth", "OnLogin");
    JSONObject first = loginAnswer();
    assertTrue(first.getBoolean("success"));
    assertFalse(first.getString("uid").isEmpty());
    assertFalse(first.getString("name").isEmpty());
    assertEquals("", first.getString("error"));
    UnityChannelBridge.login(activity, "Auth", "OnLogin");
    // The stub hands out a new random UUID as the session id on each miLogin, so two logins give
    // different tokens.
    assertNotEquals(first.getString("token"), loginAnswer().getString("token"));
  }

  @Test
  public void initAdsLoadsBothFormats() {
    // Drops anything left in the log by earlier tests.
    received();
    UnityChannelBridge.initAds(activity, "ad-app", "reward-id", "inter-id", "Ads");
    // The order follows the stub callbacks: SDK init succeeds first, then the rewarded load, then
    // the interstitial load, all on this thread.
    assertEquals(Arrays.asList("Ads/OnChannelAdStateChanged: sdk_ready", "Ads/OnChannelAdStateChanged: rewarded_ready",
        "Ads/OnChannelAdStateChanged: interstitial_ready"), received());
    assertTrue(UnityChannelBridge.isRewardedReady());
    assertTrue(UnityChannelBridge.isInterstitialReady());
  }

  @Test
  public void showRewardedRewardsThenLoadsTheNext() {
    // Re-initialising makes this test independent of whatever ads earlier tests left loaded.
    UnityChannelBridge.initAds(activity, "ad-app", "reward-id", "inter-id", "Ads");
    received();
    UnityChannelBridge.showRewarded(activity);
    // The reward message has an empty payload, and the ready message comes from the load that
    // follows the shown ad.
    assertEquals(Arrays.asList("Ads/OnChannelAdReward: ", "Ads/OnChannelAdStateChanged: rewarded_ready"), received());
    assertTrue(UnityChannelBridge.isRewardedReady());
  }

  @Test
  public void showInterstitialCompletesThenLoadsTheNext() {
    UnityChannelBridge.initAds(activity, "ad-app", "reward-id", "inter-id", "Ads");
    received();
    UnityChannelBridge.showInterstitial(activity);
    assertEquals(Arrays.asList("Ads/OnChannelInterstitialComplete: ", "Ads/OnChannelAdStateChanged: interstitial_ready"),
        received());
    assertTrue(UnityChannelBridge.isInterstitialReady());
  }

  @Test
  public void emptyIdsSendTheirErrorAndLoadNothingOfTheirOwn() {
    received();
    UnityChannelBridge.initAds(activity, "", "reward-id", "inter-id", "Ads");
    // An empty ad app id gives only its error: neither the SDK init nor any load is reported.
    assertEquals(Arrays.asList("Ads/OnChannelAdError: Xiaomi ad appId is empty"), received());

    UnityChannelBridge.initAds(activity, "ad-app", "", "inter-id", "Ads");
    // An empty rewarded id replaces rewarded_ready with its error, while the interstitial still
    // loads.
    assertEquals(Arrays.asList("Ads/OnChannelAdStateChanged: sdk_ready", "Ads/OnChannelAdError: Xiaomi rewarded ad id is empty",
        "Ads/OnChannelAdStateChanged: interstitial_ready"), received());

    UnityChannelBridge.initAds(activity, "ad-app", "reward-id", "", "Ads");
    assertEquals(Arrays.asList("Ads/OnChannelAdStateChanged: sdk_ready", "Ads/OnChannelAdStateChanged: rewarded_ready",
        "Ads/OnChannelAdError: Xiaomi interstitial ad id is empty"), received());
  }

  @Test
  public void showWhenNotReadySendsError() {
    UnityChannelBridge.initAds(activity, "ad-app", "reward-id", "inter-id", "Ads");
    // With both ids now empty, the ads shown below are not followed by new ones.
    UnityChannelBridge.initAds(activity, "ad-app", "", "", "Ads");
    UnityChannelBridge.showRewarded(activity);
    UnityChannelBridge.showInterstitial(activity);
    assertFalse(UnityChannelBridge.isRewardedReady());
    assertFalse(UnityChannelBridge.isInterstitialReady());
    // Drops the messages from the two shows above so that only the not-ready errors remain.
    received();

    UnityChannelBridge.showRewarded(activity);
    UnityChannelBridge.showInterstitial(activity);
    // With nothing loaded, each show sends its own error and no state change.
    assertEquals(Arrays.asList("Ads/OnChannelAdError: reward not ready", "Ads/OnChannelAdError: interstitial not ready"),
        received());
  }
}
