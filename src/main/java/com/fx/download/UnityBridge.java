/*
 * Lets Unity start and steer downloads in a bound DownloadService through static calls. Calls made
 * before the service binds store their values in static fields, and the first Download call binds
 * the service. Once connected, the callback applies the stored settings and the queued download.
 * From then on each call goes straight to the service; before that, Pause and Resume do nothing
 * and the downloaded size reads 0.
 */
package com.fx.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

//unity直接调用此bridge，构建DownloadService进行下载
public class UnityBridge {
	
	/**
	 * Volatile so that the unlocked Pause, Resume and GetDownloadedSize see the service set by the
	 * connection callback.
	 */
	static volatile DownloadService downloadService;
	static volatile Context context;
	
	/**
	 * Held only until binding; limitSpeed stays 0 if it is never set before the service connects.
	 */
	private static int limitSpeed ;
	private static boolean needNotification = true;
	private static  String filePath;
	private static  String url;
	
	/**
	 * Settings and a queued download are stored until binding completes, then applied in this
	 * order: settings, Init, then Download. The calls below hold the same lock as this, so a
	 * value is either stored before it runs or handed to the service after it.
	 */
	static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
          synchronized (UnityBridge.class) {
        	downloadService = ((DownloadService.BinderInner)iBinder).getService();
        	downloadService.SetNeedNotification(needNotification);
        	downloadService.SetLimitSpeed(limitSpeed);
        	downloadService.Init();
        	if(filePath != null){
        		downloadService.Download(filePath, url);
        		filePath = null;
        		url = null;
        	}
          }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    
	/**
	 * Takes the current Unity activity as the context. If there is none, nothing binds, and a
	 * queued download waits for a later Download call.
	 */
	private static boolean InitDownloadService(){
		context = UnityPlayer.currentActivity;
		if(context == null){
			Log.e("UnityBridge","UnityPlayer.currentActivity is null");
			return false;
		}
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        return true;
	}
	
	public static synchronized void SetLimitSpeed(int speed) {
		if(downloadService != null){
			downloadService.SetLimitSpeed(speed);
		}else{
			limitSpeed = speed;
		}
	}
	
	//是否需要通知进度栏，默认true
	public static synchronized void SetNeedNotification(boolean need) {
		Log.i("UnityBridge","SetNeedNotification,"+need);
		if(downloadService != null){
			downloadService.SetNeedNotification(need);
		}else{
			needNotification = need;
		}
	}
	
	public static synchronized void Download( String _filePath, String _url) {
		Log.i("UnityBridge","Download");
		if(downloadService != null){
			downloadService.Download(_filePath,_url);
		}else{
			// A second call before binding replaces the queued pair and asks to bind again.
			filePath = _filePath;
			url = _url;
			InitDownloadService();
		}
	}
	
	public static void Pause() {
		Log.i("UnityBridge","Pause");
		if(downloadService != null){
			downloadService.Pause();
		}
	}
	
	public static void Resume() {
		Log.i("UnityBridge","Resume");
		if(downloadService != null){
			downloadService.Resume();
			}
	}
	
	public static synchronized void Cancel() {
		Log.i("UnityBridge","Cancel");
		// Clearing the queue first keeps a download that has not yet been handed over from
		// starting once the service connects.
		filePath = null;
		url = null;
		if(downloadService != null){
			downloadService.Cancel();
		}
	}
	
	public static long GetDownloadedSize(){
		if(downloadService != null){
			return downloadService.GetDownloadedSize();
		}
		return 0;
	}
}
