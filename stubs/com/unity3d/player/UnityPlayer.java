// Stand-in for the Unity engine, the host that loads the plug-ins: the engine sets currentActivity, and
// UnitySendMessage hands a message to a game object's method. Here the message is logged so it can be seen.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /**
     * No engine sets this field here, so it stays null until a test assigns it.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String param) {
        Log.i("Unity", gameObject + "." + methodName + "(" + param + ")");
    }
}
