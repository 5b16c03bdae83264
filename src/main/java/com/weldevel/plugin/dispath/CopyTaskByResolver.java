/*
 * Copies one file that a content provider exposes, given as a content Uri string, into
 * DispatchUtils.desFileName inside a directory the caller supplies, in a background AsyncTask. The
 * byte loop publishes percentages, which onProgressUpdate forwards to Unity. onPostExecute maps
 * the returned 0 or -1 to a success flag and a "code###message" string for
 * DispatchUtils.NotifyDispatchResult. Progress is measured against the first entry of the shared
 * DispatchUtils.fileLength list.
 */
package com.weldevel.plugin.dispath;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @className: com.weldevel.plugin.dispath.CopyTaskByResolver
 * @Description: 通过 ContentResolver 复制下载资源到数据区
 */
public class CopyTaskByResolver extends AsyncTask<String, Integer, Integer> {

    private String channel = "", fromFile = "", toFile = "", resName = "", md5 = "";
    private ContentResolver contentResolver;
    private Context context;

    public CopyTaskByResolver(Context context, String Channel) {
        this.context = context;
        this.channel = Channel;
        this.contentResolver = context.getContentResolver();
    }

    @Override
    protected Integer doInBackground(String... strings) {

        try {
            // The arguments are, in order, the source Uri string, the destination directory, the
            // resource name and its md5. With any other count nothing is copied and 0 is still
            // returned, which onPostExecute reports as success.
            if (strings.length == 4) {
                fromFile = strings[0];
                String desPath = strings[1];
                resName = strings[2];
                md5 = strings[3];

                toFile = desPath + "/" + DispatchUtils.desFileName;

                Uri sourceUri = Uri.parse(fromFile);
                ContentResolver cr = context.getContentResolver();
                // A missing resolver and every later failure all give -1, so the result code
                // cannot tell them apart.
                if (cr == null) {
                    return -1;
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                ContentProviderClient client = null;
                try {
                    // The file is opened read-only through a provider client looked up by the
                    // Uri's authority. The client and both streams are closed on every return.
                    client = cr.acquireUnstableContentProviderClient(sourceUri.getAuthority());
                    // If no provider serves the authority, the client is null and openFile throws,
                    // which the catch below turns into -1.
                    ParcelFileDescriptor parcelFileDescriptor = client.openFile(sourceUri, "r");
                    inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);


                    outputStream = new FileOutputStream(toFile);
                    // fileLength.get(0) throws when the list is empty, which also ends in -1.
                    // Example: with a recorded length of 2000 and 1000 bytes read, progress is
                    // 1000/2000*100 = 50. A recorded length of 0 gives an infinite ratio, which
                    // the int cast clamps to Integer.MAX_VALUE.
                    long fileLength = DispatchUtils.fileLength.get(0);
                    long progressLength = 0;
                    int read = 0;
                    byte[] buffer = new byte[1024];
                    int timer = 0;
                    while ((read = inputStream.read(buffer)) > 0) {
                        progressLength += read;

                        timer++;

                        // Progress is sent on the 10,001st read and every 10,001 reads after that,
                        // so a file under about 10 MB sends none.
                        if (timer > 10000) {
                            publishProgress((int) ((progressLength / (float) fileLength) * 100));
                            timer = 0;
                        }

                        outputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    Log.e("bp3PreDownload", "CopyTaskByFile Exception  fromFile = " + fromFile);
                    Log.e("bp3PreDownload", "CopyTaskByFile Exception  toFile = " + toFile);
                    String msg = "Exception " + e.toString();
                    Log.e("bp3PreDownload", msg);
                    e.printStackTrace();
                    return -1;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (client != null) {
                        client.close();
                    }
                }
            }
        } catch (Exception e) {
            // This is also reached when a close in the inner finally block throws.
            String msg = "Exception " + e.toString();
            Log.e("bp3PreDownload", msg);
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i("bp3PreDownload", "CopyTaskByResolver Progress " + values[0].toString());
        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "CopyPreDownloadResProgress", values[0].toString());
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only 0 is success; a failure sends "-1###CopyTaskByResolver fail ". The channel given to
        // the constructor picks the vendor callback.
        boolean isOK = false;
        String msg = "CopyTaskByResolver success ";
        if (result != null) {
            if (result == 0) {
                msg = "CopyTaskByResolver success ";
                isOK = true;
                Log.i("bp3PreDownload", msg + result.toString());
            } else {
                msg = "CopyTaskByResolver fail ";
                Log.e("bp3PreDownload", msg + result.toString());
            }
        } else {
            msg = "CopyTaskByResolver Exception";
            Log.e("bp3PreDownload", "CopyTaskByResolver Exception result is null");
        }
        DispatchUtils.NotifyDispatchResult(context, channel, isOK, msg, result + "###" + msg);
    }
}
