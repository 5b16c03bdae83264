// Stand-in for the open SDK's server (stubs/): init config, guest login, token login, order create and
// order verify, served by StubServer. State (tokens, orders) lives in memory; answers are computed from
// each request.
package stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class OpenSdkApi {
    /** What init answers as android_auth_type.superLoginMode. */
    public static volatile String superLoginMode = "false";

    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private static final AtomicLong orderCount = new AtomicLong();

    private OpenSdkApi() {
    }

    public static void register() {
        StubServer.route("/opensdk/init", OpenSdkApi::init);
        StubServer.route("/opensdk/user/guest", OpenSdkApi::guest);
        StubServer.route("/opensdk/user/token", OpenSdkApi::token);
        StubServer.route("/opensdk/order/create", OpenSdkApi::createOrder);
        StubServer.route("/opensdk/order/verify", OpenSdkApi::verifyOrder);
    }

    static Map<String, Object> init(Map<String, String> p) {
        if (isEmpty(p.get("app_id"))) {
            return StubServer.fail(1000, "app_id is required");
        }
        Map<String, Object> initMap = map(
                "android_auth_type", map("auth_type", Arrays.asList("Facebook", "Google", "PlayGames", "Twitter",
                        "Account", "Line", "EmailCode", "Dynamic", "Guest", "VK"),
                        "switch", "true", "superLoginMode", superLoginMode),
                "android_pay_platform", map("platform", Arrays.asList("WeChat", "GooglePlay", "MyCard", "PayPal"),
                        "switch", "true", "mycard_config", map("timeout", 86400000L)),
                "show_contract", map("switch", "true", "contract_url", "https://portal.example/#/useragreement",
                        "privacy_url", "https://portal.example/#/userprivacy"),
                "usercenter_config_client", map("items1", Arrays.asList("customerService", "manageAccount"),
                        "items2", Collections.singletonList("deleteApply"), "switch", "true", "showBalance", false),
                "usercenter_client_switch", map("center_url", "https://portal.example/center", "bind_url", "",
                        "switch", "true"));
        return StubServer.ok(map(
                "country", Arrays.asList(map("name", "Taiwan", "code", "TW", "number", "+886"),
                        map("name", "Japan", "code", "JP", "number", "+81")),
                "init_map", initMap,
                "time", System.currentTimeMillis()));
    }

    /** Same device, same open_id (derived from device_id); each login issues a new token. */
    static Map<String, Object> guest(Map<String, String> p) throws Exception {
        String deviceId = p.get("device_id");
        if (isEmpty(deviceId)) {
            return StubServer.fail(1001, "device_id is required");
        }
        String openId = "g" + hash(deviceId).substring(0, 15);
        String token = UUID.randomUUID().toString();
        tokens.put(openId, token);
        return StubServer.ok(map("user", user(openId, token), "need_bind", Collections.emptyList()));
    }

    /** Accepts only the token last issued for open_id. */
    static Map<String, Object> token(Map<String, String> p) throws Exception {
        String openId = p.get("open_id");
        String token = p.get("token");
        if (openId == null || token == null || !token.equals(tokens.get(openId))) {
            return StubServer.fail(1002, "token expired, please log in again");
        }
        return StubServer.ok(map("user", user(openId, token), "need_bind", Collections.emptyList()));
    }

    static Map<String, Object> createOrder(Map<String, String> p) throws Exception {
        if (isEmpty(p.get("product_id"))) {
            return StubServer.fail(2001, "product_id is required");
        }
        double amount;
        try {
            amount = Double.parseDouble(p.get("product_amount"));
        } catch (NullPointerException | NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return StubServer.fail(2001, "product_amount must be a positive number");
        }
        Map<String, Object> order = new LinkedHashMap<>(p);
        String id = "OD" + System.currentTimeMillis() + orderCount.incrementAndGet();
        order.put("id", id);
        order.put("paid", "false");
        Map<String, Object> reply = map("id", id, "product_id", p.get("product_id"), "platform", p.get("platform"),
                "product_amount", p.get("product_amount"), "currency", p.get("currency"));
        if ("MyCard".equals(p.get("platform"))) {
            String authCode = hash(id + "|" + p.get("product_id") + "|" + p.get("product_amount") + "|" + p.get("area"));
            order.put("auth_code", authCode);
            reply.put("auth_code", authCode);
        }
        orders.put(id, order);
        return StubServer.ok(reply);
    }

    static Map<String, Object> verifyOrder(Map<String, String> p) {
        Map<String, Object> order = p.get("id") == null ? null : orders.get(p.get("id"));
        if (order == null || !Objects.equals(order.get("platform"), p.get("platform"))) {
            return StubServer.fail(2002, "order not found");
        }
        order.put("paid", "true");
        return StubServer.ok(order);
    }

    private static Map<String, Object> user(String openId, String token) throws Exception {
        return map("open_info", map("open_id", openId, "token", token),
                "user_info", map("user_id", "u" + hash(openId).substring(0, 9)),
                "extra", map("nickname", "Guest-" + openId.substring(1, 5)));
    }

    private static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest)).substring(0, 32);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
