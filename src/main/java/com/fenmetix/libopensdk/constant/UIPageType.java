package com.fenmetix.libopensdk.constant;

/** The open SDK's pages; actionName is the server's name for the sign-in way. */
public enum UIPageType {
    VK("VK"),
    MOBILE_CODE("Dynamic"),
    FACEBOOK("Facebook"),
    GUEST("Guest"),
    EMAIL_CODE("EmailCode"),
    GOOGLE("Google"),
    TWITTER("Twitter"),
    LINE("Line"),
    PLAY_GAMES("PlayGames"),
    QUICK("Quick"),
    ALL("All"),
    BIND_EMAIL("BindEmail"),
    BIND_MOBILE("BindMobile");

    public final String actionName;

    UIPageType(String actionName) {
        this.actionName = actionName;
    }
}
