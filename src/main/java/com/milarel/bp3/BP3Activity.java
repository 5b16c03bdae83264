/*
 * Game activity that takes text commands from Unity, runs them on the UI thread and sends messages
 * back to a Unity object. A restart command relaunches the app's launch activity and then ends the
 * current process.
 */
package com.milarel.bp3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenmetix.supersdk.MainActivity;
import com.unity3d.player.UnityPlayer;

public class BP3Activity extends MainActivity{
    private static final int REQUEST_CODE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("BP3Activity","BP3Activity OnCreate called!");
    }

    /**
     * 处理unity发来的指令，格式为 指令:参数
     */
    public void fromUnity(final String param) {
        Log.d("BP3Activity", "fromUnity,param:" + param);
        // An empty command returns before anything is posted to the UI thread.
        if (param.isEmpty()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String []cmds = param.split(":");
                // split drops trailing empty strings, so a param of just ":" gives zero parts;
                // only the text before the first colon selects the command.
                if(cmds.length <= 0) {
                    return;
                }
                switch (cmds[0]) {
                    case "copyToClip":
                        break;
                    case "restartApplication":
                        restartApplication();
                    break;
                }
            }
        });
    }

    public void restartApplication()
    {
        new Thread() {
            @Override
            public void run() {
                Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BP3Activity.this.startActivity(launchIntent);
                // The process is killed after startActivity on this worker thread, and finish
                // below does not wait for this thread.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        this.finish();
    }

    /**
     * 安卓发消息给Unity，需要Unity有接收逻辑
     */
    public void android2Unity(String param) {
        Log.d("BP3Activity","android2Unity,param:" + param);
        // Unity routes this to the Platform2Unity method of the GameObject named GameMain.
        UnityPlayer.UnitySendMessage("GameMain", "Platform2Unity", param);
    }

    private class Para
    {
        String operate = "";
        String label = "";
    }
}
