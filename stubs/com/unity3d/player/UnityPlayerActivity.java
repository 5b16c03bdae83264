// Stand-in for the Unity engine's UnityPlayerActivity (stubs/): no engine runs; the activity only
// makes itself UnityPlayer.currentActivity, as the engine's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
