/*
 * STAND-IN, NOT THE REAL SERVICE. A small local HTTP server that plays the outside servers the
 * plug-ins talk to: payment (pay.sdk-service.example/recharge_api_v2/*), passport
 * (passport.sdk-service.example/user_log_v2/check_payways), portal
 * (api.sdk-portal.example/service_api_v2/entry/custom/comm_problem) and device collect
 * (collect.sdk-service.example/collect_api/hardware_info and device_report). It listens on
 * 127.0.0.1 on an ephemeral port; useAsProxy() makes the JVM send its http:// requests
 * here as a proxy, so it routes on the last segment of the request path, whatever the host.
 * <p>
 * Bodies are decrypted with the project's own crypto: a body whose key part unwraps with the RSA
 * private key below (the only copy of the private half of HybridCrypto.PUBLIC_KEY) is a
 * HybridCrypto message, anything else is tried as RandomKeyCrypto; the reply is encrypted the
 * same way (hybrid replies wrap their AES key with the private key). GET requests carry their
 * params in the query. Nothing is canned: every answer comes from state the caller seeds through
 * the public methods. Orders start unpaid; a coin/voucher payment that covers the order, or
 * a test's markPaid(String), pays them. A wrong pay password gets code "P_025".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldezo.zendanix.sdk.game.payment.self.RandomKeyCrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * start() must run before port() or useAsProxy(), because it parses the RSA key and binds the
 * server. A POST body counts as hybrid only if its part before ':' unwraps to a 16-byte key, and
 * the reply is encrypted the same way. Under the instance lock, handle() records the params and
 * the call count. A pending failNext wins over refuseNext, which wins over route(), and a refusal
 * stays pending while failures remain. Orders are numbered SO100001 upward from orders.size(). A
 * py_id 59 order of 12.35 with a 5-yuan voucher charges ceil(7.35 × 10) = 74 coins, so it is paid.
 */
public class StandInServer {

    /** RSA private key (PKCS#8, base64) matching HybridCrypto.PUBLIC_KEY. */
    private static final String PRIVATE_KEY =
            "MIIEvYUNCYRXOirivllF5r3XWEZNOTJONUlfclKuZzZYVrXEDBNN4cIOigkMcMx089ykPcRHh22cqgIxhUWKwbRQj8KgtGZJ"
            + "0Fo+A0lFXoH7o+rY9fVqh7dY+PlpxjaThV25wgcWkC0BJfyuiaJ6+vJoIOFksYXHH8gAaWy8SwWItzTcYhFsefHNby5i5U/A"
            + "5OJIq6UhhteHAI9uKcXkdJsOEQdsaHq2kZcPNIj48+OlHszq3o0rfM3E38xofEN0U6umN0F4BZ4HgmpfXGRyF16Zd+h2IdW4"
            + "rbHE5v1liUh+GrvxsPdCaKSFB0MjqC7co5beD45YqZHp0mhVBuCCykNsbmMa4SbMzM35fsChDzX10zqO3FHr048DnGsEwhCV"
            + "BbRMlT8LNxFMWWOBigLHFmRGpn4cKAH37r5+o6J6Xc1NNrmhjChY8OVT8d1bQjh9DTBfarHJFKh3VsKCgriM8BjDGhmDdng9"
            + "xVcD6MuZy0KkDAVXjgc6kd6oJA0mO6DBABOeEh19qo6e0to7JhRblTh6bbEE5YHcjqSmsaZwDIMdesBP/G/GvIvfasjKWnTU"
            + "vi0H8WJEJaHCKaY2Hz/3XmnUz8czU5zbZOlBcTeFqV4G2tYPzqFCakxs7IXiV/xsMFU5LpRNLD+7+sXHyPQNk6s1OeRaeHgq"
            + "KfzCkurj3Y4UuYhJB9jIJU1xMVlrFO/9ES5Tsmt5+crjHD+ZxC9sUUOr/WzQl3LpOVQICdqKYDXEbQPVHYANTa/3Cr4N9yto"
            + "kV/CmhkJvNu4qmkKuF4QNE7nudP6qh2JRa/CCBoDOiKigUGL2UMmzcdb5cGyJ/fGbAMdys7u3s09lO8Kfe5vCRRiVKmk8cq1"
            + "war/PU62RRDqdaRXFseamDtrIXbfEsOvAA3+n3YvJ12s0eal9ESk5rIruHMSaMDkdelM/8n6VsTsnHUNtmdG0Gu7NHRWJT39"
            + "g9pAnwzCxK9T7hSDODk83dW/QUVN5TYR9dAyNmEAhXKPOmcYvVJ3tgqomU/asL08Oh77ij6S+zjw8qZkGm3ZB+0crIVlRm44"
            + "H61fFbCNJDsvokm919yCPnHs4qKvmWIC0DSQ2l4PUZXUnV4zuND0s3itS1qOW1aQtgP0o7qhr8+KveUeqb9pKMamYkcLfQaC"
            + "5QeFDPPMv770acBHC8dRY24rZ4rWTDxQ9e4ytXC1YJb9JzTIiwqkCrGPdObTltQIiDySM4+6CyIJ1W9VMjTu6A2bXVnbbVvr"
            + "KUvk9ELBJQeIExHpiERSMoAsXzMXVwgn4eKfqGw4Qi9jVtjFQVGBXqaG67bx7sKEYV+s/HRSspWPx92tFU6NQMe0B2BREONr"
            + "qi/bISfRlBmTks1//UcLbwPdVbhkAuM7hT4ahGcBL5PPMnVFI7yE+QxwLK7ywNUrx4vvEMnGq78PsjHH5uLkqH3JAK0olAM7"
            + "P+TkWETCoMGGvkNp2trJ+OHQBVdJgLp+vcGFAa+QTUiRUgYnHYYqeoQ7cBd8kh8JFjL4SdlRUGSZdB9dWHAwOJXRT0ojtnYr"
            + "jH8fKVMCA8lOzrRF+tQSQVZ/J45KY7/c9FrDJAiZW387uD2ICQTiN3nB1vCwzchd6s+kKYkkQG34VhOQt0vIFuq=";

    /** The coin order of PaymentPasswordView sends this py_id and no platform_currency_num. */
    private static final String COIN_PAY_ID = "59";
    private static final int PAGE_SIZE = 10;
    private static final BigDecimal TEN = BigDecimal.TEN;

    private static class User {
        int coins;
        String payPassword;
        String mobile;
    }

    private static class Voucher {
        String owner;
        JsonObject bean;
        boolean used;
    }

    private HttpServer server;
    private PrivateKey privateKey;
    private boolean proxySet;
    private final Map<String, User> users = new HashMap<>();
    private final List<Voucher> vouchers = new ArrayList<>();
    private final JsonArray payWays = new JsonArray();
    private String subject = "";
    private String voucherRules = "";
    private final Map<String, JsonArray> problems = new HashMap<>();
    private final JsonObject emulatorConfig = new JsonObject();
    private int reportStatus;
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, Map<String, String>> orderFields = new HashMap<>();
    /** order id -> paid. */
    private final Map<String, Boolean> orders = new LinkedHashMap<>();
    private String lastOrderId;
    private final List<JsonObject> bankSubmissions = new ArrayList<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, JsonObject> refusals = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private String echoOverride;

    // ---------------------------------------------------------------- life cycle

    public synchronized void start() throws IOException {
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (proxySet) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxySet = false;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's http:// traffic at this server (http.proxyHost/http.proxyPort); stop() clears them. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        proxySet = true;
    }

    // ---------------------------------------------------------------- seeding and inspection

    public synchronized void addUser(String coreUser, int coins, String payPassword, String mobile) {
        User user = new User();
        user.coins = coins;
        user.payPassword = payPassword;
        user.mobile = mobile;
        users.put(coreUser, user);
    }

    /** Coin balance of a user, -1 if unknown. */
    public synchronized int coins(String coreUser) {
        User user = users.get(coreUser);
        return user == null ? -1 : user.coins;
    }

    /** Bound mobile of a user (kept for the caller; the client checks it itself), null if unknown. */
    public synchronized String mobile(String coreUser) {
        User user = users.get(coreUser);
        return user == null ? null : user.mobile;
    }

    public synchronized void addVoucher(String coreUser, String couponSn, String name, float amount,
                                        int minAmount, String endTime) {
        Voucher voucher = new Voucher();
        voucher.owner = coreUser;
        voucher.bean = new JsonObject();
        voucher.bean.addProperty("coupon_sn", couponSn);
        voucher.bean.addProperty("name", name);
        voucher.bean.addProperty("amount", amount);
        voucher.bean.addProperty("min_amount", minAmount);
        voucher.bean.addProperty("end_time", endTime);
        vouchers.add(voucher);
    }

    public synchronized boolean isVoucherUsed(String couponSn) {
        Voucher voucher = findVoucher(null, couponSn);
        return voucher != null && voucher.used;
    }

    /** Pay ways are answered in the order they are added. */
    public synchronized void addPayWay(String id, String name, String code, int tag, int rank) {
        JsonObject way = new JsonObject();
        way.addProperty("id", id);
        way.addProperty("name", name);
        way.addProperty("code", code);
        way.addProperty("tag", tag);
        way.addProperty("rank", rank);
        payWays.add(way);
    }

    public synchronized void setSubject(String subject) {
        this.subject = subject;
    }

    public synchronized void setVoucherRules(String text) {
        this.voucherRules = text;
    }

    public synchronized void addProblem(String classType, String title, String content) {
        JsonObject problem = new JsonObject();
        problem.addProperty("enable", "1");
        problem.addProperty("class_type", classType);
        problem.addProperty("title", title);
        problem.addProperty("content", content);
        problems.computeIfAbsent(classType, k -> new JsonArray()).add(problem);
    }

    /** The emulator config that hardware_info answers; apps maps package name to app name. */
    public synchronized void setEmulatorConfig(List<String> flags, Map<String, String> apps, List<String> signs) {
        JsonArray flagArray = new JsonArray();
        flags.forEach(flagArray::add);
        JsonArray appArray = new JsonArray();
        for (Map.Entry<String, String> app : apps.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("package_name", app.getKey());
            item.addProperty("app_name", app.getValue());
            appArray.add(item);
        }
        JsonArray signArray = new JsonArray();
        signs.forEach(signArray::add);
        emulatorConfig.add("emulator_flag", flagArray);
        emulatorConfig.add("emulator_app", appArray);
        emulatorConfig.add("emulator_sign", signArray);
    }

    /** The status that device_report answers (0 unless set). */
    public synchronized void setReportStatus(int status) {
        this.reportStatus = status;
    }

    /**
     * Extra data keys that orders of this py_id carry (uri, tn, alipay_query, appid, sign, ...).
     * "{order_id}" and "{amount}" in a value are replaced; a value starting with "/" is made
     * absolute with the request's Host, e.g. "/h5/pay?id={order_id}".
     */
    public synchronized void setOrderFields(String pyId, Map<String, String> fields) {
        orderFields.put(pyId, new LinkedHashMap<>(fields));
    }

    public synchronized void markPaid(String orderId) {
        if (!orders.containsKey(orderId)) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        orders.put(orderId, true);
    }

    public synchronized boolean isPaid(String orderId) {
        return Boolean.TRUE.equals(orders.get(orderId));
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized List<JsonObject> bankSubmissions() {
        return new ArrayList<>(bankSubmissions);
    }

    /** The device reports received, oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The next n requests to an endpoint (last path segment) get HTTP 500 and no body. */
    public synchronized void failNext(String endpoint, int n) {
        failures.put(endpoint, n);
    }

    /** The next request to an endpoint (last path segment) is refused with this code and message. */
    public synchronized void refuseNext(String endpoint, String code, String message) {
        JsonObject refusal = new JsonObject();
        refusal.addProperty("code", code);
        refusal.addProperty("message", message);
        refusals.put(endpoint, refusal);
    }

    /** How many requests reached an endpoint, failed ones included. */
    public synchronized int calls(String endpoint) {
        return calls.getOrDefault(endpoint, 0);
    }

    /** device_report echoes this passthrough instead of the device key it got; null restores the echo. */
    public synchronized void setEchoOverride(String passthrough) {
        this.echoOverride = passthrough;
    }

    /** The decrypted params of the last request to an endpoint (last path segment), or null. */
    public synchronized JsonObject lastRequest(String endpoint) {
        return lastRequests.get(endpoint);
    }

    // ---------------------------------------------------------------- HTTP and crypto

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String host = exchange.getRequestHeaders().getFirst("Host");
            boolean hybrid = false;
            JsonObject params;
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                String[] parts = body.split(":");
                byte[] key = parts.length == 2 ? unwrapKey(parts[0]) : null;
                String json = key != null
                        ? RandomKeyCrypto.decryptJsonData(Base64.getEncoder().encodeToString(key) + ":" + parts[1])
                        : RandomKeyCrypto.decryptJsonData(body);
                hybrid = key != null;
                if (json == null) {
                    send(exchange, 400, null);
                    return;
                }
                params = JsonParser.parseString(json).getAsJsonObject();
            } else {
                params = queryParams(exchange.getRequestURI().getRawQuery());
            }
            JsonObject answer;
            boolean failed;
            synchronized (this) {
                lastRequests.put(endpoint, params);
                calls.merge(endpoint, 1, Integer::sum);
                failed = failures.getOrDefault(endpoint, 0) > 0;
                if (failed) {
                    failures.merge(endpoint, -1, Integer::sum);
                }
                JsonObject refusal = failed ? null : refusals.remove(endpoint);
                answer = failed ? null : refusal != null ? refusal : route(endpoint, params, host);
            }
            if (failed) {
                send(exchange, 500, null);
                return;
            }
            if (answer == null) {
                send(exchange, 404, null);
                return;
            }
            String text = answer.toString();
            send(exchange, 200, hybrid ? hybridEncrypt(text) : RandomKeyCrypto.encryptJsonData(text));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null);
        }
    }

    /** The AES key of a HybridCrypto request, or null when the part was not wrapped with our public key. */
    private byte[] unwrapKey(String part) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(part));
            return key.length == 16 ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** HybridCrypto reply: the AES part of a RandomKeyCrypto message, its key wrapped with the private key. */
    private String hybridEncrypt(String text) throws Exception {
        String[] parts = RandomKeyCrypto.encryptJsonData(text).split(":");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, privateKey);
        byte[] wrapped = rsa.doFinal(Base64.getDecoder().decode(parts[0]));
        return Base64.getEncoder().encodeToString(wrapped) + ":" + parts[1];
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject queryParams(String rawQuery) {
        JsonObject params = new JsonObject();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.addProperty(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject route(String endpoint, JsonObject p, String host) {
        switch (endpoint) {
            case "check_payways": {
                JsonObject data = new JsonObject();
                data.addProperty("subject", subject);
                data.add("payways", payWays.deepCopy());
                return ok(data);
            }
            case "voucher_init_v2":
                return voucherInit(p);
            case "get_order_id":
            case "get_com_order_id":
            case "get_coupon_order_id":
                return createOrder(p, host);
            case "check_order_status": {
                Boolean paid = orders.get(str(p, "order_id"));
                if (paid == null) {
                    return fail("1", "订单不存在");
                }
                return paid ? ok(null) : fail("1", "订单未支付");
            }
            case "bank_info":
                if (!orders.containsKey(str(p, "order_id"))) {
                    return fail("1", "订单不存在");
                }
                bankSubmissions.add(p);
                return ok(null);
            case "comm_problem": {
                JsonArray all = problems.getOrDefault(str(p, "class_type"), new JsonArray());
                JsonObject data = new JsonObject();
                data.add("list", page(all, intOf(str(p, "page"), 1), PAGE_SIZE));
                return ok(data);
            }
            case "hardware_info":
                return ok(emulatorConfig.deepCopy());
            case "device_report": {
                // Echoes the device key and time that ReportClient's passthrough carries.
                JsonObject answer = ok(null);
                answer.addProperty("status", reportStatus);
                answer.addProperty("passthrough", echoOverride != null ? echoOverride
                        : p.has("plugin_device_key") ? str(p, "plugin_device_key") : str(p, "device_key"));
                answer.addProperty("time", Long.parseLong(str(p, "time").isEmpty() ? "0" : str(p, "time")));
                reports.add(p);
                return answer;
            }
            default:
                return null;
        }
    }

    private JsonObject voucherInit(JsonObject p) {
        String coreUser = str(p, "core_user");
        User user = users.get(coreUser);
        if (user == null) {
            return fail("1", "用户不存在");
        }
        JsonObject data = new JsonObject();
        switch (str(p, "input_id")) {
            case "1": {
                data.addProperty("COUNT", String.valueOf(available(coreUser, null).size()));
                data.addProperty("COIN", user.coins);
                return ok(data);
            }
            case "2": {
                String amount = str(p, "amount");
                JsonArray list = available(coreUser, amount.isEmpty() ? null : new BigDecimal(amount));
                int size = intOf(str(p, "size"), PAGE_SIZE);
                data.add("coupons", page(list, intOf(str(p, "page"), 1), size));
                data.addProperty("total_pages", (list.size() + size - 1) / size);
                data.addProperty("total_nums", list.size());
                return ok(data);
            }
            case "3":
                data.addProperty("desc", voucherRules);
                return ok(data);
            default:
                return fail("1", "参数错误");
        }
    }

    /**
     * One handler for the three order endpoints. An order with wjy_pwd spends coins
     * (platform_currency_num, or for py_id 59 whatever the rest of the amount needs, 10 coins a
     * yuan) and/or the voucher coupon_sn (or voucher_order_id) against order_amount (or amount);
     * it is paid when they cover it.
     */
    private JsonObject createOrder(JsonObject p, String host) {
        String coreUser = str(p, "core_user");
        User user = users.get(coreUser);
        String amount = str(p, "amount");
        BigDecimal total = new BigDecimal(p.has("order_amount") ? str(p, "order_amount") : amount);
        boolean paid = false;
        if (p.has("wjy_pwd")) {
            if (user == null) {
                return fail("1", "用户不存在");
            }
            if (user.payPassword == null || !user.payPassword.equals(str(p, "wjy_pwd"))) {
                return fail("P_025", "支付密码错误，请重新输入");
            }
            String couponSn = str(p, "coupon_sn").isEmpty() ? str(p, "voucher_order_id") : str(p, "coupon_sn");
            Voucher voucher = null;
            BigDecimal covered = BigDecimal.ZERO;
            if (!couponSn.isEmpty()) {
                voucher = findVoucher(coreUser, couponSn);
                if (voucher == null || voucher.used
                        || total.compareTo(BigDecimal.valueOf(voucher.bean.get("min_amount").getAsInt())) < 0) {
                    return fail("1", "代金券不可用");
                }
                covered = voucher.bean.get("amount").getAsBigDecimal();
            }
            int coins = intOf(str(p, "platform_currency_num"), 0);
            if (!p.has("platform_currency_num") && COIN_PAY_ID.equals(str(p, "py_id"))) {
                coins = total.subtract(covered).max(BigDecimal.ZERO).multiply(TEN)
                        .setScale(0, RoundingMode.CEILING).intValue();
            }
            if (coins > user.coins) {
                return fail("1", "九玩币余额不足");
            }
            user.coins -= coins;
            if (voucher != null) {
                voucher.used = true;
            }
            covered = covered.add(BigDecimal.valueOf(coins).divide(TEN));
            paid = covered.compareTo(total) >= 0;
        }
        String orderId = "SO" + (100001 + orders.size());
        orders.put(orderId, paid);
        lastOrderId = orderId;

        JsonObject data = new JsonObject();
        data.addProperty("order_id", orderId);
        data.addProperty("RESULT_COIN", user == null ? 0 : user.coins);
        Map<String, String> extra = orderFields.getOrDefault(str(p, "py_id"), new HashMap<>());
        for (Map.Entry<String, String> field : extra.entrySet()) {
            String value = field.getValue().replace("{order_id}", orderId).replace("{amount}", amount);
            if (value.startsWith("/") && host != null) {
                value = "http://" + host + value;
            }
            data.addProperty(field.getKey(), value);
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- helpers

    /** The user's unused vouchers (as beans), only those usable for the amount when it is given. */
    private JsonArray available(String coreUser, BigDecimal amount) {
        JsonArray list = new JsonArray();
        for (Voucher voucher : vouchers) {
            if (voucher.owner.equals(coreUser) && !voucher.used && (amount == null
                    || amount.compareTo(BigDecimal.valueOf(voucher.bean.get("min_amount").getAsInt())) >= 0)) {
                list.add(voucher.bean.deepCopy());
            }
        }
        return list;
    }

    private Voucher findVoucher(String coreUser, String couponSn) {
        for (Voucher voucher : vouchers) {
            if (voucher.bean.get("coupon_sn").getAsString().equals(couponSn)
                    && (coreUser == null || voucher.owner.equals(coreUser))) {
                return voucher;
            }
        }
        return null;
    }

    /** Page number is 1-based. */
    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(page - 1, 0) * size; i < all.size() && out.size() < size; i++) {
            out.add(all.get(i).deepCopy());
        }
        return out;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = fail("0", "成功");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String str(JsonObject p, String key) {
        JsonElement value = p.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intOf(String text, int fallback) {
        try {
            return text.isEmpty() ? fallback : new BigDecimal(text).intValue();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
