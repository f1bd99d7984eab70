/*
 * Connects a Unity game to the game-center login and the mediation ad SDK, and reports results
 * back to Unity through UnitySendMessage. init sets up the platform and records user agreement,
 * and login sends a JSON result to a Unity object and method named by the caller. initAds stores
 * the activity, the Unity object name and the two slot ids in static fields, then starts the ad
 * SDK. On success it loads one rewarded ad and one interstitial ad. Each loaded ad sits in a
 * static field that the ready checks and show methods read, and closing an ad clears its field and
 * loads the next one.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

import org.json.JSONObject;

public final class UnityChannelBridge {

  /**
   * Static state that every method shares; initAds sets it and the load callbacks read it later,
   * so a second initAds call changes the slot and object used by every later reload.
   */
  private static Activity adActivity;
  private static String adObj;
  private static String rewardId;
  private static String interId;

  /**
   * A new loader is created on each load, including each reload after a close, and it replaces the
   * previous one here.
   */
  private static MMAdRewardVideo rewardLoader;
  private static MMAdFullScreenInterstitial interstitialLoader;
  /**
   * Non-null only from a successful load until that ad is closed or a load fails; the ready checks
   * test exactly this.
   */
  private static MMRewardVideoAd reward;
  private static MMFullScreenInterstitialAd interstitial;

  public static void init(Activity activity, String appId, String appKey) {
    MiAppInfo appInfo = new MiAppInfo();
    appInfo.setAppId(appId);
    appInfo.setAppKey(appKey);
    // The app type and landscape orientation are fixed here and are not taken from the caller.
    appInfo.setAppType(MiAppType.online);
    appInfo.setOrientation(ScreenOrientation.horizontal);

    // Both init callbacks are empty, so Unity gets no signal when platform init finishes.
    MiCommplatform.Init(activity.getApplicationContext(), appInfo, new OnInitProcessListener() {
      @Override public void finishInitProcess(List<String> permissions, int requestLogin) {}
      @Override public void onMiSplashEnd() {}
    });
    // Called straight after Init returns, without waiting for finishInitProcess.
    MiCommplatform.getInstance().onUserAgreed(activity);
  }

  public static void login(Activity activity, String unityObject, String unityMethod) {
    // A result code of 0 with a non-null account counts as success; otherwise the uid, name and
    // token are empty, and code 5, for example, is reported as error "login code:5".
    activity.runOnUiThread(() -> MiCommplatform.getInstance().miLogin(activity, (resultCode, account) -> {
      if (resultCode == 0 && account != null) {
        send(unityObject, unityMethod, true, account.getUid(), account.getNikename(), account.getSessionId(), "");
      } else {
        send(unityObject, unityMethod, false, "", "", "", "login code:" + resultCode);
      }
    }));
  }

  /**
   * The fields are stored before appId is checked, so err can already report to objName when appId
   * is empty.
   */
  public static void initAds(Activity activity, String appId, String rewardAdId, String interstitialAdId, String objName) {
    adActivity = activity;
    adObj = objName;
    rewardId = rewardAdId;
    interId = interstitialAdId;

    if (appId == null || appId.isEmpty()) {
      err("Xiaomi ad appId is empty");
      return;
    }

    // The app name passed to the SDK is the manifest label.
    String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    MIMOAdSdkConfig cfg = new MIMOAdSdkConfig.Builder().setDebug(false).build();
    MiMoNewSdk.init(activity.getApplicationContext(), appId, appName, cfg, new IMediationConfigInitListener() {
      @Override
      public void onSuccess() {
        // "sdk_ready" is sent before either load starts; each load then reports its own ready
        // state or an error.
        state("sdk_ready");
        loadReward();
        loadInterstitial();
      }

      @Override
      public void onFailed(int errorCode) {
        err("Xiaomi ad SDK init failed: " + errorCode);
      }
    });
  }

  /** Loads a rewarded video and reloads it again once the shown ad is closed. */
  private static void loadReward() {
    // An empty slot id reports an error and loads nothing, so isRewardedReady stays false.
    if (rewardId == null || rewardId.isEmpty()) {
      err("Xiaomi rewarded ad id is empty");
      return;
    }
    MMAdConfig cfg = new MMAdConfig();
    // The activity given to initAds is set as the video host, not the one passed later to
    // showRewarded.
    cfg.setRewardVideoActivity(adActivity);
    rewardLoader = new MMAdRewardVideo(adActivity, rewardId);
    rewardLoader.onCreate();
    rewardLoader.load(cfg, new MMAdRewardVideo.RewardVideoAdListener() {
      @Override
      public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
        reward = ad;
        state("rewarded_ready");
        // The listener is attached at load time, so it is already in place when showRewarded
        // displays this ad.
        ad.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
          @Override public void onAdShown(MMRewardVideoAd a) {}
          @Override public void onAdVideoComplete(MMRewardVideoAd a) {}
          @Override
          public void onAdReward(MMRewardVideoAd a, MMAdReward reward) {
            // The reward message carries an empty string; it comes separately from the close,
            // which only triggers a reload.
            UnityPlayer.UnitySendMessage(adObj, "OnChannelAdReward", "");
          }
          @Override public void onAdClicked(MMRewardVideoAd a) {}
          @Override public void onAdVideoSkipped(MMRewardVideoAd a) {}
          @Override public void onAdClosed(MMRewardVideoAd a) {
            // Clearing the field first makes isRewardedReady report false until the next load
            // succeeds.
            reward = null;
            loadReward();
          }
          @Override
          public void onAdError(MMRewardVideoAd a, MMAdError error) {
            err(error.toString());
          }
        });
      }

      @Override
      public void onRewardVideoAdLoadError(MMAdError error) {
        // A failed load is not retried here; loadReward only runs again after SDK init succeeds or
        // an ad closes.
        reward = null;
        err(error.toString());
      }
    });
  }

  private static void loadInterstitial() {
    if (interId == null || interId.isEmpty()) {
      err("Xiaomi interstitial ad id is empty");
      return;
    }
    MMAdConfig cfg = new MMAdConfig();
    cfg.setInsertActivity(adActivity);
    interstitialLoader = new MMAdFullScreenInterstitial(adActivity, interId);
    interstitialLoader.onCreate();
    interstitialLoader.load(cfg, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
      @Override
      public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
        interstitial = ad;
        state("interstitial_ready");
        ad.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
          @Override
          public void onAdClosed(MMFullScreenInterstitialAd a) {
            // Unity gets the completion message before the next interstitial load starts, and
            // isInterstitialReady is false until that load succeeds.
            interstitial = null;
            UnityPlayer.UnitySendMessage(adObj, "OnChannelInterstitialComplete", "");
            loadInterstitial();
          }

          @Override public void onAdVideoSkipped(MMFullScreenInterstitialAd a) {}
          @Override public void onAdShown(MMFullScreenInterstitialAd a) {}
          @Override public void onAdVideoComplete(MMFullScreenInterstitialAd a) {}

          @Override
          public void onAdRenderFail(MMFullScreenInterstitialAd a, int errCode, String errMsg) {
            // Render failures reach Unity as "code:message".
            err(errCode + ":" + errMsg);
          }
          @Override public void onAdClicked(MMFullScreenInterstitialAd a) {}
        });
      }

      @Override
      public void onFullScreenInterstitialAdLoadError(MMAdError error) {
        interstitial = null;
        err(error.toString());
      }
    });
  }

  public static boolean isInterstitialReady() {
    return interstitial != null;
  }

  public static boolean isRewardedReady() {
    return reward != null;
  }

  public static void showInterstitial(Activity activity) {
    activity.runOnUiThread(() -> {
      // The field is read once, so the null check and showAd use the same ad object.
      MMFullScreenInterstitialAd ad = interstitial;
      if (ad != null) ad.showAd(activity);
      else err("interstitial not ready");
    });
  }

  public static void showRewarded(Activity activity) {
    activity.runOnUiThread(() -> {
      MMRewardVideoAd ad = reward;
      if (ad != null) ad.showAd(activity);
      else err("reward not ready");
    });
  }

  /**
   * A null message becomes "unknown"; nothing is sent while no Unity object name is stored.
   */
  private static void err(String msg) {
    if (adObj != null) UnityPlayer.UnitySendMessage(adObj, "OnChannelAdError", msg == null ? "unknown" : msg);
  }

  private static void state(String s) {
    if (adObj != null) UnityPlayer.UnitySendMessage(adObj, "OnChannelAdStateChanged", s);
  }

  /**
   * The session id goes under the key "token"; any exception while building or sending is
   * swallowed, so Unity then receives nothing.
   */
  private static void send(String unityObject, String method, boolean success, String uid, String nickname, String session, String error) {
    try {
      JSONObject json = new JSONObject();
      json.put("success", success);
      json.put("uid", uid);
      json.put("name", nickname);
      json.put("token", session);
      json.put("error", error);
      UnityPlayer.UnitySendMessage(unityObject, method, json.toString());
    } catch (Exception ignored) {
    }
  }
}
