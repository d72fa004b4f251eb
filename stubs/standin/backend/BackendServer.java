/*
 * Stand-in for the SDK's backend sign-in and billing server, written for this
 * project's runs and tests. It answers in the shapes the SDK's requests read,
 * every answer computed from the request and the server's own state.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[][] DEFAULTS = {
        {"port", "18765"}, {"app_id", "1001"}, {"login_key", "obvifen-standin-key"},
        {"login_switch", "0"}, {"ysdk_charge_status", "0"}, {"charge_switch", "0"},
        {"announcement", "欢迎来到游戏"}, {"pay_channels", "alipay,weixin"}, {"accounts", ""}};

    private final Properties settings;
    private final SecureRandom random = new SecureRandom();
    /** openid -> {uid, plat_user_name, password} */
    private final Map<String, String[]> byOpenid = Collections.synchronizedMap(new HashMap<String, String[]>());
    /** plat_user_name -> {uid, password} */
    private final Map<String, String[]> byName = Collections.synchronizedMap(new HashMap<String, String[]>());
    /** uid -> plat_user_name */
    private final Map<String, String> byUid = Collections.synchronizedMap(new HashMap<String, String>());
    /** order id -> delivered */
    private final Map<String, Boolean> orders = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private int nextUid = 10001;
    private int orderCounter = 0;
    private int deliveries = 0;
    private volatile boolean paidAnswer = false;
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer(Properties settings) {
        this.settings = settings;
    }

    public synchronized void start() throws IOException {
        int port = Integer.parseInt(setting("port").trim());
        for (String pair : setting("accounts").split(",")) {
            int i = pair.indexOf(':');
            if (i > 0) {
                register(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-standin");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    public void setPaidAnswer(boolean paid) {
        paidAnswer = paid;
    }

    public synchronized int deliveryCount() {
        return deliveries;
    }

    private String setting(String name) {
        for (String[] d : DEFAULTS) {
            if (d[0].equals(name)) {
                return settings.getProperty(name, d[1]);
            }
        }
        return settings.getProperty(name, "");
    }

    private String number(String name) {
        try {
            return String.valueOf(Integer.parseInt(setting(name).trim()));
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/service")) {
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            String uid = q.get("uid");
            String page = q.containsKey("page") ? q.get("page") : "1";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>客服中心</title></head><body>"
                    + "<h1>客服中心</h1><p>第 " + html(page) + " 页</p>"
                    + (uid == null || uid.isEmpty() ? "" : "<p>uid: " + html(uid) + "</p>")
                    + "<a href=\"/service?page=2\">下一页</a></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html);
            return;
        }
        boolean known = path.equals("/api/client_ini_switch.php") || path.equals("/api/channel_conf_switch.php")
                || path.equals("/api/qysdk_login.php") || path.equals("/api/android_pay_channel.php")
                || path.equals("/api/qysdk_charge.php") || path.equals("/notify/qysdk_notify_url.php")
                || path.equals("/api/login.php") || path.equals("/api/charge.php");
        if (!known) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "method not allowed");
            return;
        }
        Map<String, String> p = parseForm(new String(readAll(ex.getRequestBody()), UTF8));
        boolean ok = setting("app_id").equals(p.get("appid")) && sign(p).equals(p.get("ticket"));
        if (path.equals("/notify/qysdk_notify_url.php")) {
            send(ex, 200, "text/plain; charset=utf-8", ok && deliver(p.get("order")) ? "success" : "fail");
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", answer(path, p, ok));
    }

    private String answer(String path, Map<String, String> p, boolean ok) {
        if (path.equals("/api/client_ini_switch.php")) {
            return ok ? "{\"code\":1000,\"msg_en\":\"success\",\"conetents\":{\"switch_qysdk\":{\"status\":"
                    + number("login_switch") + ",\"ysdk_charge_status\":" + number("ysdk_charge_status")
                    + ",\"announcement\":" + q(setting("announcement")) + "}}}"
                    : "{\"code\":1001,\"msg_en\":\"ticket error\"}";
        }
        if (path.equals("/api/channel_conf_switch.php")) {
            return "{\"code\":" + (ok ? 1000 : 1001) + ",\"message\":{\"charge_switch\":"
                    + q(ok ? setting("charge_switch") : "") + "}}";
        }
        if (path.equals("/api/android_pay_channel.php")) {
            StringBuilder sb = new StringBuilder();
            if (ok) {
                for (String c : setting("pay_channels").split(",")) {
                    if (!c.trim().isEmpty()) {
                        sb.append(sb.length() == 0 ? "" : ",").append(q(c.trim()));
                    }
                }
            }
            return "{\"code\":" + (ok ? 1000 : 1001) + ",\"content\":{\"channels\":[" + sb + "]}}";
        }
        if (path.equals("/api/qysdk_login.php") || path.equals("/api/login.php")) {
            if (!ok) {
                return "{\"code\":1001,\"msg_cn\":\"签名错误\",\"content\":{\"msg\":\"ticket error\"}}";
            }
            String[] acct; // {uid, plat_user_name, pwd to return}
            if (path.equals("/api/login.php")) {
                String name = p.get("user_name");
                String[] a = name == null ? null : byName.get(name);
                if (a == null || !a[1].equals(p.get("password"))) {
                    return "{\"code\":1003,\"msg_cn\":\"账号或密码错误\",\"content\":{\"msg\":\"wrong account or password\"}}";
                }
                acct = new String[] {a[0], name, ""};
            } else {
                String openid = p.get("openid");
                String openkey = p.get("ysdk_openkey");
                if (openid == null || openid.isEmpty() || openkey == null || openkey.isEmpty()) {
                    return "{\"code\":1002,\"msg_cn\":\"缺少登录参数\",\"content\":{\"msg\":\"missing openid or openkey\"}}";
                }
                acct = account(openid);
            }
            return "{\"code\":1000,\"msg_cn\":\"登录成功\",\"content\":{\"uid\":" + q(acct[0])
                    + ",\"plat_user_name\":" + q(acct[1]) + ",\"ticket\":" + q(hex(16))
                    + ",\"time\":" + System.currentTimeMillis() / 1000 + ",\"pwd\":" + q(acct[2])
                    + ",\"msg\":\"ok\"}}";
        }
        if (path.equals("/api/qysdk_charge.php")) {
            return ok ? "{\"code\":1000,\"msg_cn\":\"下单成功\",\"content\":{\"order\":" + q(newOrder(false)) + "}}"
                    : "{\"code\":1001,\"msg_cn\":\"签名错误\",\"content\":{\"order\":\"\"}}";
        }
        // /api/charge.php
        if (!ok) {
            return "{\"code\":1001,\"msg_cn\":\"签名错误\",\"content\":{\"order\":\"\",\"paid\":0}}";
        }
        String uid = p.get("uid");
        if (uid == null || !byUid.containsKey(uid)) {
            return "{\"code\":1004,\"msg_cn\":\"用户未登录\",\"content\":{\"order\":\"\",\"paid\":0}}";
        }
        boolean paid = paidAnswer;
        return "{\"code\":1000,\"msg_cn\":\"下单成功\",\"content\":{\"order\":" + q(newOrder(paid))
                + ",\"paid\":" + (paid ? 1 : 0) + "}}";
    }

    /** Returns {uid, plat_user_name, pwd}; pwd is the new password only the first time. */
    private synchronized String[] account(String openid) {
        String[] a = byOpenid.get(openid);
        if (a != null) {
            return new String[] {a[0], a[1], ""};
        }
        String[] made = register("ysdk_" + nextUid, hex(4));
        byOpenid.put(openid, made);
        return made;
    }

    /** Makes an account with a new uid; returns {uid, name, pwd}. */
    private synchronized String[] register(String name, String pwd) {
        String uid = String.valueOf(nextUid++);
        byName.put(name, new String[] {uid, pwd});
        byUid.put(uid, name);
        return new String[] {uid, name, pwd};
    }

    private synchronized String newOrder(boolean delivered) {
        String id = "Q" + System.currentTimeMillis() + "_" + (++orderCounter);
        orders.put(id, delivered);
        if (delivered) {
            deliveries++;
        }
        return id;
    }

    private synchronized boolean deliver(String order) {
        if (order == null || !Boolean.FALSE.equals(orders.get(order))) {
            return false;
        }
        orders.put(order, Boolean.TRUE);
        deliveries++;
        return true;
    }

    private String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!e.getKey().equals("ticket") && !e.getKey().equals("imei")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append("&key=").append(setting("login_key"));
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(UTF8))) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new TreeMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        for (String[] d : DEFAULTS) {
            settings.setProperty(d[0], System.getProperty("backend." + d[0], d[1]));
        }
        BackendServer server = new BackendServer(settings);
        server.start();
        System.out.println("backend stand-in listening on http://127.0.0.1:" + settings.getProperty("port").trim() + "/");
    }
}
