// Stand-in for the game-center sign-in SDK's init callback.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
  void finishInitProcess(List<String> permissions, int requestLogin);

  void onMiSplashEnd();
}
