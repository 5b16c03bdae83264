// Stand-in for the Unity engine's UnityPlayer (stubs/): the engine is not rebuilt here. It keeps the
// running activity and, in place of the C# side, logs and keeps every message sent to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "object.method(message)", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        Log.i("Unity", line);
        System.out.println("Unity <- " + line);
        messages.add(line);
    }
}
