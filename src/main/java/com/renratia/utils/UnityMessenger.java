package com.renratia.utils;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the game objects of the Unity scene.
 */
public class UnityMessenger {

    public static void sendMessage(String gameObject, String method, String message) {
        // The target object's name, its method and one string argument.
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
