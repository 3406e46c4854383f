package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine's player (not rebuilt): it logs each message the game would get. */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// This only logs, unlike Unity, which calls the named method on the named game object.
		Log.i("UnityPlayer", gameObject + "." + methodName + " " + message);
	}
}
