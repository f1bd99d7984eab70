// Stand-in for the game-center sign-in SDK; no sign-in service is reached. Its one local player
// has uid "1000001" and nickname "Local Player". miLogin answers at once on the caller's thread:
// code 0 with that player and a new session id after an Init with a non-empty app id and key and
// onUserAgreed, else LOGIN_FAILED and no account.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
  private static final int LOGIN_FAILED = -1;
  private static final MiCommplatform INSTANCE = new MiCommplatform();

  private MiAppInfo appInfo;
  private boolean agreed;

  public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
    INSTANCE.appInfo = appInfo;
    listener.finishInitProcess(new ArrayList<String>(), 0);
  }

  public static MiCommplatform getInstance() {
    return INSTANCE;
  }

  public void onUserAgreed(Activity activity) {
    agreed = true;
  }

  public void miLogin(Activity activity, OnLoginProcessListener listener) {
    if (appInfo == null || TextUtils.isEmpty(appInfo.getAppId()) || TextUtils.isEmpty(appInfo.getAppKey()) || !agreed) {
      listener.finishLoginProcess(LOGIN_FAILED, null);
      return;
    }
    listener.finishLoginProcess(0, new MiAccountInfo("1000001", "Local Player", UUID.randomUUID().toString()));
  }
}
