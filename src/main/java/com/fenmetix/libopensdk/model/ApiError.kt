package com.fenmetix.libopensdk.model

/** A failed call: the server's code and message, or a NetError code made on the device. */
data class ApiError(val errorCode: Int, val errorMsg: String)
