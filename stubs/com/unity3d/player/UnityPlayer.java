/*
 * Stand-in for the Unity host (not the Unity engine): the real UnityPlayer delivers a message to a
 * GameObject's method in the running game. Here each message is logged as one line under the tag
 * "UnitySendMessage", "<gameObject>.<method>: <arg>", so a run shows what Unity would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static void UnitySendMessage(String gameObject, String methodName, String arg) {
        Log.i(TAG, gameObject + "." + methodName + ": " + arg);
    }
}
