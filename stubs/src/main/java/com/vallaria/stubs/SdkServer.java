// Stand-in for the SDK's own back end (not served here): a small HTTP server on 127.0.0.1 that
// answers the requests of AccountManager, LoginManager2, AccountApi, PayRequestController,
// RoleReporter and EventTracker from what it has been sent. Point `base_url` at url().
package com.vallaria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    // BaseConstant.StatusCode
    private static final int SUCCESS = 1;
    private static final int DUPLICATE_ERROR = -1;
    private static final int MISSING_PARAM_ERROR = -2;
    private static final int BAD_PARAM_ERROR = -3;
    private static final int NOT_FOUND_ERROR = -5;
    private static final int SIGN_ERROR = -11;
    private static final int AUTH_ERROR = -12;
    // LoginConstant.OAuthType: FACEBOOK = 1, GOOGLE = 2, TWITTER = 3, NAVER = 4
    private static final String[] TP_NAMES = {null, "FACEBOOK", "GOOGLE", "TWITTER", "NAVER"};
    private static final String VERIFY = "account/recharge/verify-res/";
    private static final String REGION = "static/info/region/";

    /** What a token stands for: the install, and the account and provider it is logged in with. */
    private static class Session {
        final String install;
        final String accountId;
        final String tpName;

        Session(String install, String accountId, String tpName) {
            this.install = install;
            this.accountId = accountId;
            this.tpName = tpName;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private String appKey;
    private long tokenLifetime = 7 * 24 * 3600;
    private String walletPkg;
    private byte[] walletApk;
    private Map<String, String> walletProducts;

    /**
     * Accounts, tokens, orders and codes live only in these maps, so they are lost with the server
     * object, unlike a back end that keeps accounts across restarts.
     */
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, String> visitorAccounts = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> tpAccounts = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<JSONObject>> recorded = new HashMap<>();
    private final Map<String, int[]> counts = new TreeMap<>();
    private int tokenCount;
    private int orderCount;

    private SdkServer(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public static SdkServer start(String appKey) throws IOException {
        return new SdkServer(appKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public synchronized void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public synchronized void setTokenLifetime(long seconds) {
        tokenLifetime = seconds;
    }

    public synchronized void setWallet(String pkgName, byte[] apk, Map<String, String> productIds) {
        walletPkg = pkgName;
        walletApk = apk;
        walletProducts = new LinkedHashMap<>(productIds);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<JSONObject> recorded(String path) {
        List<JSONObject> list = recorded.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public synchronized String summary() {
        StringBuilder sb = new StringBuilder("SdkServer requests (path: received/accepted)\n");
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            sb.append("  ").append(e.getKey()).append(": ").append(e.getValue()[0]).append('/')
                    .append(e.getValue()[1]).append('\n');
        }
        return sb.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        String body = new String(readAll(exchange.getRequestBody()), UTF8);
        String query = exchange.getRequestURI().getRawQuery();
        String td = exchange.getRequestHeaders().getFirst("td");
        String route = path.startsWith(VERIFY) ? VERIFY : path.startsWith(REGION) ? REGION : path;
        String expected = methodOf(route);

        int http = 200;
        byte[] out = new byte[0];
        String contentType = "application/json;charset=UTF-8";
        String result;
        synchronized (this) {
            int[] count = counts.get(path);
            if (count == null) {
                count = new int[2];
                counts.put(path, count);
            }
            count[0]++;
            if (expected == null || (route.equals("wallet.apk") && walletApk == null)) {
                http = 404;
                result = "HTTP 404";
            } else if (!expected.equals(method)) {
                http = 405;
                result = "HTTP 405";
            } else if (route.equals("wallet.apk")) {
                out = walletApk;
                contentType = "application/vnd.android.package-archive";
                result = out.length + " bytes";
                count[1]++;
            } else {
                JSONObject reply;
                try {
                    reply = answer(route, path, method, td, query, body);
                } catch (JSONException e) {
                    reply = reply(BAD_PARAM_ERROR, "bad request: " + e.getMessage(), null);
                }
                if (reply.optInt("statusCode") == SUCCESS) {
                    count[1]++;
                }
                out = reply.toString().getBytes(UTF8);
                result = "statusCode " + reply.optInt("statusCode") + " " + reply.optString("msg");
            }
        }
        System.out.println("SdkServer: " + method + " " + path + " -> " + result);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(http, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String methodOf(String route) {
        switch (route) {
            case "account/token":
            case "account/bind-phone":
            case "account/bind-tp":
                return "PUT";
            case "game/set":
            case "account/recharges":
            case "account/info":
            case REGION:
            case "sms":
            case "wallet.apk":
                return "GET";
            case "account/init-install":
            case "account/login":
            case "account/recharge":
            case VERIFY:
            case "account/create-role":
            case "account/level-up":
            case "account/event":
                return "POST";
            default:
                return null;
        }
    }

    /** Computes the reply to one request; accepted requests are recorded. Runs under the lock. */
    private JSONObject answer(String route, String path, String method, String td, String query, String body)
            throws JSONException {
        JSONObject data;
        if (route.equals("account/token")) {
            data = new JSONObject(body);
        } else if (method.equals("GET")) {
            data = params(query);
        } else {
            JSONObject request = new JSONObject(body);
            data = request.optJSONObject("data");
            if (data == null || !sign(data).equals(request.optString("sign"))) {
                return reply(SIGN_ERROR, "wrong sign", null);
            }
        }
        Session session = td == null ? null : tokens.get(td);
        JSONObject reply = answer(route, path, data, td, session);
        if (reply.optInt("statusCode") == SUCCESS) {
            List<JSONObject> list = recorded.get(path);
            if (list == null) {
                list = new ArrayList<>();
                recorded.put(path, list);
            }
            list.add(data);
        }
        return reply;
    }

    private JSONObject answer(String route, String path, JSONObject data, String td, Session session)
            throws JSONException {
        if (route.equals("account/init-install")) {
            String deviceId = data.optString("deviceId");
            if (deviceId.isEmpty()) {
                return reply(MISSING_PARAM_ERROR, "deviceId missing", null);
            }
            return reply(SUCCESS, "success", new JSONObject().put("token", issue(deviceId, null, "")));
        }
        if (route.equals("account/token")) {
            Session old = tokens.get(data.optString("token"));
            if (old == null) {
                return reply(AUTH_ERROR, "unknown token", null);
            }
            return reply(SUCCESS, "success",
                    new JSONObject().put("token", issue(old.install, old.accountId, old.tpName)));
        }
        if (route.equals(VERIFY)) {
            JSONObject order = orders.get(data.optString("orderNum"));
            if (order == null) {
                return reply(NOT_FOUND_ERROR, "order not found", null);
            }
            order.put("paymentStatus", 1).put("verifiedBy", path.substring(VERIFY.length()));
            return reply(SUCCESS, "success", new JSONObject().put("orderNum", order.getString("orderNum")));
        }
        if (session == null) {
            return reply(AUTH_ERROR, "unknown token", null);
        }
        JSONObject account = session.accountId == null ? null : accounts.get(session.accountId);
        switch (route) {
            case "game/set": {
                JSONObject set = new JSONObject().put("currency", "USD").put("m", md5(td.getBytes(UTF8)));
                if (walletApk != null) {
                    set.put("wallet", new JSONObject().put("pkgName", walletPkg)
                            .put("downLoadUrl", url() + "wallet.apk").put("md5", md5(walletApk)));
                    JSONArray list = new JSONArray();
                    for (Map.Entry<String, String> e : walletProducts.entrySet()) {
                        list.put(new JSONObject().put("name", e.getKey()).put("walletProductId", e.getValue()));
                    }
                    set.put("productIdList", list);
                }
                return reply(SUCCESS, "success", set);
            }
            case "account/login":
                return login(data, session);
            case REGION: {
                JSONArray list = new JSONArray()
                        .put(new JSONObject().put("code", "KR").put("num", "+82").put("name", "Korea"))
                        .put(new JSONObject().put("code", "US").put("num", "+1").put("name", "United States"))
                        .put(new JSONObject().put("code", "CN").put("num", "+86").put("name", "China"));
                return reply(SUCCESS, "success", list);
            }
            case "sms": {
                String phone = data.optString("phone");
                if (phone.isEmpty()) {
                    return reply(MISSING_PARAM_ERROR, "phone missing", null);
                }
                // Here the code is only stored for smsCode(phone) to read, so a test can enter it;
                // no message goes to the phone. A second request for the same phone replaces the
                // earlier code.
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return reply(SUCCESS, "code sent", null);
            }
            case "account/create-role":
            case "account/level-up":
            case "account/event":
                return reply(SUCCESS, "success", null);
            default:
                break;
        }
        if (account == null) {
            return reply(AUTH_ERROR, "not logged in", null);
        }
        String accountId = session.accountId;
        switch (route) {
            case "account/info":
                return reply(SUCCESS, "success", new JSONObject(account.toString()));
            case "account/recharge": {
                String orderNum = "MC" + System.currentTimeMillis() + String.format("%04d", ++orderCount);
                orders.put(orderNum, new JSONObject().put("orderNum", orderNum).put("accountId", accountId)
                        .put("amount", data.optInt("amount")).put("productId", data.optString("productId"))
                        .put("payType", data.optInt("payType")).put("paymentStatus", 0));
                return reply(SUCCESS, "success", new JSONObject().put("outTradeNo", orderNum)
                        .put("lk", md5((orderNum + appKey).getBytes(UTF8))));
            }
            case "account/recharges": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject order : orders.values()) {
                    if (accountId.equals(order.getString("accountId"))) {
                        mine.add(order);
                    }
                }
                Collections.reverse(mine);
                int offset = Math.max(0, data.optInt("offset"));
                int end = Math.min(mine.size(), offset + Math.max(0, data.optInt("limit", 10)));
                JSONArray rows = new JSONArray();
                for (int i = offset; i < end; i++) {
                    JSONObject order = mine.get(i);
                    rows.put(new JSONObject().put("orderNum", order.getString("orderNum"))
                            .put("paymentMethod", order.getInt("payType"))
                            .put("paymentStatus", order.getInt("paymentStatus"))
                            .put("rechargeAmount", order.getInt("amount")));
                }
                return reply(SUCCESS, "success", new JSONObject().put("count", mine.size()).put("rows", rows));
            }
            case "account/bind-phone": {
                String phone = data.optString("phone");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(data.optString("vcode"))) {
                    return reply(BAD_PARAM_ERROR, "wrong verification code", null);
                }
                smsCodes.remove(phone);
                account.put("phone", phone).put("region", data.optString("region"));
                return reply(SUCCESS, "success", new JSONObject().put("phone", phone));
            }
            case "account/bind-tp": {
                String tpName = tpName(data.optInt("tpType"));
                if (tpName == null) {
                    return reply(BAD_PARAM_ERROR, "unknown tpType", null);
                }
                String key = data.optInt("tpType") + ":" + data.optString("token");
                String owner = tpAccounts.get(key);
                if (owner != null && !owner.equals(accountId)) {
                    return reply(DUPLICATE_ERROR, "already bound to another account", null);
                }
                tpAccounts.put(key, accountId);
                bindTp(account, tpName);
                return reply(SUCCESS, "success", new JSONObject().put("tpName", tpName));
            }
            default:
                return reply(NOT_FOUND_ERROR, "not found", null);
        }
    }

    private JSONObject login(JSONObject data, Session session) throws JSONException {
        int loginMethod = data.optInt("loginMethod");
        String accountId;
        String tpName;
        if (loginMethod == 5) {
            tpName = "";
            accountId = visitorAccounts.get(session.install);
            if (accountId == null) {
                accountId = newAccount("", true);
                visitorAccounts.put(session.install, accountId);
            }
        } else if (loginMethod == 4) {
            tpName = tpName(data.optInt("tpType"));
            if (tpName == null || data.optString("token").isEmpty()) {
                return reply(BAD_PARAM_ERROR, "unknown tpType or empty token", null);
            }
            String key = data.optInt("tpType") + ":" + data.optString("token");
            accountId = tpAccounts.get(key);
            if (accountId == null) {
                accountId = newAccount(tpName, false);
                tpAccounts.put(key, accountId);
            }
        } else if (loginMethod == 3) {
            if (session.accountId == null) {
                return reply(AUTH_ERROR, "not logged in", null);
            }
            accountId = session.accountId;
            tpName = session.tpName;
        } else {
            return reply(BAD_PARAM_ERROR, "unknown loginMethod", null);
        }
        return reply(SUCCESS, "success", new JSONObject().put("token", issue(session.install, accountId, tpName))
                .put("accountId", accountId).put("tpName", tpName));
    }

    private String newAccount(String tpName, boolean visitor) throws JSONException {
        String accountId = String.valueOf(100001 + accounts.size());
        JSONObject account = new JSONObject().put("accountId", accountId).put("phone", "").put("region", "")
                .put("tpName", tpName).put("visitor", visitor).put("bindTp", "");
        if (!tpName.isEmpty()) {
            bindTp(account, tpName);
        }
        accounts.put(accountId, account);
        return accountId;
    }

    /**
     * tpName: the provider bound last ("" for a visitor with none); bindTp: all bound, e.g.
     * "GOOGLE,NAVER".
     */
    private static void bindTp(JSONObject account, String tpName) throws JSONException {
        account.put("tpName", tpName);
        String bound = account.getString("bindTp");
        if (!("," + bound + ",").contains("," + tpName + ",")) {
            account.put("bindTp", bound.isEmpty() ? tpName : bound + "," + tpName);
        }
    }

    private static String tpName(int tpType) {
        return tpType > 0 && tpType < TP_NAMES.length ? TP_NAMES[tpType] : null;
    }

    /** A token header.payload.sig; the payload (base64url JSON) carries exp in seconds. */
    private String issue(String install, String accountId, String tpName) throws JSONException {
        JSONObject payload = new JSONObject().put("iid", install).put("n", ++tokenCount)
                .put("exp", System.currentTimeMillis() / 1000 + tokenLifetime);
        if (accountId != null) {
            payload.put("aid", accountId);
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String signed = encoder.encodeToString("{\"alg\":\"MD5\",\"typ\":\"JWT\"}".getBytes(UTF8)) + "."
                + encoder.encodeToString(payload.toString().getBytes(UTF8));
        String token = signed + "." + md5((signed + appKey).getBytes(UTF8));
        tokens.put(token, new Session(install, accountId, tpName));
        return token;
    }

    /** ParamBuildUtil's sign: md5 of "k=v" for the sorted keys, null and "" left out, + app key. */
    private String sign(JSONObject data) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = data.opt(key);
            if (value != JSONObject.NULL && !"".equals(value)) {
                sb.append(key).append('=').append(value);
            }
        }
        return md5(sb.append(appKey).toString().getBytes(UTF8));
    }

    private static JSONObject params(String query) throws JSONException {
        JSONObject params = new JSONObject();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JSONObject reply(int statusCode, String msg, Object data) {
        try {
            return new JSONObject().put("statusCode", statusCode).put("msg", msg)
                    .put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
