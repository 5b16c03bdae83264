package com.fenmetix.libopensdk.constant;

/**
 * Result codes of the login activity. They start at 1001 so that none equals an Activity.RESULT_*.
 */
public enum ResultCode {
    LOGIN_SUCCESS(1001),
    LOGIN_CANCEL(1002),
    LOGIN_FAIL(1003),
    LOGOUT(1004),
    NATIVE_LOGIN(1005),
    NATIVE_SWITCH_ACCOUNT(1006),
    NATIVE_BIND_SUCCESS(1007),
    NATIVE_BIND_CANCEL(1008);

    public final int code;

    ResultCode(int code) {
        this.code = code;
    }
}
