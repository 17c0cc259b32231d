/*
 * Stands in for the app's own HTTP API server (the "api/..." paths that com.jm.jy.utils.AppConfig names,
 * and the web pages and files the app opens), which cannot be had. A small program on the JDK's HTTP
 * server, bound to 127.0.0.1 on the port given on its command line (0: a free one); its state is kept in
 * memory in the public fields below, its settings are read from settings.properties beside this file.
 * It checks each request as com.android.packagelib.http signs it (the "sign" parameter and the
 * "headersign" header, with the same app_key) and answers {"errcode":…,"errmsg":…,"data":…}.
 * Billing is not connected: recharge cards and agent top-ups are refused, and a new account has balance 0;
 * only code among the tests sets an account paid (setPaid), no request does.
 * Of the web pages, the referral sign-up, the call records (sync/cdr, checked with main_manager_key; the
 * call-backs placed here, newest first) and the rates (sm/index) do their work; the shop, online-pay,
 * agent-portal and banner pages stay plain pages with their title, as billing and the agent's web portal
 * are not rebuilt.
 *
 * Start: java -cp <fastjson-1.2.83.jar>:<classes> server.ApiServer <port> [settings file]
 * (the settings file defaults to the system property server.settings, else stubs/server/settings.properties).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    /** An account, keyed by its phone number (the "username" the app sends). */
    public static class User {
        public String username, imid, hx_id, hx_pass, name, sex = "0", birthday, constellation,
                address = "", sign = "", head_ico, balance = "0.00", vip1 = "0", expdate = "", referrer = "";
        public boolean verified, paid;
        public int point, lotteryLeft, gifts;
        public long created;
    }

    public static class Post {
        public int id;
        public String username, msg, location, lag, lng, powercode;
        public long created;
        public final List<String> files = new CopyOnWriteArrayList<>();
        public final Set<String> praises = Collections.synchronizedSet(new LinkedHashSet<String>());
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
    }

    public static class Comment {
        public int id;
        public String username, targetId, targetName, msg;
        public long created;
    }

    public static class Agent {
        public String name, password, balance, close_moneytime;
        /** callimg, header_ico, dial_ico, brand_ico, wap_ico -> file path on this server, or "" */
        public final Map<String, String> images = new LinkedHashMap<>();
    }

    public final Properties settings = new Properties();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The last captcha issued per number (also printed to stdout in place of the SMS). */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    public final Map<Integer, Post> posts = new ConcurrentSkipListMap<>();
    /** username -> usernames that see its posts with powercode "1" (friends only); only tests fill it. */
    public final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
    public final Map<String, Agent> agents = new ConcurrentHashMap<>();
    /** Stored and served files: path ("/files/...") -> bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Posted params of reports, feedback, crash reports, call-backs placed, refused payments. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>(),
            feedbacks = new CopyOnWriteArrayList<>(), crashReports = new CopyOnWriteArrayList<>(),
            calls = new CopyOnWriteArrayList<>(), refusedPayments = new CopyOnWriteArrayList<>();
    public int port;

    private HttpServer http;
    private int nextImid = 10001, nextPostId = 1, nextCommentId = 1;
    private final Random random = new Random();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
    }

    public static ApiServer start(int port) throws IOException {
        return start(port, null);
    }

    public static ApiServer start(int port, String settingsFile) throws IOException {
        ApiServer s = new ApiServer();
        s.loadSettings(settingsFile);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        s.port = s.http.getAddress().getPort();
        log("listening on " + s.domain() + " (point the app's \"serverconfig\"/\"domain\" preference at it)");
        return s;
    }

    public void stop() {
        http.stop(0);
        log("stopped");
    }

    /** What the app's "serverconfig"/"domain" preference holds to reach this server. */
    public String domain() {
        return "127.0.0.1:" + port;
    }

    /** Sets an account paid (tests only): it gets the paid_balance of the settings. */
    public void setPaid(String username, boolean paid) {
        User u = users.get(username);
        u.paid = paid;
        u.balance = paid ? s("paid_balance") : "0.00";
    }

    /** Makes a verified account, as loginStep1 + loginStep2 would. */
    public synchronized User addVerifiedUser(String username) {
        User u = users.containsKey(username) ? users.get(username) : newUser(username);
        u.verified = true;
        return u;
    }

    // ---- settings and generated files ----

    private void loadSettings(String file) throws IOException {
        if (file == null) file = System.getProperty("server.settings");
        InputStream in = file != null ? new FileInputStream(file) : ApiServer.class.getResourceAsStream("settings.properties");
        if (in == null) in = new FileInputStream("stubs/server/settings.properties");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        for (String name : s("agent.names").split(",")) {
            if (name.trim().isEmpty()) continue;
            Agent a = new Agent();
            a.name = name.trim();
            a.password = s("agent." + a.name + ".password");
            a.balance = s("agent." + a.name + ".balance");
            a.close_moneytime = s("agent." + a.name + ".close_moneytime");
            for (String k : AGENT_IMAGES) a.images.put(k, s("agent." + a.name + "." + k));
            agents.put(a.name, a);
        }
        for (String k : settings.stringPropertyNames()) {
            String v = s(k);
            if (v.startsWith("/files/")) ensureFile(v);
        }
    }

    private static final String[] AGENT_IMAGES = {"callimg", "header_ico", "dial_ico", "brand_ico", "wap_ico"};

    private String s(String key) {
        return settings.getProperty(key, "").trim();
    }

    private void ensureFile(String path) {
        if (files.containsKey(path)) return;
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("png") || ext.equals("jpg")) files.put(path, picture(path, ext));
        else if (ext.equals("wav")) files.put(path, tone());
        else files.put(path, ("placeholder package of the stand-in server: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** A 320x198 picture in a colour taken from its path. */
    private static byte[] picture(String path, String ext) {
        BufferedImage img = new BufferedImage(320, 198, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = new Color(path.hashCode() & 0xFFFFFF);
        g.setColor(c);
        g.fillRect(0, 0, 320, 198);
        g.setColor(c.brighter());
        g.fillOval(110, 50, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, ext.equals("jpg") ? "jpg" : "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Half a second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    private static byte[] tone() {
        int rate = 8000, n = rate / 2;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(b, 36 + n, 4);
        b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(b, 16, 4);
        le(b, 1, 2);
        le(b, 1, 2);
        le(b, rate, 4);
        le(b, rate, 4);
        le(b, 1, 2);
        le(b, 8, 2);
        b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(b, n, 4);
        for (int i = 0; i < n; i++) b.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.toByteArray();
    }

    private static void le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.write((v >> (8 * i)) & 0xFF);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // From the raw text: a path starting "//" (the agent pages' urls) would parse as a host.
            String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = domain();
            Map<String, String> p = params(ex);
            if (path.startsWith("/files/")) {
                byte[] body = files.get(path);
                if (body == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), body);
                return;
            }
            if (!path.startsWith("/api/")) {
                String html;
                synchronized (this) {
                    html = page(path, p, host);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer;
            String refused = checkSigns(ex.getRequestHeaders(), p);
            if (refused != null) {
                answer = answer(1001, refused, "");
            } else {
                synchronized (this) {
                    answer = api(path.substring(5), p, host);
                }
            }
            log(ex.getRequestMethod() + " " + path + " -> " + answer.get("errcode") + " " + answer.get("errmsg"));
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(answer(9999, "服务器内部错误", "")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".wav")) return "audio/wav";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- signs ----

    /** Why a request is refused, or null: headersign and sign as NtsFastRequest/NtsHttpRequest make them. */
    private String checkSigns(Headers h, Map<String, String> p) {
        String head = md5(nz(h.getFirst("User-Agent")) + nz(h.getFirst("version")) + nz(h.getFirst("packagename"))
                + nz(h.getFirst("packageid")) + s("app_key"));
        if (!head.equalsIgnoreCase(nz(h.getFirst("headersign")))) return "请求头签名错误";
        if (!sign(p).equals(p.get("sign"))) return "签名错误";
        return null;
    }

    /** Lower-case MD5 of the values (sorted by name, then value; "sign" left out) followed by app_key. */
    public String sign(Map<String, String> p) {
        List<String[]> l = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet())
            if (!e.getKey().equals("sign")) l.add(new String[]{e.getKey(), e.getValue()});
        l.sort(Comparator.<String[], String>comparing(a -> a[0]).thenComparing(a -> a[1]));
        StringBuilder sb = new StringBuilder();
        for (String[] a : l) sb.append(a[1]);
        return md5(sb.append(s("app_key")).toString()).toLowerCase();
    }

    /** Upper-case hex MD5 of the UTF-8 bytes, as the app's MD5Util. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02X", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Triple DES (DESede/CBC/PKCS5Padding, des_key, IV des_id) of Base64 text, as Desutils3 encodes it. */
    private String desDecode(String text) throws Exception {
        if (text == null || text.isEmpty()) return "";
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(s("des_key").getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(s("des_id").getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // ---- the API ----

    private Map<String, Object> api(String name, Map<String, String> p, String host) throws Exception {
        String n = p.getOrDefault("username", "").trim();
        User u = users.get(n);
        User me = u != null && u.verified ? u : null;
        switch (name) {
            case "loginStep1":
                if (n.isEmpty()) return fail("请填写登陆账号");
                if (me != null) return ok(loginData(me, host));
                if (u == null) newUser(n);
                issueCaptcha(n);
                return answer(2, "请输入收到的验证码", obj("type", "0"));
            case "loginStep2": {
                if (u == null) return fail("该号码未注册");
                String c = captchas.get(n);
                if (c == null || !c.equals(p.get("captcha"))) return fail("验证码错误");
                captchas.remove(n);
                u.verified = true;
                return ok(loginData(u, host));
            }
            case "reloadCodeByLogin":
                if (u == null) return fail("该号码未注册");
                issueCaptcha(n);
                return ok(obj("type", "0"));
            case "quickreg":
                if (n.isEmpty()) return fail("请填写手机号码");
                if (me != null) return fail("该号码已注册，请直接登录");
                if (u == null) newUser(n);
                issueCaptcha(n);
                return ok(obj("username", n, "type", "0"));
            case "uploadexceptionver1":
                crashReports.add(kept(p));
                return ok(obj());
            case "payment":
                refusedPayments.add(kept(p));
                return fail("充值失败：充值卡暂不受理，请联系客服");
            case "agentlogin":
            case "moneyPay":
            case "UploadAgentImgver1":
                return agentApi(name, p, host);
            case "loadadsimg":
                return ok(obj("adsimg", text("adsimg", u, host), "adsimg_url", text("adsimg_url", u, host)));
            case "clientVersion":
                return ok(obj("version", Integer.parseInt(s("version.code")), "msg", s("version.msg"),
                        "url", text("version.url", u, host)));
        }
        if (me == null) return fail("用户不存在，请重新登录");
        switch (name) {
            case "refreshUserInfo":
                return ok(loginData(me, host));
            case "getImInfo": {
                List<String> wanted = p.containsKey("hx_ids") ? Arrays.asList(p.get("hx_ids").split(",")) : null;
                List<Object> l = new ArrayList<>();
                for (User o : sortedUsers())
                    if (o != me && (wanted == null || wanted.contains(o.hx_id))) l.add(profile(o, host));
                return ok(l);
            }
            case "giftTop": {
                List<User> l = sortedUsers();
                l.sort(Comparator.comparingInt((User o) -> -o.gifts));
                List<Object> out = new ArrayList<>();
                int limit = num(p.get("limit"), 20);
                for (User o : l.subList(0, Math.min(limit, l.size()))) {
                    Map<String, Object> m = profile(o, host);
                    m.put("num", String.valueOf(o.gifts));
                    out.add(m);
                }
                return ok(out);
            }
            case "LoadQzoneList":
                return ok(qzoneList(me, p, host));
            case "qzoneissued": {
                Post q = new Post();
                try {
                    q.location = desDecode(p.get("location"));
                    q.lag = desDecode(p.get("lag"));
                    q.lng = desDecode(p.get("lng"));
                } catch (Exception e) {
                    return fail("位置信息解析失败");
                }
                // above any post seeded straight into posts
                for (int id : posts.keySet()) nextPostId = Math.max(nextPostId, id + 1);
                q.id = nextPostId++;
                q.username = n;
                q.msg = p.getOrDefault("content", "");
                q.powercode = p.getOrDefault("powercode", "0");
                q.created = now();
                posts.put(q.id, q);
                return ok(obj("tag", String.valueOf(q.id)));
            }
            case "qzoneimgsave": {
                Post q = posts.get(num(p.get("tag"), 0));
                if (q == null || !q.username.equals(n)) return fail("该动态不存在或已删除");
                for (String b64 : p.getOrDefault("uploadimg", "").split(",")) {
                    if (b64.trim().isEmpty()) continue;
                    String path = "/files/qzone/" + q.id + "_" + (q.files.size() + 1) + ".jpg";
                    files.put(path, Base64.getMimeDecoder().decode(b64.trim()));
                    q.files.add(path);
                }
                return ok(obj("tag", String.valueOf(q.id), "imgnum", String.valueOf(q.files.size())));
            }
        }
        Post q = posts.get(num(p.getOrDefault("zoneid", p.get("zone_id")), 0));
        switch (name) {
            case "praiseclick":
                if (q == null) return fail("该动态不存在或已删除");
                if (!q.praises.remove(n)) q.praises.add(n);
                return ok(obj("praise_status", q.praises.contains(n) ? "1" : "0", "praise_num", String.valueOf(q.praises.size())));
            case "LoadQzoneData": {
                if (q == null || !visible(q, me)) return fail("该动态不存在或已删除");
                Map<String, Object> m = postData(q, me, host);
                List<Object> praise = new ArrayList<>(), comment = new ArrayList<>();
                for (String who : new ArrayList<>(q.praises)) {
                    User o = users.get(who);
                    praise.add(obj("praise_user_id", o.imid, "praise_nickname", o.name, "head_ico", text(o.head_ico, host)));
                }
                for (Comment c : q.comments) {
                    User o = users.get(c.username);
                    comment.add(obj("id", String.valueOf(c.id), "comment_user_id", o.imid, "comment_nickname", o.name,
                            "comment_target_user_id", c.targetId, "comment_target_nickname", c.targetName,
                            "msg", c.msg, "created", String.valueOf(c.created), "head_ico", text(o.head_ico, host)));
                }
                m.put("praise", praise);
                m.put("comment", comment);
                return ok(m);
            }
            case "commentissued": {
                if (q == null || !visible(q, me)) return fail("该动态不存在或已删除");
                if (p.getOrDefault("commentmsg", "").trim().isEmpty()) return fail("评论内容不能为空");
                Comment c = new Comment();
                c.id = nextCommentId++;
                c.username = n;
                c.msg = p.get("commentmsg");
                c.targetId = p.getOrDefault("target_user_id", "0");
                c.targetName = p.getOrDefault("target_nickname", "");
                c.created = now();
                q.comments.add(c);
                return ok(obj("id", String.valueOf(c.id)));
            }
            case "qzonedel":
                if (q == null) return fail("该动态不存在或已删除");
                if (!q.username.equals(n)) return fail("只能删除自己发表的动态");
                posts.remove(q.id);
                return ok(obj("zoneid", String.valueOf(q.id)));
            case "informagainst":
                reports.add(kept(p));
                return ok(obj());
            case "feedback":
                feedbacks.add(kept(p));
                return ok(obj());
            case "openVip": {
                if (me.vip1.equals("1")) return fail("您已是VIP会员");
                BigDecimal price = new BigDecimal(s("vip1NeedMoney"));
                if (!me.paid || new BigDecimal(me.balance).compareTo(price) < 0) return fail("余额不足");
                me.balance = new BigDecimal(me.balance).subtract(price).setScale(2).toPlainString();
                me.vip1 = "1";
                me.expdate = LocalDate.now().plusDays(num(s("vip_days"), 30)).toString();
                return answer(0, "开通会员成功", obj("vip1", me.vip1, "expdate", me.expdate, "balance", me.balance));
            }
            case "closeVip":
                if (!me.vip1.equals("1")) return fail("您还未开通VIP会员");
                me.vip1 = "0";
                me.expdate = "";
                return answer(0, "关闭会员成功", obj("vip1", me.vip1));
            case "loadlottery":
                if (!me.vip1.equals("1")) return fail("当前需要VIP特权才能使用");
                return ok(Collections.singletonList(obj("lottery_id", s("lottery.id"), "lastpoin", String.valueOf(me.lotteryLeft),
                        "confirm", s("lottery.confirm"))));
            case "lottery": {
                if (!me.vip1.equals("1")) return fail("当前需要VIP特权才能使用");
                if (!s("lottery.id").equals(p.get("lotteryid"))) return fail("抽奖活动不存在");
                if (me.lotteryLeft <= 0) return fail("抽奖次数已用完");
                String[] points = s("lottery.points").split(",");
                int point = Integer.parseInt(points[random.nextInt(points.length)].trim());
                me.lotteryLeft--;
                me.point += point;
                return ok(obj("point", String.valueOf(point), "lastpoin", String.valueOf(me.lotteryLeft), "total", String.valueOf(me.point)));
            }
            case "callback":
                if (p.getOrDefault("callnum", "").isEmpty()) return fail("请输入要拨打的号码");
                if (!me.paid || new BigDecimal(me.balance).signum() <= 0) return fail("余额不足");
                Map<String, String> call = kept(p);
                call.put("created", String.valueOf(now()));
                calls.add(call);
                return answer(0, "呼叫成功，请注意接听来电。", obj("callnum", p.get("callnum")));
            case "personalinfoedit":
                if (p.containsKey("name") && !p.get("name").trim().isEmpty()) me.name = p.get("name").trim();
                if (p.containsKey("sex")) me.sex = p.get("sex");
                if (p.containsKey("birthday")) me.birthday = p.get("birthday");
                if (p.containsKey("constellation")) me.constellation = p.get("constellation");
                if (p.containsKey("address")) me.address = p.get("address");
                if (p.containsKey("signature")) me.sign = p.get("signature");
                if (!p.getOrDefault("uploadimg", "").trim().isEmpty()) {
                    me.head_ico = "/files/avatar/" + me.imid + "_" + System.currentTimeMillis() + ".jpg";
                    files.put(me.head_ico, Base64.getMimeDecoder().decode(p.get("uploadimg").trim()));
                }
                return answer(0, "修改成功", obj("data", profile(me, host)));
            case "recommendreglog": {
                List<User> l = new ArrayList<>();
                for (User o : sortedUsers()) if (o.referrer.equals(me.imid)) l.add(o);
                Collections.reverse(l);
                int page = Math.max(1, num(p.get("page"), 1)), size = Math.max(1, num(p.get("pagesize"), 10));
                List<Object> data = new ArrayList<>();
                for (User o : l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size)))
                    data.add(obj("acctname", mask(o.username), "name", o.name, "created", String.valueOf(o.created)));
                return ok(obj("data", data, "page", String.valueOf(page), "pagesize", String.valueOf(size),
                        "total", String.valueOf(l.size())));
            }
        }
        return fail("接口不存在：" + name);
    }

    private Map<String, Object> agentApi(String name, Map<String, String> p, String host) {
        boolean pay = name.equals("moneyPay");
        Agent a = agents.get(p.getOrDefault(pay ? "agentname" : "username", ""));
        if (a == null || !a.password.equals(p.get(pay ? "agentpass" : "password"))) return fail("账号或密码错误");
        if (pay) {
            refusedPayments.add(kept(p));
            return fail("充值失败：空中充值暂不受理，请联系上级代理");
        }
        if (name.equals("UploadAgentImgver1")) {
            for (String k : AGENT_IMAGES) {
                String b64 = p.getOrDefault(k, "").trim();
                if (b64.isEmpty()) continue;
                String path = "/files/agent/" + a.name + "_" + k + "_" + System.currentTimeMillis() + ".jpg";
                files.put(path, Base64.getMimeDecoder().decode(b64));
                a.images.put(k, path);
            }
        }
        Map<String, Object> m = obj("username", a.name, "balance", a.balance, "close_moneytime", a.close_moneytime);
        for (Map.Entry<String, String> e : a.images.entrySet()) m.put(e.getKey(), text(e.getValue(), host));
        return ok(m);
    }

    // ---- state helpers ----

    private User newUser(String n) {
        User u = new User();
        u.username = n;
        u.imid = String.valueOf(nextImid++);
        u.hx_id = "jy" + n;
        u.hx_pass = md5("hx" + n).substring(0, 12).toLowerCase();
        u.name = "用户" + n.substring(Math.max(0, n.length() - 4));
        u.birthday = s("default_birthday");
        u.constellation = s("default_constellation");
        u.head_ico = s("default_head_ico");
        u.lotteryLeft = num(s("lottery.times"), 0);
        u.created = now();
        users.put(n, u);
        return u;
    }

    private void issueCaptcha(String n) {
        String c = String.format("%04d", random.nextInt(10000));
        captchas.put(n, c);
        log("captcha for " + n + ": " + c);
    }

    private List<User> sortedUsers() {
        List<User> l = new ArrayList<>();
        for (User o : users.values()) if (o.verified) l.add(o);
        l.sort(Comparator.comparingInt((User o) -> Integer.parseInt(o.imid)));
        return l;
    }

    private boolean visible(Post q, User me) {
        return q.powercode.equals("0") || q.username.equals(me.username)
                || q.powercode.equals("1") && friends.getOrDefault(q.username, Collections.emptySet()).contains(me.username);
    }

    /** A page of posts, newest first: direction "1" those older than minid, "0" those newer than maxid, the newest at first. */
    private List<Object> qzoneList(User me, Map<String, String> p, String host) {
        int size = num(p.get("pagesize"), 10), min = num(p.get("minid"), 0), max = num(p.get("maxid"), 0);
        boolean older = "1".equals(p.get("direction")) && min > 0, newer = !"1".equals(p.get("direction")) && max > 0;
        List<Post> sel = new ArrayList<>();
        for (Post q : posts.values())
            if (visible(q, me) && (older ? q.id < min : !newer || q.id > max)) sel.add(q);
        sel = newer ? sel.subList(0, Math.min(size, sel.size())) : sel.subList(Math.max(0, sel.size() - size), sel.size());
        List<Object> out = new ArrayList<>();
        for (int i = sel.size() - 1; i >= 0; i--) out.add(postData(sel.get(i), me, host));
        return out;
    }

    private Map<String, Object> postData(Post q, User me, String host) {
        User a = users.get(q.username);
        List<Object> fl = new ArrayList<>();
        for (String f : q.files) fl.add(obj("thumbnails_phone", text(f, host)));
        return obj("id", String.valueOf(q.id), "user_id", a.imid, "username", a.username, "nickname", a.name,
                "avatar", text(a.head_ico, host), "msg", q.msg, "location", q.location, "lag", q.lag, "lng", q.lng,
                "powercode", q.powercode, "created", String.valueOf(q.created),
                "praise_num", String.valueOf(q.praises.size()), "praise_status", q.praises.contains(me.username) ? "1" : "0",
                "comment_num", String.valueOf(q.comments.size()), "files", fl);
    }

    /** The profile fields the app reads (HxImInFo, FriendRankingBean, LoginStep1Code0.iminfo). */
    private Map<String, Object> profile(User u, String host) {
        String age = "";
        if (u.birthday.length() >= 4 && u.birthday.substring(0, 4).matches("\\d{4}"))
            age = String.valueOf(LocalDate.now().getYear() - Integer.parseInt(u.birthday.substring(0, 4)));
        return obj("imid", u.imid, "hx_id", u.hx_id, "username", u.username, "acctname", u.username, "name", u.name,
                "head_ico", text(u.head_ico, host), "sex", u.sex, "age", age, "birthday", u.birthday, "constellation", u.constellation,
                "address", u.address, "sign", u.sign);
    }

    /** LoginStep1Code0 as loginStep1, loginStep2 and refreshUserInfo answer it. */
    private Map<String, Object> loginData(User u, String host) {
        Map<String, Object> app = new LinkedHashMap<>();
        for (String k : new TreeSet<>(settings.stringPropertyNames()))
            if (k.startsWith("app.")) app.put(k.substring(4), text(k, u, host));
        Map<String, Object> iminfo = profile(u, host);
        iminfo.put("hx_pass", u.hx_pass);
        return obj("app", app, "banner", banners("banner", u, host), "dial_banner", banners("dial_banner", u, host),
                "mainpic", banners("mainpic", u, host), "iminfo", iminfo, "balance", u.balance,
                "point", String.valueOf(u.point), "vip1", u.vip1, "vip1NeedMoney", s("vip1NeedMoney"), "expdate", u.expdate);
    }

    private List<Object> banners(String list, User u, String host) {
        List<Object> l = new ArrayList<>();
        for (int i = 1; i <= num(s(list + ".count"), 0); i++)
            l.add(obj("ico", text(list + "." + i + ".ico", u, host), "url", text(list + "." + i + ".url", u, host)));
        return l;
    }

    /** A settings value with {host}, {username}, {imid} filled in and a leading "/" made a url on this server. */
    private String text(String key, User u, String host) {
        String v = s(key).replace("{host}", host);
        if (u != null) v = v.replace("{username}", u.username).replace("{imid}", u.imid);
        return text(v, host);
    }

    private static String text(String v, String host) {
        return v.startsWith("/") ? "http://" + host + v : v;
    }

    // ---- web pages opened in the app's WebView ----

    private static final String[][] PAGES = {{"/sync/cdr", "话单查询"}, {"/userwap/shop", "金币商城"},
            {"/userwap/pay", "在线充值"}, {"/wap/rule", "用户协议"}, {"/sync/mzagentgoto", "商家管理"}, {"/wap/page", "活动"}};

    private String page(String path, Map<String, String> p, String host) {
        if (path.startsWith("/wap/recommendreg/uid/")) {
            String uid = path.substring("/wap/recommendreg/uid/".length()), n = p.getOrDefault("username", "").trim();
            User ref = null;
            for (User o : users.values()) if (o.imid.equals(uid)) ref = o;
            if (ref == null) return html("推荐注册", "推荐人不存在");
            if (n.isEmpty())
                return html("推荐注册", "好友 " + esc(ref.name) + " 邀请您注册。<form method=\"get\"><input name=\"username\" "
                        + "placeholder=\"手机号码\"><button type=\"submit\">注册</button></form>");
            if (users.containsKey(n) && users.get(n).verified) return html("推荐注册", "该号码已注册，请直接登录");
            User u = users.containsKey(n) ? users.get(n) : newUser(n);
            u.referrer = ref.imid;
            u.created = now();
            issueCaptcha(n);
            return html("推荐注册", "验证码已发送，请在应用中用本号码登录完成注册");
        }
        Matcher cdr = Pattern.compile("/sync/cdr/k/([^/]*)/username/([^/]*)/aid/[^/]*/sign/([^/]*)").matcher(path);
        if (cdr.lookingAt()) {
            String n = cdr.group(2);
            if (!md5(n + "," + cdr.group(1) + "," + s("main_manager_key")).toLowerCase().equals(cdr.group(3)))
                return html("话单查询", "签名错误，无法查询话单");
            StringBuilder rows = new StringBuilder("<table><tr><th>被叫号码</th><th>呼叫时间</th></tr>");
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
            for (int i = calls.size() - 1; i >= 0; i--) {
                Map<String, String> c = calls.get(i);
                if (n.equals(c.get("username")))
                    rows.append("<tr><td>").append(esc(c.get("callnum"))).append("</td><td>")
                            .append(f.format(Instant.ofEpochSecond(Long.parseLong(c.get("created"))))).append("</td></tr>");
            }
            return html("话单查询", rows.append("</table>").toString());
        }
        if (path.startsWith("/sm/index/")) return html("资费说明", esc(s("rates")).replace("\n", "<br>"));
        String title = "页面";
        for (String[] t : PAGES) if (path.startsWith(t[0])) title = t[1];
        return html(title, esc(path));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }

    // ---- small helpers ----

    private static Map<String, Object> answer(int code, String msg, Object data) {
        return obj("errcode", code, "errmsg", msg, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return answer(0, "ok", data);
    }

    private static Map<String, Object> fail(String msg) {
        return answer(1, msg, "");
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    /** The posted params without the signing ones. */
    private static Map<String, String> kept(Map<String, String> p) {
        Map<String, String> m = new LinkedHashMap<>(p);
        m.keySet().removeAll(Arrays.asList("sign", "timeline", "appid", "password"));
        return m;
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static String mask(String n) {
        return n.length() < 7 ? n : n.substring(0, 3) + "****" + n.substring(n.length() - 4);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }
}
