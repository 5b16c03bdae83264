package com.fenmetix.libopensdk.architecture.network

/** Error codes made on the device (the server's own codes are positive). */
object NetError {
    /** The server could not be reached or did not answer. */
    const val NETWORK_ERROR = -1

    /** A reply or result that could not be used. */
    const val RESPONSE_ERROR = -2
}
