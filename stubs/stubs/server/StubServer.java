// Stand-in for the game's servers (stubs/): one small HTTP server on 127.0.0.1 for the open SDK API,
// the super SDK API and the files that the download bridge fetches. The app finds it through the
// manifest meta-data SERVER_URL. Answers are computed from each request by OpenSdkApi and SuperSdkApi.
package stubs.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    /** Computes a JSON answer from the request's parameters. */
    public interface Api {
        Map<String, Object> answer(Map<String, String> params) throws Exception;
    }

    public static final Gson GSON = new Gson();
    /** Folder served under /files/, with Range. */
    public static volatile File filesDir = new File(System.getProperty("java.io.tmpdir"), "stub-files");

    private static HttpServer server;
    private static int port;

    private StubServer() {
    }

    /** Starts the server once, on the port of the app's SERVER_URL meta-data; returns that url. */
    public static String start(Context context) throws Exception {
        String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("SERVER_URL");
        start(Uri.parse(url).getPort());
        return url;
    }

    public static synchronized String start(int wanted) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/files/", StubServer::serveFile);
            OpenSdkApi.register();
            SuperSdkApi.register();
            server.start();
            port = server.getAddress().getPort();
        }
        return "http://127.0.0.1:" + port + "/";
    }

    /** Answers requests to path (POST with a JSON object of strings, or GET with a query) with api. */
    public static synchronized void route(String path, Api api) {
        server.createContext(path, exchange -> {
            String reply;
            int status = 200;
            try {
                reply = GSON.toJson(api.answer(params(exchange)));
            } catch (Exception e) {
                status = 500;
                reply = GSON.toJson(fail(500, String.valueOf(e)));
            }
            send(exchange, status, "application/json", reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Answers requests to path with a fixed content type and the body that page computes. */
    public static synchronized void page(String path, String contentType, Api page) {
        server.createContext(path, exchange -> {
            String body;
            try {
                body = String.valueOf(page.answer(params(exchange)).get("body"));
            } catch (Exception e) {
                body = String.valueOf(e);
            }
            send(exchange, 200, contentType, body.getBytes(StandardCharsets.UTF_8));
        });
    }

    public static Map<String, Object> ok(Map<String, Object> fields) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "ok");
        reply.putAll(fields);
        return reply;
    }

    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "fail");
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                Map<String, Object> json = GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
                json.forEach((k, v) -> params.put(k, v == null ? null : String.valueOf(v)));
            }
        }
        return params;
    }

    /** Serves filesDir/name; "Range: bytes=N-" answers 206 with the rest of the file. */
    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(filesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        long length = file.length() - from;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException closedByClient) {
            // The downloader may cancel mid-file.
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
