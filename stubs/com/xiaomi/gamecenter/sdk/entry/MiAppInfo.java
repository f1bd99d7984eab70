// Stand-in for the game-center sign-in SDK's app info.
package com.xiaomi.gamecenter.sdk.entry;

import com.xiaomi.gamecenter.sdk.MiAppType;
import com.xiaomi.gamecenter.sdk.ScreenOrientation;

public class MiAppInfo {
  private String appId;
  private String appKey;
  private MiAppType appType;
  private ScreenOrientation orientation;

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public void setAppType(MiAppType appType) {
    this.appType = appType;
  }

  public void setOrientation(ScreenOrientation orientation) {
    this.orientation = orientation;
  }

  public String getAppId() {
    return appId;
  }

  public String getAppKey() {
    return appKey;
  }
}
