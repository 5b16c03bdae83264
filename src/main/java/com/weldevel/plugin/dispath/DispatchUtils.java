/*
 * Routes a pre-download resource copy to one of four vendor dispatchers chosen by a channel code,
 * and sends every outcome back to Unity. The static fields are shared with the copy tasks.
 * desFileName is set here before dispatch, while desPath, fromPath and fileLength are read by
 * those tasks to build paths and scale progress. Results travel from a task's onPostExecute
 * through NotifyDispatchResult, which calls the vendor's callback and then sends the code string
 * to Unity.
 */
package com.weldevel.plugin.dispath;

import android.content.Context;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.huawei.HuaweiDispatch;
import com.weldevel.plugin.dispath.oppo.OppoDispatch;
import com.weldevel.plugin.dispath.vivo.VivoDispath;
import com.weldevel.plugin.dispath.xiaomi.XiaomiDispath;

import java.util.ArrayList;
import java.util.List;

public class DispatchUtils {
    public static final String HUAWEI = "AND0013";
    public static final String OPPO = "AND0033";
    public static final String XIAOMI = "AND0043";
    public static final String VIVO = "AND0041";

    public static String desPath;
    public static String fromPath;
    public static String desFileName;

    /**
     * Holds the expected byte length of each resource, indexed the same way as the resource lists
     * given to the copy tasks.
     */
    public static List<Long> fileLength = new ArrayList<Long>();


    /**
     * Always returns 0, and success or failure arrives later through NotifyDispatchResult. An
     * unknown channel fails at once with the code "-1###channel Error".
     */
    public static int TryFindResourceAndCopy(Context context, String channel, String SDPath, String destFile, String[] resName, String[] resNameMd5, boolean IsAssureScope, long[] resSizes) {
        desFileName = destFile;
        switch (channel) {
            case HUAWEI:
                HuaweiDispatch.TryFindResourceAndCopy(context, SDPath, resName, resNameMd5, IsAssureScope);
                break;
            case OPPO:
                OppoDispatch.TryFindResourceAndCopy(context, SDPath, resName, resNameMd5, resSizes);
                break;
            case XIAOMI:
                XiaomiDispath.TryFindResourceAndCopy(context, SDPath, resName, resNameMd5);
                break;
            case VIVO:
                VivoDispath.TryFindResourceAndCopy(context, SDPath, resName, resNameMd5);
                break;
            default:
                NotifyDispatchResult(context,channel,false,"channel Error","-1###channel Error");
                break;
        }
        return 0;
    }

    public static void NotifyDispatchResult(Context context, String channel,boolean result, String msg,String code){
        // Errors from the vendor callbacks, including a switch on a null channel, are caught here,
        // so the Unity message below is always sent. VIVO receives only the flag, not the message.
        try {
            switch (channel) {
                case HUAWEI:
                    HuaweiDispatch.NotifyDispatch(context,result,msg);
                    break;
                case OPPO:
                    OppoDispatch.NotifyDispatch(context, result,msg);
                    break;
                case XIAOMI:
                    XiaomiDispath.NotifyDispatch(context, result,msg);
                    break;
                case VIVO:
                    VivoDispath.NotifyDispatchOver(context, result);
                    break;
            }
        }catch (Exception err){
            err.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", code);
    }

    /**
     * Only the HUAWEI channel reacts; every other channel does nothing.
     */
    public static void NotifyDispatchOver(Context context, String channel, boolean result){
        try {
            switch (channel) {
                case HUAWEI:
                    HuaweiDispatch.NotifyDispatchOver(context, result);
                    break;
            }
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    //获取内置SD卡路径
    public static String getSDPath() {
        String sdDir = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        // Returns an empty string when external storage is not mounted, so callers must check it
        // before building paths.
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();//获取根目录
        }
        return sdDir;
    }
}
