/*
 * Copies several content-provider resources, each given as a Uri string, one after another into
 * the single file desPath/DispatchUtils.desFileName in a background AsyncTask. The first list
 * argument holds the names and the second the Uris, paired by index. DispatchUtils.fileLength must
 * hold a length for each index to scale progress. Percentages go to Unity through
 * onProgressUpdate, and onPostExecute turns the returned 0 or 104 into a success flag and a
 * message for DispatchUtils.NotifyDispatchResult.
 */
package com.weldevel.plugin.dispath;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * @className: com.weldevel.plugin.dispath.CopyTaskByUrl
 * @Description: 通过资源 Uri 复制下载资源到数据区
 */
public class CopyTaskByUrl extends AsyncTask<List<String>, Integer, Integer> {
    private Context context;
    private String desPath;
    private String channel;

    /**
     * The destination directory is kept here rather than read from DispatchUtils.desPath, and it
     * is appended to the success message.
     */
    public CopyTaskByUrl(Context context, String Channel, String DesPath) {
        this.context = context;
        this.desPath = DesPath;
        this.channel = Channel;
    }

    @Override
    protected Integer doInBackground(List<String>... resource) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        ContentProviderClient provider = null;

        try {
            // With fewer than two lists the index access throws here, and the outer catch turns
            // that into 104.
            List<String> resName = resource[0];
            List<String> resUrl = resource[1];

            File file = new File(desPath, DispatchUtils.desFileName);
            outputStream = new FileOutputStream(file);
            for (int i = 0; i < resName.size(); i++) {
                String name = resName.get(i);
                String urlData = resUrl.get(i);
                try {
                    Log.i("bp3PreDownload", "acquireUnstableContentProviderClient copy file start");
                    Uri uri = Uri.parse(urlData);
                    // A new unstable provider client is acquired for each entry and closed once the
                    // entry is copied.
                    provider = context.getContentResolver().acquireUnstableContentProviderClient(uri);

                    ParcelFileDescriptor pfd = provider.openFile(uri, "r");
                    inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

                    // A missing length for index i throws and ends the task with 104, with earlier
                    // entries already written to the output file.
                    long fileLength = DispatchUtils.fileLength.get(i);
                    long progressLength = 0;

                    int read = 0;
                    byte[] buffer = new byte[1024];
                    int timer = 0;
                    while ((read = inputStream.read(buffer)) > 0) {
                        progressLength += read;

                        timer++;

                        // Progress is the finished entries' share plus the current entry's share.
                        // Example: with 4 entries, i = 2 and 300 of 1200 bytes read, 300/(1200*4)
                        // + 2/4 = 0.5625, reported as 56. Updates come only after 10,001 reads
                        // within one entry, so small entries send none.
                        if (timer > 10000) {

                            publishProgress((int) (((progressLength / ((float) fileLength * resName.size())) + (i / (float) resName.size())) * 100));

                            timer = 0;
                        }

                        outputStream.write(buffer, 0, read);
                    }

                    Log.i("bp3PreDownload", "copy to : " + file.getPath());
                    provider.close();
                    provider = null;

                } catch (Exception e) {
                    // A failure on any entry stops the loop, and the finally below still closes
                    // that entry's stream.
                    e.printStackTrace();
                    if (provider != null) {
                        provider.close();
                    }
                    return 104;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return 104;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 104;
        } finally {
            // A return in a finally replaces any earlier return, so a failing close of the output
            // file turns an otherwise successful run into 104.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 104;
            }
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i("bp3PreDownload", "CopyTaskByUrl progress " + values[0].toString());
        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "CopyPreDownloadResProgress", values[0].toString());
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only 0 is success, and its message carries the destination directory: "CopyTaskByUrl
        // success " followed by desPath.
        boolean isOK = false;
        String msg = "CopyTaskByUrl fail ";
        if (result != null) {
            if (result == 0) {
                msg = "CopyTaskByUrl success ";
                isOK = true;
                msg += desPath;
                Log.i("bp3PreDownload", "CopyTaskByUrl success " + result.toString());
            } else {
                msg = "CopyTaskByUrl fail ";
                Log.e("bp3PreDownload", msg + result.toString());
            }
        } else {
            msg = "CopyTaskByUrl Exception ";
            Log.e("bp3PreDownload", "CopyTaskByUrl Exception : result = null");
        }

        DispatchUtils.NotifyDispatchResult(context, channel, isOK, msg, result + "###" + msg);
    }
}
