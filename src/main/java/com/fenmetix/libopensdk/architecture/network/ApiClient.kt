package com.fenmetix.libopensdk.architecture.network

import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libsupersdk.manager.AppManager
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP client of the open SDK server, whose address is the app's meta-data SERVER_URL. Requests are
 * POSTs with a JSON object body; calls block, so make them off the main thread.
 */
class ApiClient {

    /** Posts params as JSON to path (relative to SERVER_URL) and returns the reply's body. */
    @Throws(IOException::class)
    fun post(path: String, params: Map<String, String?>): String {
        val base = AndroidUtil.getAppMetaData(AppManager.getContext(), "SERVER_URL")
            ?: throw IOException("meta-data SERVER_URL is missing")
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(gson.toJson(params).toByteArray(Charsets.UTF_8)) }
            // A failed call may still carry a JSON reply in the error stream.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return stream?.use { String(it.readBytes(), Charsets.UTF_8) }
                ?: throw IOException("HTTP ${connection.responseCode}")
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Posts and parses the reply as type. Throws ApiException: NETWORK_ERROR when the server is not
     * reached, the reply's code and msg when its status is not "ok".
     */
    @Throws(ApiException::class)
    fun <T> request(path: String, params: Map<String, String?>, type: Class<T>): T {
        val reply = try {
            post(path, params)
        } catch (e: IOException) {
            throw ApiException(ApiError(NetError.NETWORK_ERROR, e.toString()))
        }
        try {
            val status = gson.fromJson(reply, Status::class.java)
            if (status?.status != DataKeys.OK) {
                throw ApiException(ApiError(status?.code ?: NetError.RESPONSE_ERROR, status?.msg ?: reply))
            }
            return gson.fromJson(reply, type)
        } catch (e: JsonParseException) {
            throw ApiException(ApiError(NetError.RESPONSE_ERROR, reply))
        }
    }

    private class Status(val status: String? = null, val code: Int? = null, val msg: String? = null)

    companion object {
        private const val TIMEOUT_MS = 15000
        private val gson = Gson()
    }
}
