// Stand-in for the Unity host's UnityPlayer: the engine is not here, so a message to a game
// object is written to the log (tag "UnityPlayer").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
