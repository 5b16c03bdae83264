/*
 * Gives each API a fixed integer code; a SparseArray filled from every constant when the enum
 * class loads turns a code back into its constant.
 */
package com.fenmetix.libopensdk.constant;

import android.util.SparseArray;

public enum ApiType {
    /**
     * 每个api都需要分配一个code
     */
    GOOGLE_PAY(2001),
    DEFAULT_LOGIN(2002),
    MY_CARD(2003),
    GUEST_BIND(2004),
    PAY_PAL(2005)
    ;
    private static SparseArray<ApiType> map = new SparseArray<ApiType>();
    static {
        for (ApiType type : ApiType.values()) {
            map.put(type.actionCode, type);
        }
    }
    public final int actionCode;
    private ApiType(int actionCode) {
        this.actionCode = actionCode;
    }
    /**
     * A code no constant holds, such as 2000, yields null.
     */
    public static ApiType valueOf(int actionCode) {
        return map.get(actionCode);
    }
}
