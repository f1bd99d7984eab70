// Stand-in for the game-center sign-in SDK's app type.
package com.xiaomi.gamecenter.sdk;

public enum MiAppType {
  online
}
