// Stand-in for the game-center sign-in SDK's screen orientation.
package com.xiaomi.gamecenter.sdk;

public enum ScreenOrientation {
  horizontal
}
