package com.fenmetix.libopensdk.util;

import com.fenmetix.libopensdk.architecture.network.NetError;
import com.fenmetix.libopensdk.model.ApiError;

public final class ErrorUtil {
    private ErrorUtil() {
    }

    /** An error made on the device (not by the server) with the given text. */
    public static ApiError responseError(String msg) {
        return new ApiError(NetError.RESPONSE_ERROR, String.valueOf(msg));
    }
}
