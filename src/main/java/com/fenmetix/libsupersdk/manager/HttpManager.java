/*
 * getSubmitConfig builds the appId and its MD5 sign from DataManager. post then sends the request
 * on a new thread through the open SDK's ApiClient and parses the reply into a JSON object. The
 * callback receives the Result on the main thread, or null if anything failed. Result reads the
 * top-level status and the string fields of the data object.
 */
package com.fenmetix.libsupersdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libopensdk.architecture.network.ApiClient;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** Calls to the super SDK server, through the open SDK's client (meta-data SERVER_URL). */
public class HttpManager {
    public interface Callback {
        /** Runs on the main thread; result is null when the call failed. */
        void onResult(Result result);
    }

    /** A server answer: top-level "status" and the "data" object. */
    public static class Result {
        private final JsonObject json;

        Result(JsonObject json) {
            this.json = json;
        }

        public boolean isOk() {
            JsonElement status = json.get("status");
            // Only a status equal to "ok" counts, and a missing status gives false.
            return status != null && "ok".equals(status.getAsString());
        }

        public String getData(String key) {
            JsonElement data = json.get("data");
            // A missing data field, or one that is not an object, gives null for every key.
            if (data == null || !data.isJsonObject()) {
                return null;
            }
            JsonElement value = data.getAsJsonObject().get(key);
            // A JSON null gives null, and a number comes back as its text.
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** POST supersdk/submit_config with appId and its sign. */
    public static void getSubmitConfig(Callback callback) {
        DataManager data = DataManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("appId", data.getAppId());
        params.put("sign", sign(data.getAppId(), data.getAppSecret()));
        post("supersdk/submit_config", params, callback);
    }

    private static void post(String path, Map<String, String> params, Callback callback) {
        new Thread(() -> {
            // This stays null when the request or the JSON parsing throws, so the callback then
            // gets null.
            Result result = null;
            try {
                result = new Result(new Gson().fromJson(new ApiClient().post(path, params), JsonObject.class));
            } catch (Exception e) {
                LogUtil.d("super sdk " + path + " failed: " + e);
            }
            // The value is copied into a variable that is never reassigned, so the lambda can
            // capture it.
            Result answer = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(answer));
        }, "supersdk-http").start();
    }

    /** md5 hex of appId + appSecret. */
    private static String sign(String appId, String appSecret) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((appId + appSecret).getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads it with leading zeros
            // to 32 hex digits. For example, a digest starting with byte 0x0a gives "0a…" rather
            // than "a…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
