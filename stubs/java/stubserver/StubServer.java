/*
 * Stand-in for the app's server (Url.BASE_URL, ".../common"), which also commands the charging outlets, so it is
 * not rebuilt; and for the WeChat sign-in API that LoginActivity calls (/sns/...). In memory, on this machine only.
 * Communities and outlets come from /stubserver/network.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Set<String> OPEN = Set.of("send_sms_code", "user_reg", "user_login", "user_login_2",
            "user_change_password");

    private static class Community {
        String name, address;
        List<Outlet> outlets = new ArrayList<>();
    }

    private static class Outlet {
        String no, clientNo;
        long rate; // fen per hour
        Community community;
    }

    private static class User {
        String tel = "", password, username = "", otherName = "", name = "", sex = "", address = "", image = "",
                deviceToken = "", email = "", thirdKey;
        long balance; // fen
        List<JSONObject> records = new ArrayList<>(), alarms = new ArrayList<>();
    }

    private static class Charge {
        User user;
        Outlet outlet;
        long start, end, price;
        int state = 2;
    }

    private static class Order {
        User user;
        String no, card;
        long fee;
        int type;
        boolean paid;
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final List<Community> communities = new ArrayList<>();
    private final Map<String, Outlet> outlets = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> cards = new LinkedHashMap<>();
    private final List<Charge> charges = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final Map<String, Reply> media = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private String lastOrderNo;
    private int seq;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/network.json")) {
            JSONArray a = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < a.length(); i++) {
                JSONObject c = a.getJSONObject(i);
                Community com = new Community();
                com.name = c.getString("community_name");
                com.address = c.getString("community_address");
                JSONArray os = c.getJSONArray("outlets");
                for (int k = 0; k < os.length(); k++) {
                    Outlet o = new Outlet();
                    o.no = os.getJSONObject(k).getString("outlet_no");
                    o.clientNo = os.getJSONObject(k).getString("outlet_client_no");
                    o.rate = Math.round(os.getJSONObject(k).getDouble("rate") * 100);
                    o.community = com;
                    com.outlets.add(o);
                    outlets.put(o.no, o);
                }
                communities.add(com);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return wxApi() + "/common";
    }

    public String wxApi() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized String smsCode(String telNo) {
        return smsCodes.get(telNo);
    }

    public synchronized String lastOrderNo() {
        return lastOrderNo;
    }

    public synchronized void payOrder(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || o.paid) return;
        o.paid = true;
        if (o.card == null) o.user.balance += o.fee;
        o.user.records.add(obj("record_amount", money(o.fee), "record_type", o.type,
                "record_object", o.card == null ? 1 : 2,
                "record_remark", o.card == null ? "账户充值" : "实体卡" + o.card + "充值",
                "accountrecord_number", "R" + (++seq), "pay_number", o.no, "latest_update", date(now())));
    }

    public synchronized void unplug(String outletNo) {
        Charge c = running(outlets.get(outletNo));
        if (c == null) return;
        end(c, 4);
        c.user.alarms.add(obj("outlet_client_no", c.outlet.clientNo, "community_address", c.outlet.community.address,
                "alarm_date", date(c.end), "charged_time", seconds(c), "alarm_reason", "充电插头被拔出"));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                r = route(ex, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    private Reply route(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/common/")) {
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JSONObject in = new JSONObject();
            if (!ct.startsWith("multipart/") && body.length > 0) {
                try {
                    in = new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    // 非 JSON 的请求体按空参数处理
                }
            }
            String[] p = path.substring(8).split("/");
            User u = null;
            String token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).trim();
            if (token.startsWith("Token")) token = token.substring(5).trim();
            if (!OPEN.contains(p[0])) {
                u = tokens.get(token);
                if (u == null) return json(401, obj("detail", "invalid token"));
            }
            JSONObject res = common(p, "GET".equals(ex.getRequestMethod()), in, u, token, ct, body);
            return res == null ? new Reply(404, "text/plain", new byte[0]) : json(200, new JSONArray().put(res));
        }
        if (path.startsWith("/sns/")) {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            if (path.equals("/sns/oauth2/access_token")) {
                // Any code is accepted and the appid and secret parameters are never read, whereas
                // WeChat rejects an invalid or already used code; the reply also lacks the
                // expires_in, refresh_token and scope fields that WeChat sends.
                String t = UUID.randomUUID().toString().replace("-", "");
                String openid = "wx_" + q.get("code");
                wxTokens.put(t, openid);
                return json(200, obj("access_token", t, "openid", openid));
            }
            if (path.equals("/sns/userinfo")) {
                String openid = q.get("openid");
                // A matching token and openid give only a nickname built from the openid and a
                // fixed sex of 1, whereas WeChat's userinfo also returns fields such as openid and
                // headimgurl.
                if (openid != null && openid.equals(wxTokens.get(q.get("access_token"))))
                    return json(200, obj("nickname", "微信用户" + openid.substring(3), "sex", 1));
                return json(200, obj("errcode", 40001, "errmsg", "invalid credential"));
            }
        }
        if (path.startsWith("/media/") && media.containsKey(path.substring(7))) return media.get(path.substring(7));
        return new Reply(404, "text/plain", new byte[0]);
    }

    private JSONObject common(String[] p, boolean get, JSONObject in, User u, String token, String ct, byte[] body)
            throws Exception {
        String tel = in.optString("tel_no");
        switch (p[0]) {
            case "send_sms_code": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(tel, code);
                System.out.println("SMS to " + tel + ": " + code);
                return ok();
            }
            case "user_reg": {
                if (!codeOk(tel, in)) return err(4001);
                if (byTel(tel) != null) return err(4003);
                User n = new User();
                n.tel = tel;
                n.username = tel;
                n.password = in.optString("password");
                n.deviceToken = in.optString("device_token");
                users.add(n);
                return ok();
            }
            case "user_login": {
                User f = byTel(in.optString("username"));
                if (f == null || !Objects.equals(f.password, in.optString("password"))) return err(4002);
                if (in.has("device_token")) f.deviceToken = in.optString("device_token");
                return login(f);
            }
            case "user_login_2": {
                String key = in.optString("type") + "/" + in.optString("openid");
                User f = null;
                for (User x : users) if (key.equals(x.thirdKey)) f = x;
                if (f == null) {
                    f = new User();
                    f.thirdKey = key;
                    f.username = f.otherName = in.optString("nickname");
                    f.sex = in.optString("sex");
                    f.deviceToken = in.optString("device_token");
                    users.add(f);
                }
                return login(f);
            }
            case "user_info":
                if (get) return ok().put("data", userJson(u, token));
                u.otherName = in.optString("other_name");
                u.name = in.optString("name");
                u.sex = in.optString("sex");
                return ok();
            case "user_tel_no_update":
                if (!codeOk(tel, in)) return err(4001);
                u.tel = tel;
                u.username = tel;
                return ok();
            case "user_password_update":
            case "user_change_password": {
                User f = byTel(tel);
                if (f == null || !codeOk(tel, in)) return err(4001);
                f.password = in.optString("password");
                return ok();
            }
            case "api_upload_file":
                return upload(u, ct, body);
            case "my_account":
                return ok().put("data", obj("account_amount", money(u.balance)));
            case "account_record":
                return ok().put("data", page(newestFirst(u.records), p));
            case "my_alarm_message":
                return ok().put("data", page(newestFirst(u.alarms), p));
            case "alipay_gengerate_order":
            case "weixin_gengerate_order":
                return order(u, p[0].startsWith("alipay"), in);
            case "entitycard": {
                if (get) {
                    JSONArray a = new JSONArray();
                    for (Map.Entry<String, User> e : cards.entrySet())
                        if (e.getValue() == u) a.put(obj("card_no", e.getKey(), "state", 1));
                    return ok().put("data", a);
                }
                String no = in.optString("card_no");
                if ("1".equals(in.optString("state"))) {
                    if (no.isEmpty()) return err(4001);
                    if (cards.containsKey(no)) return err(2001);
                    cards.put(no, u);
                } else {
                    if (cards.get(no) != u) return err(2002);
                    cards.remove(no);
                }
                return ok();
            }
            case "device": {
                String q = in.optString("search_data");
                List<JSONObject> l = new ArrayList<>();
                for (Community c : communities) {
                    if (!c.name.contains(q) && !c.address.contains(q)) continue;
                    int used = 0;
                    for (Outlet o : c.outlets) if (running(o) != null) used++;
                    l.add(obj("community_name", c.name, "community_address", c.address, "total", c.outlets.size(),
                            "used", used));
                }
                return ok().put("data", page(l, p));
            }
            case "fee_desc": {
                Outlet o = outlets.get(p[1]);
                if (o == null) return err(5002);
                String d = "每小时" + money(o.rate) + "元，按实际充电时长计费";
                return ok().put("data", new JSONArray().put(obj("fee_desc", d)));
            }
            case "start_charging": {
                Outlet o = outlets.get(p[1]);
                if (o == null) return err(5002);
                if (running(o) != null) return err(5004);
                if (u.balance < o.rate) return err(5005);
                long need = o.rate;
                for (Charge c : charges) if (c.user == u && c.state <= 2) need += c.outlet.rate;
                if (u.balance < need) return err(5006);
                Charge c = new Charge();
                c.user = u;
                c.outlet = o;
                c.start = now();
                charges.add(c);
                return ok();
            }
            case "cancel_charging": {
                Outlet o = outlets.get(p[1]);
                if (o == null) return err(5002);
                Charge c = running(o);
                if (c == null || c.user != u) return err(5007);
                end(c, 3);
                return ok();
            }
            case "outlet_record":
            case "outlet_history_record": {
                boolean history = p[0].startsWith("outlet_history");
                List<JSONObject> l = new ArrayList<>();
                for (Charge c : charges) if (c.user == u && (history || c.state <= 2)) l.add(chargeJson(c));
                return ok().put("data", history ? page(newestFirst(l), p) : new JSONArray(l));
            }
            case "feedback": {
                String f = in.optString("feedback");
                if (f.trim().isEmpty()) return err(4001);
                feedbacks.add(f);
                return ok();
            }
            default:
                return null;
        }
    }

    private JSONObject order(User u, boolean ali, JSONObject in) throws JSONException {
        String fee = in.optString("total_fee");
        Order o = new Order();
        try {
            BigDecimal f = new BigDecimal(fee);
            o.fee = ali ? f.movePointRight(2).longValueExact() : f.longValueExact();
        } catch (RuntimeException e) {
            return err(4001);
        }
        if (o.fee <= 0) return err(4001);
        o.user = u;
        o.type = ali ? 1 : 0;
        o.card = in.optString("card_no").isEmpty() ? null : in.optString("card_no");
        o.no = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + (++seq);
        orders.put(o.no, o);
        lastOrderNo = o.no;
        if (ali) {
            return ok().put("data", "out_trade_no=\"" + o.no + "\"&subject=\"" + in.optString("subject")
                    + "\"&body=\"" + in.optString("body") + "\"&total_fee=\"" + fee + "\"");
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        return ok().put("data", obj("partnerid", "stub", "prepayid", o.no, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", String.valueOf(now() / 1000),
                "sign", Integer.toHexString((o.no + nonce).hashCode()).toUpperCase()).toString());
    }

    private JSONObject upload(User u, String ct, byte[] body) throws JSONException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!m.find()) return err(4001);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + m.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            if (!Pattern.compile("[;\\s]name=\"file\"").matcher(head).find()) continue;
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher fn = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            String name = "image" + (++seq) + (fn.find() && fn.group(1) != null ? fn.group(1) : "");
            media.put(name, new Reply(200, type.find() ? type.group(1) : "application/octet-stream",
                    data.getBytes(StandardCharsets.ISO_8859_1)));
            u.image = wxApi() + "/media/" + name;
            return ok().put("image_name", u.image);
        }
        return err(4001);
    }

    private JSONObject login(User f) throws JSONException {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, f);
        return ok().put("data", userJson(f, t));
    }

    private static JSONObject userJson(User u, String token) {
        return obj("token", token, "username", u.username, "other_name", u.otherName, "sex", u.sex,
                "tel_no", u.tel, "address", u.address, "user_image", u.image, "device_token", u.deviceToken,
                "email", u.email, "name", u.name);
    }

    private boolean codeOk(String tel, JSONObject in) {
        String code = smsCodes.get(tel);
        return code != null && code.equals(in.optString("velidate_code"));
    }

    private User byTel(String tel) {
        for (User x : users) if (tel.equals(x.tel)) return x;
        return null;
    }

    private Charge running(Outlet o) {
        for (Charge c : charges) if (c.outlet == o && c.state <= 2) return c;
        return null;
    }

    private void end(Charge c, int state) {
        c.end = now();
        c.price = price(c);
        c.user.balance -= c.price;
        c.state = state;
    }

    private static long seconds(Charge c) {
        return ((c.end > 0 ? c.end : now()) - c.start) / 1000;
    }

    private static long price(Charge c) {
        return Math.round(c.outlet.rate * seconds(c) / 3600.0);
    }

    private static JSONObject chargeJson(Charge c) {
        return obj("outlet_client_no", c.outlet.clientNo, "outlet_no", c.outlet.no,
                "community_address", c.outlet.community.address, "start_time", date(c.start),
                "charged_price", money(c.state <= 2 ? price(c) : c.price), "charged_time", seconds(c),
                "charged_state", c.state);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> l) {
        List<JSONObject> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    private static JSONArray page(List<JSONObject> l, String[] p) {
        JSONArray a = new JSONArray();
        int end = Math.min(l.size(), Integer.parseInt(p[2]));
        for (int i = Math.max(0, Integer.parseInt(p[1])); i < end; i++) a.put(l.get(i));
        return a;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String date(long millis) {
        return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    private static String money(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static JSONObject ok() {
        return obj("err_code", 1000);
    }

    private static JSONObject err(int code) {
        return obj("err_code", code);
    }

    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
