/*
 * Stands in for the app's backend servers (api.backend.example, call.service.example, app.example,
 * api.example, feedback.example), their SMS gateway and the phone-location service
 * (mobsec-dianhua.baidu.com). The app reaches it through the JVM proxy setting (http.proxyHost /
 * http.proxyPort), so request lines hold absolute URIs; it answers by path. State is kept in
 * memory. Settings (ads, newest version, pay) come from backend.properties, see loadSettings.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {

    private static final String UPLOAD_BASE = "http://api.example/upload/";
    private static final String[] AD_KEYS = {"indexAdPicUrl", "indexAdUrl", "insertAdPicUrl",
            "insertAdUrl", "bannerAdPicUrl", "bannerAdUrl", "insertAdDisplay", "bannerAdDisplay",
            "indexAdDisplay"};
    // 5x7 glyphs of the digits, row by row, so the picture code needs no font on the machine.
    private static final String[] GLYPHS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11110000010000101110000010000111110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** The user object the app reads (bean/UserInfo.java) plus the two sign-in ids. */
    static class User {
        String name, cname, telphone, pname, headpic, qqNickname, qqSex, wechartNickname,
                wechartHeadimgurl, wechartSex, figureurlQq1;
        int vipFlag;
        int id;
        String jpushRegistrationId, jpushAlias, jpushTags;
        String qqOpenid, wechartOpenid;
    }

    static class Order {
        String outTradeNo, channel, flag, type, money, subject, createTime;
        int uid;
        boolean paid;
    }

    static class Feedback {
        int uid;
        String desrc, createTime;
    }

    static class Part {
        String fileName, contentType;
        byte[] bytes;
    }

    static class Request {
        String path;
        Map<String, String> params = new HashMap<>();
        Map<String, Part> files = new HashMap<>();

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Properties settings = new Properties();
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> picCodes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<String, Part> uploads = new HashMap<>();

    public BackendServer(int port) {
        this.requestedPort = port;
        loadSettings();
    }

    /**
     * Reads backend.properties from the class path next to this class; when it is not there (stubs/
     * is a source folder, not a resource folder), from the path in the system property
     * backend.settings, else from stubs/backend/backend.properties under the working directory.
     */
    private void loadSettings() {
        try (InputStream in = openSettings()) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend.properties not readable", e);
        }
    }

    private InputStream openSettings() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("backend.properties");
        if (in != null) {
            return in;
        }
        Path path = Paths.get(System.getProperty("backend.settings", "stubs/backend/backend.properties"));
        if (!Files.isReadable(path)) {
            throw new IOException("backend.properties neither on the class path nor at " + path.toAbsolutePath());
        }
        return Files.newInputStream(path);
    }

    public synchronized void setSetting(String key, String value) {
        settings.setProperty(key, value);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The picture code last drawn for this phone, or null. */
    public synchronized String picCode(String phone) {
        return picCodes.get(phone);
    }

    /** The SMS code last sent to this phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = readRequest(exchange);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request req) throws IOException {
        String p = req.path;
        if (p.startsWith("/api/html/") && p.endsWith(".do")) {
            return htmlPage(p.substring("/api/html/".length(), p.length() - 3));
        }
        if (p.startsWith("/pic/") && p.endsWith(".png")) {
            return new Reply(200, "image/png", plainPng(p.substring(5, p.length() - 4)));
        }
        if (p.startsWith("/upload/")) {
            Part up = uploads.get(p.substring("/upload/".length()));
            return up == null ? text(404, "no such file") : new Reply(200, up.contentType, up.bytes);
        }
        switch (p) {
            case "/api/message/sendPicCode.do": return sendPicCode(req);
            case "/api/message/sendTelcode.do": return sendTelcode(req);
            case "/api/user/loginTelphone.do": return loginTelphone(req);
            case "/api/user/loginByQQ.do":
                return loginByOpenid(req, "qqOpenid", "qqNickname", "figureurlQq1", "qqSex");
            case "/api/user/loginByWechat.do":
                return loginByOpenid(req, "wechartOpenid", "wechartNickname", "wechartHeadimgurl", "wechartSex");
            case "/api/user/get.do": return getUser(req);
            case "/api/user/updateNickName.do": return updateNickName(req);
            case "/api/user/updatePic.do": return updatePic(req);
            case "/api/feedback/add.do": return addFeedback(req);
            case "/api/packageOff/selectOffstatus.do":
                return ok("0"); // the channel switch: always "0", nothing turns the app's test mode on
            case "/api/getAndroidPayDesr.do": return payDescription();
            case "/api/alipay/pay/preOrder.do": return preOrder(req, "alipay");
            case "/api/weixin/pay/preOrder.do": return preOrder(req, "weixin");
            case "/api/ads/getAdsInfo.do": return adsInfo();
            case "/api/version/getNewVersion.do": return newVersion();
            // The body is a short text naming version.versionName from the settings, not an
            // installable package as a real download would be.
            case "/download/app.apk": return new Reply(200, "application/vnd.android.package-archive",
                    ("stand-in apk of version " + setting("version.versionName")).getBytes(StandardCharsets.UTF_8));
            case "/dianhua_api/open/location": return location(req.param("tel"));
            case "/api/rest/voucher/findMyVouchers.cs": return findMyVouchers(req);
            default: return text(404, "no such path: " + p);
        }
    }

    // ---- sign-in ----

    private Reply sendPicCode(Request req) throws IOException {
        String phone = req.param("telphone");
        if (phone.isEmpty()) {
            return refuse("请输入手机号");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(random.nextInt(10));
        }
        picCodes.put(phone, code.toString());
        return ok(Base64.getEncoder().encodeToString(codePng(code.toString())));
    }

    private Reply sendTelcode(Request req) {
        String phone = req.param("telphone");
        String expected = picCodes.get(phone);
        if (phone.isEmpty() || expected == null || !expected.equalsIgnoreCase(req.param("code"))) {
            return refuse("图形验证码错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code is only printed to standard output, not sent to the phone; a test can read it
        // from there or through smsCode.
        System.out.println("[SMS] " + phone + ": " + code);
        System.out.flush();
        return ok("");
    }

    private Reply loginTelphone(Request req) {
        String phone = req.param("telphone");
        String expected = smsCodes.get(phone);
        if (phone.isEmpty() || expected == null || !expected.equals(req.param("code"))) {
            return refuse("验证码错误");
        }
        smsCodes.remove(phone);
        return ok(findOrCreate("telphone", phone));
    }

    /** QQ and WeChat sign-in: the user of that openid, its profile fields updated from the request. */
    private Reply loginByOpenid(Request req, String idField, String... fields) {
        String openid = req.param(idField);
        if (openid.isEmpty()) {
            return refuse("授权信息不完整");
        }
        User user = findOrCreate(idField, openid);
        try {
            for (String field : fields) {
                if (!req.param(field).isEmpty()) {
                    User.class.getDeclaredField(field).set(user, req.param(field));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ok(user);
    }

    private User findOrCreate(String idField, String value) {
        try {
            Field f = User.class.getDeclaredField(idField);
            for (User u : users) {
                if (value.equals(f.get(u))) {
                    return u;
                }
            }
            User user = new User();
            user.id = users.size() + 1;
            f.set(user, value);
            users.add(user);
            return user;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private User findUser(Request req) {
        try {
            int id = Integer.parseInt(req.param("uid"));
            return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- user ----

    private Reply getUser(Request req) {
        User user = findUser(req);
        return user == null ? refuse("用户不存在") : ok(user);
    }

    /** The app shows and keeps the new nickname as "name", so both name and cname take it. */
    private Reply updateNickName(Request req) {
        User user = findUser(req);
        if (user == null) {
            return refuse("用户不存在");
        }
        String nick = req.param("nickName");
        if (nick.isEmpty()) {
            return refuse("昵称不能为空");
        }
        user.name = nick;
        user.cname = nick;
        return ok(user);
    }

    /**
     * Keeps the uploaded file and serves it back at UPLOAD_BASE + its name. headpic holds the JSON
     * of an ImgFileBean (fileName, fileSrc, thumb_fileSrc, fileType), as User_Info_Activity and
     * User_Info_Edit_Activity parse it, not a bare URL.
     */
    private Reply updatePic(Request req) {
        User user = findUser(req);
        if (user == null) {
            return refuse("用户不存在");
        }
        Part file = req.files.get("headpic");
        if (file == null || file.bytes.length == 0) {
            return refuse("请选择头像图片");
        }
        String ext = "png";
        String original = file.fileName == null ? "" : file.fileName.toLowerCase(Locale.ROOT);
        for (String e : new String[]{"jpg", "jpeg", "png", "webp", "gif"}) {
            if (original.endsWith("." + e)) {
                ext = e;
            }
        }
        String name = (uploads.size() + 1) + "." + ext;
        if (file.contentType == null || !file.contentType.startsWith("image/")) {
            file.contentType = ext.equals("jpg") ? "image/jpeg" : "image/" + ext;
        }
        uploads.put(name, file);
        Map<String, String> img = new LinkedHashMap<>();
        img.put("fileName", name);
        img.put("fileSrc", UPLOAD_BASE + name);
        img.put("thumb_fileSrc", UPLOAD_BASE + name);
        img.put("fileType", ext);
        user.headpic = gson.toJson(img);
        return ok(user);
    }

    private Reply addFeedback(Request req) {
        String desrc = req.param("desrc");
        if (desrc.isEmpty()) {
            return refuse("请输入反馈内容");
        }
        User user = findUser(req);
        Feedback f = new Feedback();
        f.uid = user == null ? 0 : user.id;
        f.desrc = desrc;
        f.createTime = now("yyyy-MM-dd HH:mm:ss");
        feedbacks.add(f);
        return ok("");
    }

    // ---- pay: orders are recorded, none is ever paid ----

    private Reply payDescription() {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("rechargeMoney", setting("pay.rechargeMoney"));
        d.put("alipaySubject", setting("pay.alipaySubject"));
        return ok(d);
    }

    private Reply preOrder(Request req, String channel) throws IOException {
        User user = findUser(req);
        if (user == null) {
            return refuse("用户不存在");
        }
        Order o = new Order();
        o.outTradeNo = now("yyyyMMddHHmmss") + String.format("%04d", orders.size() + 1);
        o.channel = channel;
        o.uid = user.id;
        o.flag = req.param("flag");
        o.type = req.param("type");
        o.money = setting("pay.rechargeMoney");
        o.subject = setting("pay.alipaySubject");
        o.createTime = now("yyyy-MM-dd HH:mm:ss");
        orders.add(o);
        if (channel.equals("weixin")) {
            // The fields Pay_Activity.goWxPay reads into its PayReq, signed the WeChat way.
            Map<String, String> wx = new TreeMap<>();
            wx.put("appid", setting("pay.wxAppId"));
            wx.put("partnerid", setting("pay.wxPartnerId"));
            // The prepay id is built from the order number, and no WeChat order is created, so
            // WeChat itself would not recognise it.
            wx.put("prepayid", "wx" + o.outTradeNo);
            wx.put("noncestr", Long.toHexString(random.nextLong()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            wx.put("sign", sign(wx));
            return ok(wx);
        }
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", o.outTradeNo);
        biz.put("total_amount", o.money);
        biz.put("subject", o.subject);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> ali = new TreeMap<>();
        ali.put("app_id", setting("pay.alipayAppId"));
        ali.put("biz_content", gson.toJson(biz));
        ali.put("charset", "utf-8");
        ali.put("method", "alipay.trade.app.pay");
        ali.put("sign_type", "MD5");
        ali.put("timestamp", now("yyyy-MM-dd HH:mm:ss"));
        ali.put("version", "1.0");
        ali.put("sign", sign(ali));
        StringBuilder info = new StringBuilder();
        for (Map.Entry<String, String> e : ali.entrySet()) {
            info.append(info.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Map<String, String> d = new LinkedHashMap<>();
        d.put("orderInfoStr", info.toString());
        d.put("outTradeNo", o.outTradeNo);
        return ok(d);
    }

    /** MD5 over the sorted "k=v&..." pairs and "&key=" the sign key, upper case. */
    private String sign(Map<String, String> sorted) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        s.append("key=").append(setting("pay.signKey"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- settings: ads, version; info pages; vouchers ----

    private Reply adsInfo() {
        Map<String, String> ads = new LinkedHashMap<>();
        for (String key : AD_KEYS) {
            ads.put(key, settings.getProperty(key));
        }
        return ok(ads);
    }

    private Reply newVersion() {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", Integer.parseInt(setting("version.versionCode")));
        v.put("versionName", setting("version.versionName"));
        v.put("remark", setting("version.remark"));
        v.put("url", setting("version.url"));
        v.put("compel", Boolean.parseBoolean(setting("version.compel")));
        return ok(v);
    }

    /** Title from the settings (page.<name>), else the page name itself. */
    private Reply htmlPage(String page) {
        String title = settings.getProperty("page." + page, page);
        title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h2>" + title + "</h2>\n<p>" + title
                + "：本页由本地后端替身提供。</p></body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A page of the vouchers (voucher.count of them), as T_RefreshTwinkling_Activity's ListBean. */
    private Reply findMyVouchers(Request req) {
        int page;
        try {
            page = Integer.parseInt(req.param("page"));
        } catch (NumberFormatException e) {
            return refuse("页码错误");
        }
        int total = Integer.parseInt(setting("voucher.count"));
        int size = Integer.parseInt(setting("voucher.pageSize"));
        if (page < 1) {
            return refuse("页码错误");
        }
        int start = Math.min((page - 1) * size, total);
        int end = Math.min(start + size, total);
        List<Map<String, String>> results = new ArrayList<>();
        for (int i = start; i < end; i++) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("myitem", "代金券" + (i + 1));
            results.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pageSize", size);
        d.put("pageTotal", Math.max(1, (total + size - 1) / size));
        d.put("page", page);
        d.put("start", start);
        d.put("end", end);
        d.put("total", total);
        d.put("results", results);
        return ok(d);
    }

    // ---- phone location (raw JSON, no envelope) ----

    private Reply location(String tel) {
        JsonObject response = new JsonObject();
        String operator = operator(tel);
        // Only eleven-digit numbers whose first five digits have a region.<prefix> setting get an
        // entry; for every other number the response object stays empty.
        String[] region = tel.length() == 11 ? setting("region." + tel.substring(0, 5)).split(",") : null;
        if (operator != null && region != null && region.length == 2) {
            JsonObject city = new JsonObject();
            city.addProperty("city", region[1]);
            JsonArray area = new JsonArray();
            area.add(city);
            JsonObject detail = new JsonObject();
            detail.addProperty("province", region[0]);
            detail.addProperty("operator", operator);
            detail.add("area", area);
            JsonObject number = new JsonObject();
            number.add("detail", detail);
            number.addProperty("location", (region[0].equals(region[1]) ? "" : region[0]) + region[1] + operator);
            response.add(tel, number);
        }
        JsonObject header = new JsonObject();
        header.addProperty("status", 200);
        JsonObject root = new JsonObject();
        root.add("response", response);
        root.add("responseHeader", header);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    private static String operator(String tel) {
        if (!tel.matches("1\\d{10}")) {
            return null;
        }
        String p = tel.substring(0, 3);
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198".contains(p)) {
            return "移动";
        }
        if ("130 131 132 145 155 156 166 171 175 176 185 186 196".contains(p)) {
            return "联通";
        }
        if ("133 149 153 173 174 177 180 181 189 190 191 193 199".contains(p)) {
            return "电信";
        }
        return null;
    }

    // ---- pictures ----

    /** The code drawn in blocks from GLYPHS, each digit shifted a little, with noise lines. */
    private byte[] codePng(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        for (int c = 0; c < code.length(); c++) {
            String glyph = GLYPHS[code.charAt(c) - '0'];
            int x0 = 6 + c * 28 + random.nextInt(4), y0 = 6 + random.nextInt(6);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 80 + random.nextInt(120)));
            for (int i = 0; i < 35; i++) {
                if (glyph.charAt(i) == '1') {
                    g.fillRect(x0 + (i % 5) * 4, y0 + (i / 5) * 4, 4, 4);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    /** A plain coloured picture (the ads); its colour and shape follow from its name. */
    private byte[] plainPng(String name) throws IOException {
        int w = name.contains("banner") ? 720 : 540, h = name.contains("banner") ? 160 : name.contains("index") ? 960 : 540;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- requests and replies ----

    private static Request readRequest(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        byte[] body = bytes.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (lower.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), req);
            }
        } else if (lower.contains("json") || text.startsWith("{")) {
            JsonElement json = new Gson().fromJson(text, JsonElement.class);
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    req.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            parseForm(text, req.params);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits the body at "--boundary"; file parts keep their bytes, the others become params. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = header(headers, "(?:^|[;\\s])name=\"([^\"]*)\"");
            String fileName = header(headers, "filename=\"([^\"]*)\"");
            if (name != null && fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.contentType = header(headers, "(?im)^content-type:\\s*([^;\\s]+)");
                part.bytes = content;
                req.files.put(name, part);
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String setting(String key) {
        return settings.getProperty(key, "");
    }

    private static String now(String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    private Reply ok(Object data) {
        return envelope(1, "成功", data);
    }

    private Reply refuse(String msg) {
        return envelope(0, msg, null);
    }

    private Reply envelope(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("backend stand-in on 127.0.0.1:" + backend.getPort()
                + " (use it as the HTTP proxy: curl -x http://127.0.0.1:" + backend.getPort() + " ...)");
    }
}
