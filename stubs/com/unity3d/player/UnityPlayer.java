package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player: UnitySendMessage, the way the SDK answers the C# side, prints
 * "UnitySendMessage <object>.<method>: <text>" and keeps it so that a reader (the host example, a test)
 * can see what reached Unity.
 */
public class UnityPlayer {

    private static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        MESSAGES.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    /** Every message sent so far, as "object.method: text". */
    public static List<String> messages() {
        return MESSAGES;
    }
}
