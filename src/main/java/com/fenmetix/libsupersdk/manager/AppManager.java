package com.fenmetix.libsupersdk.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.service.login.ui.LoginPageRouter;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.opensdk.plugin.GooglePlay;
import com.fenmetix.opensdk.plugin.GuestLogin;
import com.fenmetix.opensdk.plugin.MyCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the application's lifecycle: keeps the application context for the SDK parts that need
 * one, and creates the open SDK plug-ins, which register themselves on the bus, before any activity.
 */
public class AppManager {
    private static Application application;
    private static final List<Object> plugins = new ArrayList<>();

    public static void initApplication(Context base, Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static void onCreate(Application app) {
        application = app;
        plugins.add(new GooglePlay());
        plugins.add(new GuestLogin());
        plugins.add(new MyCard());
        plugins.add(new LoginPageRouter());
    }

    public static void onTerminate() {
        for (Object plugin : plugins) {
            BusProvider.getInstance().unregister(plugin);
        }
        plugins.clear();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("onConfigurationChanged: " + newConfig);
    }
}
