// Stand-in for the Unity engine (not rebuilt): each message to the game's scripts is logged
// as "gameObject.method: message" under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
