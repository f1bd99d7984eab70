// Stand-in for the game-center sign-in SDK's login callback: code 0 and an account on success.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
  void finishLoginProcess(int code, MiAccountInfo account);
}
