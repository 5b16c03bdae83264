/*
 * Runs a dispatch flow against a preload content provider: a support query, then a listing whose
 * rows are hash-checked against the caller's MD5 list, with state-2 rows handed to CopyTaskByUrl
 * tagged DispatchUtils.XIAOMI. The static Md5s array is written by TryFindResourceAndCopy and read
 * by CheckMd5 inside GetPackageList, so it must be set before listing. Every outcome is sent to
 * Unity's PlatformSDKCallBack.GetDispatchResResult as a code and "###" message. NotifyDispatch,
 * called after copying, deletes on a finished=true URI; the support test here treats only the
 * value 2 as unsupported.
 */
package com.weldevel.plugin.dispath.xiaomi;

import android.content.ContentProviderClient;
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

public class XiaomiDispath {
    /**
     * Hashes the listing must match; each TryFindResourceAndCopy call overwrites them.
     */
    private static String[] Md5s;
    /**
     * The result code covers only the support check and setup: -2 unsupported, -1 on an exception
     * here, 0 otherwise, even if the listing later reports -3, -1 or an exception to Unity.
     */
    public static int TryFindResourceAndCopy(Context con, String desPath, String[] Names, String[] md5s){
        try{
            if (!checkSupport(con)){
                UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-2###Xiaomi copy file not support Dispatch");
                Log.e("bp3PreDownload","Xiaomi not support Dispatch");
                return -2; 
            }

            Md5s = md5s;
            GetPackageList(con,desPath);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");
            return -1;
        }
    }

    
    /**
     * Scans every entry and skips null or empty ones, so a blank md5 from the provider never
     * matches. Example: Md5s = {null, "b2"} and md5 "b2" returns true on the second entry; md5
     * "c3" falls through to false.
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
            Uri query = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=list"); 
            contentProvider = con.getContentResolver().acquireUnstableContentProviderClient(query);
            fileCursor = contentProvider.query(query, null, null, null, null);

            List<String> NameList = new ArrayList<>();
            List<String> PathList = new ArrayList<>();
            // Cleared so that the shared size list holds only this listing's state-2 rows, in the
            // same order as NameList and PathList.
            DispatchUtils.fileLength.clear();

            if (fileCursor == null){
                UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception fileCursor == null");
            }else{
                int fileNameIndex = fileCursor.getColumnIndexOrThrow("fileName");
                int md5Index = fileCursor.getColumnIndexOrThrow("md5");
                int stateIndex = fileCursor.getColumnIndexOrThrow("state");
                int fileUriIndex = fileCursor.getColumnIndexOrThrow("fileUri");
                int fileLengthIndex = fileCursor.getColumnIndexOrThrow("fileLength");
                while(fileCursor.moveToNext()){
                    String fileName = fileCursor.getString(fileNameIndex);
                    String md5 = fileCursor.getString(md5Index);
                    int state = fileCursor.getInt(stateIndex);
                    String fileUri = fileCursor.getString(fileUriIndex);
                    long fileLength = fileCursor.getLong(fileLengthIndex);
                    // Any row failing the check, even one that would be skipped for its state,
                    // ends the listing with -3 before any copy starts; finally still closes both
                    // handles.
                    if (!CheckMd5(md5)){
                        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-3###Xiaomi Md5 check failed! md5 : " + md5);
                        Log.e("bp3PreDownload","Xiaomi Md5 check failed! md5 : " + md5);
                        return; 
                    }
                    if (state == 2){
                        NameList.add(fileName);
                        PathList.add(fileUri);
                        DispatchUtils.fileLength.add(fileLength);
                    }
                }
                if (NameList.size() > 0){
                    // Reached only when every row passed the hash check and at least one was in
                    // state 2.
                    new CopyTaskByUrl(con, DispatchUtils.XIAOMI, desPath).execute(NameList, PathList);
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
     * Empties and removes a directory recursively; a plain-file argument does nothing, and delete
     * results are not checked.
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
     * A false result is a no-op. On success it re-checks support before the delete, and swallows
     * any provider error after printing it.
     */
    public static void NotifyDispatch(Context con, boolean result, String message){
        if (result){
            if (!checkSupport(con)){
                UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-2###Xiaomi deleteFile not support Dispatch");
                Log.e("bp3PreDownload","Xiaomi not support Dispatch");
                return; 
            }

            //When preload complete, calling delete method to notice GameCenter.
            ContentProviderClient contentProvider = null;
            try{
                Uri query = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?finished=true");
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

    private static boolean checkSupport(Context con){
        ContentProviderClient contentProvider = null;
        Cursor fileCursor = null;
        try{
            Uri query = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=support"); 
            contentProvider = con.getContentResolver().acquireUnstableContentProviderClient(query);
            fileCursor = contentProvider.query(query, null, null, null, null);
            // No provider (a null client, caught as an exception), a null cursor or no rows means
            // unsupported.
            if (fileCursor == null || !fileCursor.moveToFirst()){
                return false;
            }
            // Only a value of 2 counts as unsupported: 0, 1 or any other integer returns true,
            // unlike a check that requires 1. Example: a first column of 0 returns true.
            return !(fileCursor.getInt(0) == 2);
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
}
