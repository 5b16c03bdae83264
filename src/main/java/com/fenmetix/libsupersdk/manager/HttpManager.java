package com.fenmetix.libsupersdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** Calls to the super SDK server, whose address is the app's meta-data SERVER_URL. */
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
            return status != null && "ok".equals(status.getAsString());
        }

        public String getData(String key) {
            JsonElement data = json.get("data");
            if (data == null || !data.isJsonObject()) {
                return null;
            }
            JsonElement value = data.getAsJsonObject().get(key);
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
        Context context = AppManager.getContext();
        new Thread(() -> {
            Result result = null;
            try {
                String base = AndroidUtil.getAppMetaData(context, "SERVER_URL");
                HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new Gson().toJson(params).getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    result = new Result(new Gson().fromJson(body.toString("UTF-8"), JsonObject.class));
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                LogUtil.d("super sdk " + path + " failed: " + e);
            }
            Result answer = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(answer));
        }, "supersdk-http").start();
    }

    /** md5 hex of appId + appSecret. */
    private static String sign(String appId, String appSecret) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((appId + appSecret).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
