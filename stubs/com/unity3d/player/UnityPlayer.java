// Stand-in for Unity's player, which a game brings. It delivers no message to a script: it logs
// each one under the tag "Unity" as "object/method: message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
  public static final String TAG = "Unity";

  public static void UnitySendMessage(String gameObject, String method, String message) {
    Log.i(TAG, gameObject + "/" + method + ": " + message);
  }
}
