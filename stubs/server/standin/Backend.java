/*
 * Stand-in for the app's backend (every host the app names) and for Aliyun OSS (bucket sjb-img at
 * oss-cn-shenzhen.aliyuncs.com). The app reaches it through the JVM proxy properties that start() sets; it
 * dispatches on the path only and answers from in-memory state seeded from /standin/seed.json.
 * https goes through the proxy's CONNECT, with the key the build makes (target/standin-tls.p12), which start()
 * sets as the JVM's trust store, as a device trusts a server's certificate.
 * A plain ServerSocket server: com.sun.net.httpserver would send "ETag" as "Etag", which the OSS SDK misses.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.internal.tls.OkHostnameVerifier;

public class Backend {
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String OSS = "http://sjb-img.oss-cn-shenzhen.aliyuncs.com/";
    private static final String KEYS = "target/standin-tls.p12";
    private static Backend running;

    public final int port;
    public final List<Map<String, String>> bills;
    public final Map<String, byte[]> objects = new HashMap<>();
    /** The requests served, oldest first, as "SCHEME://HOST/PATH". */
    public final List<String> requests = new ArrayList<>();
    /** Paths ("AppApi/billCate") the backend answers with a failure, as a busy server would. */
    public final Set<String> refused = new HashSet<>();
    /** The SMS sent, oldest first: {phone, code}. */
    public final List<String[]> sent = new ArrayList<>();
    private final Seed seed;
    private final Map<String, String> codes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final ServerSocket server;
    private final SSLContext tls;
    private int counter;

    private static class Seed {
        List<Map<String, String>> users, cates, flows, bills;
    }

    public static synchronized Backend start() {
        if (running == null) {
            try {
                running = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(running.port));
            }
            System.setProperty("javax.net.ssl.trustStore", new File(KEYS).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // A device checks the host name against the certificate; the JVM's default verifier refuses every name.
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        }
        return running;
    }

    private Backend() throws IOException {
        seed = gson.fromJson(new InputStreamReader(Backend.class.getResourceAsStream("/standin/seed.json"), "UTF-8"), Seed.class);
        bills = seed.bills;
        try (InputStream in = new FileInputStream(KEYS)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            factory.init(keys, "standin".toCharArray());
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(factory.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        listen();
    }

    // One thread per connection: each accepts one, starts the next listener, then serves its own.
    private void listen() {
        Thread t = new Thread("standin-backend") {
            @Override
            public void run() {
                Socket s;
                try {
                    s = server.accept();
                } catch (IOException e) {
                    return;
                }
                listen();
                serve(s);
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public synchronized Map<String, String> bill(String orderSn) {
        for (Map<String, String> b : bills) {
            if (b.get("order_sn").equals(orderSn)) return b;
        }
        return null;
    }

    private void serve(Socket s) {
        try (Socket c = s; InputStream in = new BufferedInputStream(c.getInputStream())) {
            String scheme = c instanceof SSLSocket ? "https://" : "http://";
            OutputStream out = c.getOutputStream();
            String[] first = line(in).split(" ");
            Map<String, String> head = new HashMap<>();
            for (String h = line(in); h.indexOf(':') > 0; h = line(in)) {
                head.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim());
            }
            // Every CONNECT gets 200 and then TLS with the build's single key, whatever host was
            // named, where a real proxy would open a tunnel to that host.
            if (first[0].equals("CONNECT") && first.length > 1) {
                out.write(utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(c, first[1].split(":")[0], c.getPort(), true);
                secure.setUseClientMode(false);
                serve(secure);
            } else if (first.length < 2) {
                send(out, "403 Forbidden", TEXT, new byte[0], null);
            } else {
                answer(out, first[0], scheme + head.get("host"), first[1], head, body(in, head));
            }
        } catch (IOException e) {
            System.err.println("standin: " + e);
        }
    }

    private static void send(OutputStream out, String status, String type, byte[] body, String etag) throws IOException {
        // Every answer closes the connection, so each connection serves one request and keep-alive
        // is never honoured, unlike a usual HTTP server.
        out.write(utf8("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + (etag == null ? "" : "\r\nETag: " + etag) + "\r\nConnection: close\r\n\r\n"));
        out.write(body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }

    private static byte[] body(InputStream in, Map<String, String> head) throws IOException {
        DataInputStream d = new DataInputStream(in);
        if (!"chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
            byte[] b = new byte[Integer.parseInt(head.containsKey("content-length") ? head.get("content-length") : "0")];
            d.readFully(b);
            return b;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
            byte[] chunk = new byte[n];
            d.readFully(chunk);
            b.write(chunk);
        }
        return b.toByteArray();
    }

    /**
     * The lock is held for the whole request, including writing the reply, so requests are served
     * one at a time, unlike a real server.
     */
    private synchronized void answer(OutputStream out, String method, String origin, String target, Map<String, String> head,
                                     byte[] body) throws IOException {
        if (target.startsWith("http")) {
            int i = target.indexOf('/', target.indexOf("//") + 2);
            target = i < 0 ? "/" : target.substring(i);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        requests.add(origin + path);
        String key = URLDecoder.decode(path.substring(1).replace("+", "%2B"), "UTF-8");
        if (method.equals("GET") && objects.containsKey(key)) {
            send(out, "200 OK", key.endsWith(".png") ? "image/png" : "image/jpeg", objects.get(key), null);
        } else if (method.equals("PUT") && String.valueOf(head.get("authorization")).startsWith("OSS ")) {
            objects.put(key, body);
            send(out, "200 OK", "application/json", utf8(gson.toJson(map("Status", "OK", "filename", key))), "\"" + md5(body) + "\"");
        } else if (method.equals("PUT")) {
            send(out, "403 Forbidden", TEXT, utf8("Forbidden"), null);
        } else {
            Map<String, String> p = form(q < 0 ? "" : target.substring(q + 1));
            String type = String.valueOf(head.get("content-type"));
            String text = new String(body, "UTF-8");
            if (type.contains("json") && !text.trim().isEmpty()) {
                for (Map.Entry<String, JsonElement> e : gson.fromJson(text, JsonObject.class).entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                p.putAll(form(text));
            }
            Object o = route(path.equals("/maxApi.php") ? String.valueOf(p.get("s")) : path, p);
            if (o == null) {
                send(out, "404 Not Found", TEXT, utf8("Not Found"), null);
            } else {
                send(out, "200 OK", o instanceof String ? TEXT : JSON, utf8(o instanceof String ? (String) o : gson.toJson(o)), null);
            }
        }
    }

    private Object route(String path, Map<String, String> p) {
        String[] s = path.split("/");
        if (s.length < 3) return null;
        Map<String, String> seg = new HashMap<>();
        for (int i = 3; i + 1 < s.length; i += 2) seg.put(s[i], s[i + 1]);
        Map<String, String> u = find(seed.users, "sid", seg.get("sid"), "code", seg.get("code"));
        String sid = u == null ? null : u.get("sid");
        Map<String, String> b = find(bills, "id", p.get("id"), "uid", sid);
        Map<String, Object> none = map("status", 0, "msg", new ArrayList<>());
        if (refused.contains(s[1] + "/" + s[2])) return fail("服务器繁忙");
        if (seg.containsKey("sid") && u == null) {
            return s[1].equals("Index") || s[2].equals("showFlowIntegral") ? none : fail("用户不存在");
        }
        String sms = p.get("name") + "/" + p.get("phone");
        switch (s[1] + "/" + s[2]) {
            case "AppApi/userLogin":
                u = find(seed.users, "account", p.get("account"), "password", p.get("password"));
                return u == null ? fail("账号或密码错误") : login(u);
            case "AppApi/sendMes":
                if (find(seed.users, "realname", p.get("name"), "phone", p.get("phone")) == null) return fail("姓名或手机号不存在");
                codes.put(sms, String.format("%06d", random.nextInt(1000000)));
                sent.add(new String[]{p.get("phone"), codes.get(sms)});
                return ok("验证码已发送", "data", map());
            case "AppApi/userMesLogin":
                u = find(seed.users, "realname", p.get("name"), "phone", p.get("phone"));
                if (u == null || !codes.containsKey(sms)) return fail("请先获取验证码");
                if (!codes.get(sms).equals(p.get("verify"))) return fail("验证码不正确!");
                codes.remove(sms);
                return login(u);
            case "AppApi/billCate":
                List<Map<String, String>> data = new ArrayList<>();
                for (Map<String, String> c : seed.cates) {
                    if (c.get("pid").equals(p.containsKey("id") ? p.get("id") : "")) data.add(pick(c, "id", "name"));
                }
                return map("status", 1, "data", data);
            case "AppApi/getVersion":
                return map("version", "1.0", "wxpay", "1");
            case "AppApi/get_xdw_url":
                return "http://upload-portal.example/#/upload?code=" + seg.get("code") + "&order=" + seg.get("order_sn");
            case "Aliyun/get_app_config":
                return map("AccessKeyId", "STS.standin", "AccessKeySecret", "standin-secret",
                        "SecurityToken", "standin-token", "Expiration", "2099-12-31T23:59:59Z");
            case "Aliyun/get_up_dir":
                return "bill/" + now("yyyyMMdd") + "/";
            case "Bill/bill_pay":
            case "Bill/bill_agent_pay":
                return pay(u, s[2].equals("bill_agent_pay"), p);
            case "AppPayApi/setOrder":
                b = bill(p.get("order"));
                String type = b == null ? "" : b.get("out_trade_type");
                if (type.equals("0")) {
                    return ok(map("partnerid", "1900000109", "prepayid", "wx" + b.get("order_sn"),
                            "noncestr", Long.toHexString(random.nextLong()), "timestamp", (int) (System.currentTimeMillis() / 1000), "sign", md5(utf8(b.get("order_sn")))));
                }
                if (type.equals("1")) {
                    return ok("app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + b.get("order_sn")
                            + "&total_amount=" + b.get("fee") + "&sign=standin");
                }
                return fail("订单不存在");
            case "Index/billlist":
            case "Index/processlist":
            case "Index/agentlist":
            case "Bill/showFlowIntegral":
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> x : s[2].equals("showFlowIntegral") ? seed.flows : bills) {
                    boolean done = "1".equals(x.get("status"));
                    if (!x.get("uid").equals(sid) || s[2].equals("billlist") && !done || s[2].equals("processlist") && done) continue;
                    if (s[2].equals("agentlist") && (!x.get("out_trade_type").equals("2")
                            || x.get("status").equals("0") != "0".equals(p.get("status")))) continue;
                    Map<String, String> row = new LinkedHashMap<>(x);
                    row.remove("uid");
                    row.remove("imgurl");
                    rows.add(0, row);
                }
                int from = (Integer.parseInt(p.containsKey("p") ? p.get("p") : "1") - 1) * 10;
                return from < 0 || from >= rows.size() ? none : ok(rows.subList(from, Math.min(from + 10, rows.size())));
            case "Bill/delBill":
                if (b == null || b.get("status").equals("1")) return fail("删除失败");
                bills.remove(b);
                return ok("删除成功");
            case "Bill/upVoucher":
                if (b == null || !objects.containsKey(p.get("voucher"))) return fail("上传失败");
                b.put("voucher", p.get("voucher"));
                return ok("上传成功");
            case "Index/ajaxGetBillImg":
                if (b == null) return none;
                if ("1".equals(p.get("type"))) {
                    return b.get("voucher").isEmpty() ? none : ok(Collections.singletonList("/" + b.get("voucher")));
                }
                Object img = gson.fromJson(b.get("imgurl"), Object.class);
                if (img instanceof List) {
                    List<String> urls = new ArrayList<>();
                    for (Object k : (List<?>) img) urls.add(OSS + k);
                    return ok(urls);
                }
                Map<String, String> urls = new LinkedHashMap<>();
                if (img instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) img).entrySet()) urls.put((String) e.getKey(), OSS + e.getValue());
                }
                return ok(urls.isEmpty() ? null : urls);
            default:
                return null;
        }
    }

    private Map<String, Object> pay(Map<String, String> u, boolean agent, Map<String, String> p) {
        String money = String.valueOf(p.get("money"));
        if (!money.matches("\\d+(\\.\\d+)?") || Double.parseDouble(money) <= 0) return fail("金额不正确");
        Object img = gson.fromJson(String.valueOf(p.get("imgurl")), Object.class);
        if (!(img instanceof Map) || ((Map<?, ?>) img).isEmpty()) return fail("请上传票据图片");
        if (!objects.keySet().containsAll(((Map<?, ?>) img).values())) return fail("票据图片未上传");
        Map<String, String> top = find(seed.cates, "id", p.get("one_cate_id"), "pid", "");
        Map<String, String> child = find(seed.cates, "id", p.get("two_cate_id"), "pid", p.get("one_cate_id"));
        if (top == null || child == null) return fail("分类不存在");
        BigDecimal fee = new BigDecimal(Double.parseDouble(money) * (agent ? 1.09 : 0.09)).setScale(2, RoundingMode.HALF_UP);
        if (agent) {
            BigDecimal left = new BigDecimal(u.get("integral")).subtract(fee);
            if (left.signum() < 0) return fail("流转积分不足");
            u.put("integral", left.toPlainString());
        }
        String order = "SJB" + now("yyyyMMddHHmmss") + (++counter);
        Map<String, String> b = new LinkedHashMap<>();
        String[] kv = {"id", String.valueOf(1000 + counter), "uid", u.get("sid"), "order_sn", order, "shopname", p.get("shopname"),
                "addtime", now("yyyy-MM-dd HH:mm:ss"), "money", p.get("money"), "fee", fee.toPlainString(),
                "catename", top.get("name") + "/" + child.get("name"), "bill_sn", p.get("bill_sn"), "account", p.get("account"),
                "pay_status", agent ? "1" : "0", "status", "0", "out_trade_type", agent ? "2" : p.get("out_trade_type"),
                "voucher", "", "status_remark", "", "imgurl", p.get("imgurl")};
        for (int i = 0; i < kv.length; i += 2) b.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        bills.add(b);
        return agent ? ok("提交成功", "reurl", "/Bill/agent_show/order_sn/" + order + ".html") : ok("下单成功，order_sn=" + order);
    }

    private static Map<String, Object> login(Map<String, String> u) {
        return ok("登录成功", "data", pick(u, "grade", "code", "shopname", "radio", "sid", "url"));
    }

    private static Map<String, Object> ok(Object msg, Object... more) {
        Map<String, Object> m = map("status", 1, "msg", msg);
        m.putAll(map(more));
        return m;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String k1, String v1, String k2, String v2) {
        for (Map<String, String> x : rows) {
            if (x.get(k1).equals(v1) && x.get(k2).equals(v2)) return x;
        }
        return null;
    }

    private static Map<String, Object> fail(String msg) {
        return map("status", 0, "msg", msg);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> pick(Map<String, String> m, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, m.get(k));
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return m;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
