/*
 * Holds the string keys and fixed values used when reading and writing fields, grouped into nested
 * classes by area. Every member is a compile-time constant, so callers compile the literal in. The
 * same text appears under several groups, and changing one copy leaves the others unchanged.
 */
package com.fenmetix.libopensdk.constant;

/**
 * 统一管理字段key
 */
public class DataKeys {
    /**
     * Top-level result values, outside any of the groups below.
     */
    public static final String OK = "ok";
    public static final String FAIL = "fail";

    public static class Payment {
        public static final String PRODUCT_ID = "product_id";
        public static final String PRODUCT_NAME = "product_name";
        public static final String PRODUCT_AMOUNT = "product_amount";
        public static final String APP_DATA = "app_data";
        /**
         * The order id key's text is the bare "id", not a prefixed name like its neighbours.
         */
        public static final String ORDER_ID = "id";
        public static final String UID = "uid";
        public static final String CURRENCY = "currency";
        public static final String NOTIFY_URL = "notify_url";
        public static final String ORDER_INFO = "order_info";
        /**
         * Unlike the snake_case keys above, these three values are capitalised words, and matching
         * them with equals is case-sensitive.
         */
        public static final String GOOGLE_PLAY = "GooglePlay";
        public static final String PAYPAL = "PayPal";
        public static final String MYCARD = "MyCard";
    }

    public static class Common {
        public static final String GRANT_APP = "grant_app";
        public static final String VERSION = "version";
        public static final String SIGN = "sign";
        public static final String PLATFORM_UID = "platform_uid";
        public static final String PLATFORM = "platform";
        public static final String PLATFORM_VERSION = "platform_version";
        public static final String CHANNEL = "channel";
        /**
         * These two keys are camelCase, unlike the snake_case keys elsewhere in this group, so
         * they must be written exactly this way.
         */
        public static final String SWITCH_ACCOUNT = "switchAccount";
        public static final String SUPER_LOGIN = "isSuperLogin";
    }

    public static class User {
        public static final String CONTRACT = "#/";
        public static final String PAGE = "page";
        public static final String HOME = "home";
        public static final String INFO = "info";
        public static final String OPEN_ID = "open_id";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String ROLE_INFO = "role_info";
        /**
         * Same text as Common.PLATFORM_UID, but the two are separate constants.
         */
        public static final String PLATFORM_UID = "platform_uid";
        public static final String TOKEN = "token";
        public static final String OAUTH_TYPE = "oauth_type";

        /**
         * The only key in this group whose text is upper case and equals its own constant name.
         */
        public static final String USER_CENTER_PAGE = "USER_CENTER_PAGE";
    }

    public static class Device {
        public static final String DEVICE_ID = "device_id";
        public static final String ANDROID = "Android";
    }

    public static class UI {
        public static final String CLOSE_BUTTON = "close_button";
        public static final String BACK_BUTTON = "back_button";
        /**
         * Unlike the rest of this class, these are int values: SHORT is 1 and LONG is 0.
         */
        public static final int SHORT = 1;
        public static final int LONG = 0;
    }

    public static class Captcha {
        public static final String TARGET = "target";
        public static final String TARGET_ID = "target_id";
        public static final String SECURITY = "security";
    }

    public static class AuthType {
        /**
         * Values are capitalised names rather than snake_case keys, and they are compared as exact
         * text.
         */
        public static final String LINE = "Line";
        public static final String FACEBOOK = "Facebook";
        public static final String GOOGLE = "Google";
        public static final String PLAY_GAMES = "PlayGames";
        public static final String TWITTER = "Twitter";
        public static final String DYNAMIC = "Dynamic";
        public static final String EMAIL_CODE = "EmailCode";
        public static final String VK = "VK";
        public static final String ACCOUNT = "Account";
        public static final String GUEST = "Guest";
    }

    public static class Dynamic {
        /**
         * Its text equals that of Mobile.PHONE_NUMBER.
         */
        public static final String MOBILE = "mobile";
        /**
         * Same text as Captcha.TARGET_ID, while TARGET here has its own value.
         */
        public static final String TARGET_ID = "target_id";
        public static final String TARGET = "mobile_login";
    }

    public static class Email {
        public static final String TARGET = "email_login";
        public static final String CAPTCHA = "mail";
        /**
         * Same text as Captcha.SECURITY.
         */
        public static final String SECURITY = "security";
        /**
         * The account key's stored text is username.
         */
        public static final String ACCOUNT = "username";
        public static final String BIND = "check_bind_mail";
    }

    public static class Twitter {
        public static final String AUTH_TOKEN = "oauth_token";
        public static final String AUTH_VERIFIER = "oauth_verifier";
    }

    public static class Mobile {
        public static final String COUNTRY = "country";
        public static final String PHONE_NUMBER = "mobile";
        public static final String PASSWORD = "password";
        public static final String CONTRACT_CHECKED = "contract_checked";
        /**
         * Same text as UI.BACK_BUTTON.
         */
        public static final String BACK_BUTTON = "back_button";
    }

    public static class Contract {
        public static final String CHECK_STATUS = "check_status";
    }

    public static class Bind {
        /**
         * These keys are camelCase, like the two flags in Common.
         */
        public static final String BIND_STATUS = "bindStatus";
        public static final String BIND_ACCOUNT = "isBindAccount";
        public static final String BIND_MESSAGE = "bindMessage";
    }

    public static class Action {
        public static final String ADD = "add";
        public static final String SWITCH = "switch";
    }

    public static class Guest {
        public static final String TEMP_ID = "temp_id";
    }
}
