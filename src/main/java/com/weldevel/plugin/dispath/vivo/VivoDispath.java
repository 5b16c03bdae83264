/*
 * Checks with a device content provider that resource dispatch is available, lists the provider's
 * resource tasks, and passes the finished ones to CopyTaskByUrl for copying into the caller's
 * directory. TryFindResourceAndCopy stores the expected MD5 list in static state before calling
 * GetPackageList, whose CheckMd5 calls read it. Results reach Unity via UnitySendMessage to
 * PlatformSDKCallBack.GetDispatchResResult, with a code before "###": -2 unsupported, -3 hash
 * mismatch, -1 nothing to copy. After a successful copy, NotifyDispatchOver marks the task
 * finished by deleting on a finished=true URI.
 */
package com.weldevel.plugin.dispath.vivo;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.CopyTaskByUrl;
import com.weldevel.plugin.dispath.DispatchUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VivoDispath {
    private static String PackageName = "com.weldevel.guiqi.vivo";
    private static String fromFile = "/Download/game_res/" + PackageName + "/";
    private static String fromFilePath;
    /**
     * Expected hashes, replaced on each TryFindResourceAndCopy call; while null, every CheckMd5
     * call fails.
     */
    private static String[] Md5s;
    private static Context context;
    /**
     * Returns -2 when unsupported, -1 if an exception reaches this catch, otherwise 0. A 0 only
     * means the listing ran: GetPackageList catches its own errors, so found, missing or
     * mismatched files are reported only through Unity messages.
     */
    public static int TryFindResourceAndCopy(Context con, String desPath, String[] Names, String[] md5s){
        try{
            if (!CheckSupport(con)){
                UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-2###Vivo copy file not support Dispatch");
                Log.e("bp3PreDownload","Vivo not support Dispatch");
                return -2; 
            }

            Md5s = md5s;

            GetPackageList(con, desPath);

            return 0;
        }catch (Exception e){
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");
            return -1;
        }
    }

    /**
     * True only if md5 is non-empty and equals a non-null, non-empty entry of Md5s. Example: Md5s
     * = {"", "a1"} with md5 "a1" skips the first entry and matches the second; md5 "" returns
     * false at once.
     */
    private static boolean CheckMd5(String md5)
    {
        if (Md5s == null || md5 == null || md5.equals("")){
            return false;
        }

        for (int i = 0; i < Md5s.length; i++){
            if (Md5s[i] == null || Md5s[i].equals("") || !Md5s[i].equals(md5)){
                continue;
            }

            return true;
        }
        return false;
    }
    private static void GetPackageList(Context con, String desPath){
        ContentProviderClient contentProvider = null;
        Cursor fileCursor = null;
        try{
            // With no provider for this authority, the acquired client is null and the query's
            // NullPointerException falls to the catch, sending "Java Exception".
            Uri query = Uri.parse("content://com.vivo.game.res.download/res_task?query=list"); 
            contentProvider = con.getContentResolver().acquireUnstableContentProviderClient(query);
            fileCursor = contentProvider.query(query, null, null, null, null);

            List<String> NameList = new ArrayList<>();
            List<String> PathList = new ArrayList<>();
            // DispatchUtils.fileLength is shared state kept in step with NameList and PathList, so
            // index i in all three is the same file; clearing drops sizes from an earlier listing.
            DispatchUtils.fileLength.clear();

            if (fileCursor == null){
                UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception fileCursor == null");
            }else{
                int fileNameIndex = fileCursor.getColumnIndexOrThrow("fileName");
                int stateIndex = fileCursor.getColumnIndexOrThrow("state");
                int fileUriIndex = fileCursor.getColumnIndexOrThrow("fileUri");
                int md5Index = fileCursor.getColumnIndexOrThrow("md5");
                int fileLengthIndex = fileCursor.getColumnIndexOrThrow("fileLength");
                while(fileCursor.moveToNext()){
                    String fileName = fileCursor.getString(fileNameIndex);
                    int state = fileCursor.getInt(stateIndex);
                    String fileUri = fileCursor.getString(fileUriIndex);
                    String md5 = fileCursor.getString(md5Index);
                    long fileLength = fileCursor.getLong(fileLengthIndex);
                    // One mismatching hash aborts the whole listing, whatever the row's state, and
                    // nothing is copied; a missing column would already have thrown at
                    // getColumnIndexOrThrow.
                    if (!CheckMd5(md5)){
                        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-3###Vivo Md5 check failed! md5 : " + md5);
                        Log.e("bp3PreDownload","Vivo Md5 check failed! md5 : " + md5);
                        return; 
                    }
                    // Only rows in state 2 are collected for copying.
                    if (state == 2){
                        NameList.add(fileName);
                        PathList.add(fileUri);
                        DispatchUtils.fileLength.add(fileLength);
                    }
                }
                if (NameList.size() > 0){
                    new CopyTaskByUrl(con, DispatchUtils.VIVO, desPath).execute(NameList, PathList);
                }else{
                    UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-1###No packages found!");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");

        }finally {
            if (fileCursor != null) {
                fileCursor.close();
            }
            if (contentProvider != null) {
                contentProvider.close();
            }
        }
    }

    /**
     * Supported only when the first column of the first row is 1; a null resolver, missing
     * provider, empty cursor or exception all give false.
     */
    private static boolean CheckSupport(Context con){
        ContentProviderClient contentProvider = null;
        Cursor fileCursor = null;
        try{
            Uri query = Uri.parse("content://com.vivo.game.res.download/res_task?query=support");
            ContentResolver resolver = con.getContentResolver();
            if (null != resolver){
                contentProvider = resolver.acquireUnstableContentProviderClient(query);
                fileCursor = contentProvider.query(query, null, null, null, null);
                if (fileCursor != null && fileCursor.moveToFirst()){
                    if (fileCursor.getInt(0) == 1){
                        return true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (fileCursor != null) {
                fileCursor.close();
            }
            if (contentProvider != null) {
                contentProvider.close();
            }
        }
        return false;
    }
    /**
     * Deletes a directory tree depth-first, removing files, recursing into subdirectories, then
     * deleting the emptied directory; a plain-file argument is left alone and failed deletes are
     * ignored.
     */
    private static void TryDeleteFiles(File file){
        if (file == null || !file.exists()) return;
        //如果是目录
        if (file.isDirectory()){
            File []files = file.listFiles();
            for (File tmpFile:files){
                if (tmpFile.isFile()){
                    tmpFile.delete();
                }else if (tmpFile.isDirectory()){
                    TryDeleteFiles(tmpFile);
                }
            }
            file.delete();
        }
    }
    /**
     * Does nothing when result is false. Otherwise it re-checks support and deletes on the
     * finished=true URI to signal completion; exceptions are only printed, so the caller gets no
     * failure signal.
     */
    public static void NotifyDispatchOver(Context con, boolean result){
        if (result){
            if (!CheckSupport(con)){
                UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-2###Vivo deleteFile not support Dispatch");
                Log.e("bp3PreDownload","Vivo not support Dispatch");
                return; 
            }

            ContentProviderClient contentProvider = null;
            try{
                Uri query = Uri.parse("content://com.vivo.game.res.download/res_task?finished=true");
                contentProvider = con.getContentResolver().acquireUnstableContentProviderClient(query);
                contentProvider.delete(query, null, null);
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if (contentProvider != null) {
                    contentProvider.close();
                }
            }
        }
    }
    
}
