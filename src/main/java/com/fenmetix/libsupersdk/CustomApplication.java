/*
 * Application subclass that forwards each lifecycle callback it overrides to AppManager, always
 * after the superclass has handled it.
 */
package com.fenmetix.libsupersdk;

import android.content.Context;
import android.content.res.Configuration;

import com.fenmetix.libsupersdk.manager.AppManager;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class CustomApplication extends PSDKApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when AppManager receives it
        // together with this instance.
        AppManager.initApplication(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppManager.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppManager.onConfigurationChanged(newConfig);
    }
}
