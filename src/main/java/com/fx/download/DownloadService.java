/*
 * Bound Android service that runs one HttpDownloader at a time for the Unity side and mirrors its
 * progress in a notification. Callers bind, call Init, which builds the notification manager and
 * builder when notifications are wanted, and then call Download. Pause, Resume, Cancel and
 * GetDownloadedSize forward to the current downloader. The downloader thread posts to the
 * main-looper handler: what 1 is a progress tick, and any other what means the download ended,
 * with the state string in obj. On an end message the handler reports to Unity, drops the
 * downloader, leaves foreground state and shows a finished or failed notice unless the app is in
 * front.
 */
package com.fx.download;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Locale;

public class DownloadService extends Service {

    /**
     * Handed out by onBind so a client in the same process can call getService and reach this
     * instance directly.
     */
    public class BinderInner extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BinderInner();
    }

    /**
     * The active download thread. It is null before the first Download and after the handler
     * processes an end message, and every method that forwards to it checks for null first.
     */
    private HttpDownloader downloader = null;
    /**
     * Divides the computed remaining seconds, so with 1.5 a real 90 s is shown as 60 s.
     */
    private static float FAKE_TIME_ACCELERATE = 1.5F;//使后面显示的剩余时间少一些（1/1.5）

    private NotificationManager notificationManager;
    private Notification.Builder builder;
    /**
     * One id is used for the foreground notice, the progress updates and the end notice, so each
     * notify replaces the previous one in place.
     */
    private int notifyId = 11111;
    /**
     * When false, no notice is started or updated. Init reads it before building the builder, and
     * every notice path also checks builder for null.
     */
    private boolean needNotification = true;
    /**
     * True while the notification-permission dialog is on screen.
     */
    private boolean isShowTipDialoging = false;


    /**
     * Joins path and state with a pipe into one argument for the GameMain object's DownloadOver
     * method; e.g. /sd/a.zip and NetError give /sd/a.zip|NetError.
     */
    public static void UnitySendOverMessage(String savePath,String msg)
    {
        Log.i("DownloadService", "UnitySendOverMessage,DownloadOver:" + savePath+"|"+msg);
        UnityPlayer.UnitySendMessage("GameMain", "DownloadOver", savePath+"|"+msg);
    }

    /**
     * Reused for each progress text. Only handleMessage touches it, and that runs on the main
     * looper, so it is never used from two threads.
     */
    private StringBuilder sb=new StringBuilder();
    /**
     * Bound to the main looper, so notification updates and Unity calls happen on the main thread
     * even though HttpDownloader posts from its worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages still queued after an end message has cleared downloader.
            if (downloader == null) {
                return;
            }

            if (msg.what == 1) {
                //-----------进度通知-------------
                if (!needNotification||builder==null)
                    return;

                float scaledSpeed, speed;
                String msgString;
                sb.setLength( 0 );
                long downloadSize = downloader.getDownloadedSize();
                long totalSize = downloader.getTotalFileSize();
                // Progress ticks are sent only from the read loop, which starts after the total
                // was checked to be positive; e.g. 512000 of 2048000 bytes gives 25.
                int percent = (int) (100L * downloadSize / totalSize);
                speed = downloader.getSpeed();
                Log.d("DownloadService", "----running-------" + percent + "--" + speed + "---" + downloadSize);
                sb.append( percent ).append( "% " );

                // speed is in bytes per second. Above 1024 KB/s it is shown in MB/s with two
                // decimals, so 3145728 B/s gives 3.00MB/S, while 51200 B/s gives 50KB/S.
                scaledSpeed = speed / (1024);
                if (scaledSpeed > 1024) {
                    scaledSpeed = scaledSpeed / 1024;
                    msgString = String.format("%.2f", scaledSpeed);
                    sb.append(msgString).append("MB/S" );
                } else {
                    sb.append(Math.round( scaledSpeed )).append("KB/S" );
                }

                // Remaining bytes are divided by bytes per second, then by FAKE_TIME_ACCELERATE;
                // e.g. 3000000 bytes left at 20000 B/s is 150 s, shown as 100 s, which is 1 minute
                // 40 seconds. A speed of 0 while paused makes the float quotient infinite, and the
                // int cast turns that into Integer.MAX_VALUE, so the long-time text appears.
                int leftTime = (int) ((totalSize - downloadSize) / speed / FAKE_TIME_ACCELERATE);
                sb.append( " " ).append( getResources().getString( R.string.rest_time ) ).append( ":" );
                // Over 30 minutes shows the long-time text. Anything under 1 second is shown as 1
                // second, so the text never reads 0.
                if (leftTime > 1800) {
                    sb.append( getResources().getString( R.string.long_time_tip ) );
                } else if (leftTime >= 60) {
                    sb.append( leftTime / 60 ).append( getResources().getString( R.string.minute ) ).append( leftTime % 60 ).append( getResources().getString( R.string.second ) );
                } else if (leftTime < 1) {
                    sb.append( 1 ).append( getResources().getString( R.string.second ) );
                } else {
                    sb.append( leftTime % 60 ).append( getResources().getString( R.string.second ) );
                }

                builder.setProgress( 100, percent, false );
                // Kept ongoing so the notice can't be swiped away while the download runs.
                builder.setAutoCancel( false ).setOngoing( true );
                builder.setContentText( sb.toString() );
                notificationManager.notify( notifyId, builder.build() );

            } else {
                //--------下载结束-------
                String msgStr = (String)msg.obj;
                // Reported before downloader is cleared, since the path is read from it.
                UnitySendOverMessage(downloader.getFilePath(),msgStr);
                downloader.cancelDownload();
                // From here on, Pause and Resume do nothing and GetDownloadedSize returns 0 until
                // the next Download.
                downloader = null;
                // The download is over, so the service leaves foreground state; a notice shown
                // below stays.
                stopForeground(false);
                // Every other state, such as NetError, UnknowError or FileSizeNotMatch, falls
                // through to the failure notice below.
                if (msgStr.equals("Success")) {

                    //在前台，不显示通知栏
                    if (isAppOnForeground()) {
                        CancelNotification();
                        return;
                    }

                    //----在后台显示下载完成的通知---------
                    if (!needNotification||builder==null)
                        return;

                    builder.setContentTitle( getResources().getString( R.string.content_title_succeed ) );
                    builder.setContentText( null );
                    builder.setProgress( 100, 100, false );
                    // Auto-cancel and not ongoing, so a tap or a swipe clears the finished notice.
                    builder.setAutoCancel( true ).setOngoing( false );
                    notificationManager.notify( notifyId, builder.build() );
                    return;

                }
                if (needNotification&&builder!=null) {
                    builder.setContentTitle( getResources().getString( R.string.content_title_fail ) );
                    builder.setContentText( null );
                    builder.setAutoCancel( true ).setOngoing( false );
                    notificationManager.notify( notifyId, builder.build() );
                }

            }
        }

    };

    /**
     * The limit is static on HttpDownloader, so it applies to every download, including one
     * already running, from its next full-buffer read.
     */
    public void SetLimitSpeed(int speed) {
        HttpDownloader.setLimitSpeed(speed);
    }

    /**
     * Turning notifications off also removes any notice shown and leaves foreground state. Turning
     * them on after Init ran with them off does nothing until InitNotification builds the builder.
     */
    public void SetNeedNotification(boolean NeedNotification) {
        Log.i( "DownloadService", "SetNeedNotification:"+NeedNotification  );
        needNotification=NeedNotification;
        if(!NeedNotification)
            CancelNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removes any notice still shown when the service is destroyed; failures are only logged.
        super.onDestroy();
        try {
            CancelNotification();
        } catch (Exception ex) {
            Log.e( "Exception", ex.toString() );
        }
    }

    //检查Notification权限
    private void  checkNotificationPermission()
    {
        // Keeps the dialog from stacking on repeated downloads. Either button, or cancelling the
        // dialog, clears the flag again.
        if (isShowTipDialoging)
            return;

        Log.i( "DownloadService", "checkNotificationPermission()"  );
        // areNotificationsEnabled needs API 24, so older devices skip the check entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.i( "DownloadService", "Build.VERSION.SDK_INT < Build.VERSION_CODES.N ," + Build.VERSION.SDK_INT );
            return;
        }

        boolean isOpened = notificationManager.areNotificationsEnabled();
        if (!isOpened) {
            Log.i( "DownloadService", "no NotificationPermission"  );
            // The Unity activity is the context for both the toast and the dialog, because a
            // dialog needs an activity window and a service has none.
            Toast.makeText( UnityPlayer.currentActivity, getResources().getString(R.string.download_service_notification_alert_title), Toast.LENGTH_LONG).show();
            try {
                AlertDialog dialog = new AlertDialog.Builder( UnityPlayer.currentActivity )
                        .setTitle( getResources().getString(R.string.download_service_notification_alert_title) )
                        .setMessage( getResources().getString(R.string.download_service_notification_alert_message) )
                        .setNegativeButton( getResources().getString(R.string.download_service_notification_alert_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i( "DownloadService", "AlertDialog,否"  );
                                isShowTipDialoging=false;
                            }
                        } )
                        .setPositiveButton( getResources().getString(R.string.download_service_notification_alert_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i( "DownloadService", "AlertDialog,是"  );
                                // Opens the app's notification settings page, passing the package
                                // and uid under the extra keys that settings screens read.
                                Intent intent = new Intent();
                                intent.setAction( "android.settings.APP_NOTIFICATION_SETTINGS" );

                                intent.putExtra( "android.provider.extra.APP_PACKAGE", getPackageName() );
                                intent.putExtra( "android.intent.extra.CHANNEL_ID", getApplicationInfo().uid );
                                intent.putExtra( "app_package", getPackageName() );
                                intent.putExtra( "app_uid", getApplicationInfo().uid );
                                UnityPlayer.currentActivity.startActivity( intent );
                                isShowTipDialoging=false;
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.setCanceledOnTouchOutside( true );
                dialog.setOnCancelListener( d -> isShowTipDialoging = false );
                dialog.show();
                // Set only after show returns, so if building or showing throws, the flag stays
                // false and the next Download checks again.
                isShowTipDialoging = true;
            } catch (Exception e) {
                // If the dialog can't be built or shown, the app's system details page is opened
                // directly instead.
                e.printStackTrace();
                Intent intent = new Intent();
                intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                intent.setData( Uri.fromParts( "package", getPackageName(), null ) );
                UnityPlayer.currentActivity.startActivity( intent );
            }

            return;
        }
    }

    //取消通知
    private void CancelNotification()
    {
        // Removing the foreground notice first, then cancelAll clears any other notice this app
        // has posted.
        stopForeground(true);
        if (notificationManager != null) {
            notificationManager.cancelAll();
            Log.i( "DownloadService", "notificationManager.cancelAll()"  );
        }

    }

    /**
     * The previous thread is flagged and interrupted, not awaited; it stops at its next loop check
     * or interrupted sleep.
     */
    public void Download(String savePath, String smallpackUrl) {
        if (downloader != null) {
            downloader.cancelDownload();
        }

        // The service's handler is passed in, so progress and end messages from the worker come
        // back to handleMessage on the main thread.
        downloader = new HttpDownloader(savePath, smallpackUrl, handler);
        downloader.start();
        Log.i("DownloadService", "Download:" + savePath + " " + smallpackUrl);

        // Runs only when Init built the builder with notifications wanted; otherwise the service
        // never enters foreground state.
        if (needNotification&&builder!=null) {
            checkNotificationPermission();
            builder.setContentTitle( getResources().getString( R.string.content_title ) );
            builder.setContentText( null );
            builder.setAutoCancel( false ).setOngoing( true );
            //前台服务，使用完要通过 stopForeground 取消
            startForeground( notifyId, builder.build() );
            //标准通知
            notificationManager.notify( notifyId, builder.build() );
        }
    }

    public void Pause() {
        if (downloader == null)
            return;
        // Only sets a flag. The thread keeps its connection and sleeps in one-second steps until
        // resumed or cancelled.
        downloader.pauseDownload();
    }

    public void Resume() {
        if (downloader == null)
            return;
        // Also restarts the downloader's speed sampler.
        downloader.resumeDownload();
    }

    /**
     * The notice is removed even when nothing is downloading. downloader is not cleared here, so
     * GetDownloadedSize still reports the bytes reached.
     */
    public void Cancel() {
        CancelNotification();
        if (downloader == null) {
            return;
        }
        downloader.cancelDownload();
    }

    public long GetDownloadedSize() {
        if (downloader == null)
            return 0;
        return downloader.getDownloadedSize();
    }

    /**
     * True only when a running process named like this package has foreground importance. A null
     * process list counts as background.
     */
    private  boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        Context context=getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService( Context.ACTIVITY_SERVICE );
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals( packageName )
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the device's default locale to the application resources so notice texts use that
     * language. It must run before Download for any notice to appear, because it creates the
     * builder.
     */
    public void Init() {
        //支持多语言
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = Locale.getDefault(); //系统语言
        Log.i( "SETTING", "语言环境:" + Locale.getDefault().getLanguage() );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale( locale );
            context.createConfigurationContext( config );
            resources.updateConfiguration( config, null );
        } else {
            config.locale = locale;
            resources.updateConfiguration( config, null );
        }


        //InitNotification
        if (needNotification)
            InitNotification(context);
    }

    /**
     * On API 26 and later, creates the channel default with vibration and sound off. It then sets
     * up the single builder that every later notice reuses. UnityPlayer.currentActivity must be
     * set, since its class is the target when the notice is tapped.
     */
    public void InitNotification(Context context) {
        notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getResources().getString( R.string.channelName );
            //创建通知通道
            NotificationChannel notificationChannel = new NotificationChannel( "default", channelName, NotificationManager.IMPORTANCE_DEFAULT );
            notificationChannel.enableVibration( false );  //震动
            notificationChannel.enableLights( true );
            notificationChannel.setSound( null, null );
            notificationManager.createNotificationChannel( notificationChannel );
            builder = new Notification.Builder( context, "default" );
        } else {
            builder = new Notification.Builder( context );
            builder.setVibrate( null );
            //设置声音
            builder.setSound( null );
        }

        Intent intent = new Intent( Intent.ACTION_MAIN );
        intent.addCategory( Intent.CATEGORY_LAUNCHER );
        intent.setClass( this, UnityPlayer.currentActivity.getClass() );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
        PendingIntent contentIntent = PendingIntent.getActivity( getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE );

        builder.setTicker( getResources().getString( R.string.content_title ) )
                .setSmallIcon( R.drawable.icon )  //服务消息栏需要显示的icon
                .setContentTitle( getResources().getString( R.string.content_title ) )
                .setOngoing( true )  //禁止滑动删除
                .setVisibility( Notification.VISIBILITY_PUBLIC )//可以显示完整内容
                .setContentIntent( contentIntent )  //点击跳转
                .setLights( Color.GREEN, 1000, 1000 )
                .setPriority( Notification.PRIORITY_MAX );

    }

}
