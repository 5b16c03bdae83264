/*
 * Copies downloaded resource files from a source directory into one destination file in a
 * background AsyncTask, reporting percent progress to Unity and the final outcome through
 * DispatchUtils.NotifyDispatchResult. The source directory, destination directory and file name
 * come from static fields of DispatchUtils, read when doInBackground runs, so they must be set
 * before execute. doInBackground returns 0 on success or an error code. onProgressUpdate forwards
 * each percentage to the Unity object PlatformSDKCallBack, and onPostExecute turns the code into a
 * success flag and a "code###message" string.
 */
package com.weldevel.plugin.dispath;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * @className: com.weldevel.plugin.dispath.CopyTaskByFile
 * @Description: 按文件路径复制下载资源到数据区
 */
public class CopyTaskByFile extends AsyncTask<List<String>, Integer, Integer> {

    private String channel = "", resName = "", md5 = "";
    private ContentResolver contentResolver;
    private Context context;
    private String fromFileMd5;

    /**
     * The channel decides how each source path is built and which vendor callback gets the result.
     */
    public CopyTaskByFile(Context context, String Channel) {
        this.context = context;
        this.channel = Channel;
        this.contentResolver = context.getContentResolver();
    }

    @Override
    protected Integer doInBackground(List<String>... strings) {
        // Expects exactly two lists, resource names and their md5 values, paired by index; any
        // other count skips copying and returns 0. Every source file is appended in list order
        // into the single file desPath/desFileName, which is opened once before the loop and
        // closed on every return.
        OutputStream fileOutputStream = null;
        try {
            if (strings.length == 2) {
                String fromPath = DispatchUtils.fromPath;
                String toFile = DispatchUtils.desPath + "/" + DispatchUtils.desFileName;

                fileOutputStream = new FileOutputStream(toFile);
                List<String> resNames = strings[0];
                List<String> md5s = strings[1];

                for (int i = 0; i < resNames.size(); i++) {
                    String name = resNames.get(i);
                    md5 = md5s.get(i);

                    String fromFile;
                    // For OPPO, fromPath is the complete source file path and is used as is for
                    // every entry. For other channels the name is appended straight onto fromPath,
                    // so fromPath must end with a separator.
                    if (!DispatchUtils.OPPO.equals(channel)) {
                        fromFile = fromPath + name;
                    } else {
                        fromFile = fromPath;
                    }

                    File file = new File(fromFile);
                    // A missing source stops the whole copy with code 101, and bytes from earlier
                    // entries stay in the output file.
                    if (!file.exists()) {
                        Log.e("bp3PreDownload", "CopyTaskByFile fail  fromFile = " + fromFile);
                        return 101;
                    }

                    InputStream fileInputStream = null;
                    try {
                        //获取文件大小
                        long fileLength = file.length();
                        long progressLength = 0;
                        Log.i("bp3PreDownload", "start copy file : " + name + ", md5 : " + md5 + ", from " + fromFile + " to " + toFile);
                        fileInputStream = new FileInputStream(file);

                        int read = 0;
                        byte[] buffer = new byte[1024];
                        int timer = 0;
                        while ((read = fileInputStream.read(buffer)) > 0) {
                            progressLength += read;
                            timer++;

                            // The timer resets for each file, so progress is published on the
                            // 10,001st read and then every 10,001 reads, which is at most
                            // 10,241,024 bytes between updates; a smaller file sends no update.
                            // Example: with 2 files, i = 1 and 500 of 1000 bytes read,
                            // 500/(1000*2) + 1/2 = 0.75, reported as 75.
                            if (timer > 10000) {
                                // 总进度 = 已复制完的文件占比 + 当前文件进度占比
                                publishProgress((int) (((progressLength / ((float) fileLength * resNames.size())) + (i / (float) resNames.size())) * 100));
                                timer = 0;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        fileInputStream.close();
                    } catch (Exception e) {
                        // Any read or write error on this entry ends the whole task with 104.
                        Log.e("bp3PreDownload", "CopyTaskByFile Exception  fromFile = " + fromFile);
                        Log.e("bp3PreDownload", "CopyTaskByFile Exception  toFile = " + toFile);
                        String msg = "Exception " + e.toString();
                        Log.e("bp3PreDownload", msg);
                        e.printStackTrace();
                        return 104;
                    } finally {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }
                }
                fileOutputStream.close();
            }
        } catch (Exception err) {
            // Failures outside the per-file block end here with 105. Examples are an output file
            // that cannot be opened, fewer md5 entries than names, or an exception from the inner
            // finally's close.
            Log.e("bp3PreDownload", "Exception " + err.toString());
            err.printStackTrace();
            return 105;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each published percentage is logged and passed as a string to Unity's
        // CopyPreDownloadResProgress method.
        Log.i("bp3PreDownload", "CopyTaskByFile progress " + values[0]);
        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "CopyPreDownloadResProgress", values[0].toString());
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only 0 counts as success. A missing source, for example, sends the code string
        // "101###CopyTaskByFile fail ". In the null branch, string concatenation gives
        // "null###CopyTaskByFile Exception ".
        boolean isOK = false;
        String msg = "CopyTaskByFile success ";
        if (result != null) {
            if (result == 0) {
                msg = "CopyTaskByFile success ";
                isOK = true;
                Log.i("bp3PreDownload", msg + result.toString());
            } else {
                msg = "CopyTaskByFile fail ";
                Log.e("bp3PreDownload", msg + result.toString());
            }
        } else {
            msg = "CopyTaskByFile Exception ";
            Log.e("bp3PreDownload", "CopyTaskByFile Exception result is null");
        }
        DispatchUtils.NotifyDispatchResult(context, channel, isOK, msg, result + "###" + msg);
    }
}
