package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints the message that the
 * engine would hand to the named GameObject.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
