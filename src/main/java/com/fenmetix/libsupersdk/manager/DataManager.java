/*
 * One process-wide instance holds the app id, secret and channel. Each starts as an empty string,
 * and init replaces all three.
 */
package com.fenmetix.libsupersdk.manager;

/** Keeps the game's super SDK identity for the server calls. */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    /**
     * The fields are volatile, so values set by init on one thread are seen by server calls on
     * another, such as HttpManager's worker thread.
     */
    private volatile String appId = "";
    private volatile String appSecret = "";
    private volatile String channel = "";

    private DataManager() {
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String appSecret, String channel) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }
}
