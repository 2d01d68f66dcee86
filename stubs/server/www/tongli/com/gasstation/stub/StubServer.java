/*
 * Stand-in for the payment backend the app calls through Retrofit (/app/api/... and
 * /pay/poster/look/{id}), written from the app's calls. Accounts, merchant ids, goods and posters
 * come from a plain data file (stubs/server/data.json); tokens, shifts, devices and orders are kept
 * in memory and computed from the requests. Its money side answers unpaid: device activation stays
 * pending and every payment stays unpaid, until a test's own in-process call (activateDevice,
 * setPaymentsPaid) says otherwise. No HTTP endpoint, setting or start flag can do that.
 */
package www.tongli.com.gasstation.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public class StubServer {

    /** 付款码: WeChat 10-15, Alipay 25-30, 16-24 digits in all. */
    static final String WECHAT_CODE = "1[0-5]\\d{14,22}";
    static final String ALIPAY_CODE = "(2[5-9]|30)\\d{14,22}";
    /** Row order of the bills. */
    static final List<String> TYPES = Arrays.asList("FACE_PAY", "ALI_FACE_PAY", "SCANNER_PAY", "ALI_SCANNER_PAY", "ALI_NATIVE");
    static final List<String> PERIODS = Arrays.asList("3", "6", "12");
    static final List<String> API = Arrays.asList("login", "workClock", "restClock", "deviceState", "deviceInit",
            "getPoster", "getPosterMini", "goodsList", "getPayType", "wechat-getWechatAuthInfo", "wechat-facePay",
            "alipay-getAlipayAccountInfo", "alipay-alipayFacePayInitialize", "alipay-alipayFacePay", "scannerPay",
            "query", "employeeAccountBill", "employeeBillDetail");
    static final String POSTER_PATH = "/pay/poster/look/";
    static final String JSON_TYPE = "application/json;charset=UTF-8";

    // data file
    static class Data {
        List<Merchant> merchants = new ArrayList<>();
        Map<String, List<String>> goods = new LinkedHashMap<>();   // group name -> goods names, in file order
        List<Poster> posters = new ArrayList<>();
        List<Poster> posterMini = new ArrayList<>();
    }

    static class Merchant {
        String merchant, storeName, payTypes;
        Map<String, String> wechat = new HashMap<>();   // appid, mch_id, sub_mch_id, store_id
        Map<String, String> alipay = new HashMap<>();   // merchantId, partnerId, appId, storeCode, alipayStoreCode
        Map<String, String> employees = new HashMap<>();   // employee -> password

        boolean enabled(String payType) {
            return Arrays.asList(payTypes.split(",")).contains(payType);
        }
    }

    static class Poster {
        String id, color;
        int width, height;
    }

    // in memory
    static class Session {
        String token, employee, device;
        Merchant merchant;
        long shiftStart;
    }

    static class Order {
        String type, state, amount, product, employee;
        Merchant merchant;
        long created;
        Long payTime;

        String msg() {
            return "2".equals(state) ? "支付成功" : "3".equals(state) ? "用户未支付" : "支付中";
        }
    }

    /** One answer: HTTP status, content type, bytes. */
    static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status; this.type = type; this.bytes = bytes;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> activated = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private boolean paymentsPaid;
    private long orderSeq;
    private volatile HttpServer server;

    public StubServer(Path dataFile) {
        try {
            data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 (port 0: a free one) and returns the port. */
    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Not synchronized: HttpServer.stop waits for a call in progress, which may wait for this lock. */
    public void stop() {
        server.stop(0);
    }

    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Test only: the device's purchase went through. */
    public synchronized void activateDevice(String device) {
        activated.add(device);
    }

    /** Test only: payments go through (or not) from now on. */
    public synchronized void setPaymentsPaid(boolean paid) {
        paymentsPaid = paid;
    }

    /** Every received call as "<path> <body>". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer stub = new StubServer(file);
        stub.start(port);
        System.out.println(stub.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
                in.write(buf, 0, n);
            }
            String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            Reply reply;
            synchronized (this) {
                requests.add(path + " " + body);
                try {
                    reply = route(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"), body);
                } catch (RuntimeException e) {
                    reply = json(500, map("code", "500", "msg", "服务器错误: " + e));
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.bytes);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, String token, String body) {
        if (path.startsWith(POSTER_PATH)) {
            Poster poster = poster(path.substring(POSTER_PATH.length()));
            return poster != null && method.equals("GET") ? new Reply(200, "image/png", png(poster))
                    : json(404, map("code", "404", "msg", "海报不存在"));
        }
        String name = path.startsWith("/app/api/") ? path.substring("/app/api/".length()) : "";
        if (!API.contains(name) || !method.equals("POST")) {
            return json(404, map("code", "404", "msg", "Not Found"));
        }
        JsonObject in = parse(body);
        if (name.equals("login")) {
            return json(200, login(in));
        }
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            return json(200, map("code", name.equals("goodsList") ? (Object) 401 : "401", "msg", "登录已失效，请重新登录"));
        }
        return json(200, call(name, in, s));
    }

    private Map<String, Object> call(String name, JsonObject in, Session s) {
        switch (name) {
            case "workClock":
                s.shiftStart = System.currentTimeMillis();
                s.device = device(in, s);
                return map("code", "0", "msg", "上班打卡成功");
            case "restClock":
                sessions.remove(s.token);
                return map("code", "0", "msg", "下班打卡成功");
            case "deviceState":
                boolean on = activated.contains(device(in, s));
                return map("code", "0", "msg", on ? "设备已激活" : "设备未激活", "deviceState", on ? "1" : "0");
            case "deviceInit":
                return deviceInit(in, s);
            case "getPoster":
                return posters("Poster", data.posters);
            case "getPosterMini":
                return posters("PosterMini", data.posterMini);
            case "goodsList":
                List<Object> groups = new ArrayList<>();
                for (List<String> names : data.goods.values()) {
                    List<Object> goods = new ArrayList<>();
                    for (String n : names) {
                        goods.add(map("name", n));
                    }
                    groups.add(map("goods", goods));
                }
                return map("code", 0, "msg", "成功", "goodList", groups);
            case "getPayType":
                return map("code", "0", "msg", "成功", "payType", s.merchant.payTypes);
            case "wechat-getWechatAuthInfo":
                String rawdata = str(in, "rawdata");
                if (empty(rawdata)) {
                    return map("code", "1", "msg", "rawdata为空");
                }
                Map<String, Object> auth = map("code", "0", "msg", "成功");
                auth.putAll(s.merchant.wechat);   // appid, mch_id, sub_mch_id, store_id
                auth.put("authinfo", "AUTH" + sha256(s.merchant.wechat.get("sub_mch_id") + "|" + rawdata).substring(0, 40));
                return auth;
            case "wechat-facePay":
                return facePay(in, s, "FACE_PAY", s.merchant.wechat.get("sub_mch_id"),
                        !empty(str(in, "authCode")) && !empty(str(in, "openid")));
            case "alipay-getAlipayAccountInfo":
                Map<String, Object> ali = map("code", "0", "msg", "成功", "deviceNum", s.device);
                ali.putAll(s.merchant.alipay);   // merchantId, partnerId, appId, storeCode, alipayStoreCode
                return ali;
            case "alipay-alipayFacePayInitialize":
                String meta = str(in, "zimmetainfo");
                if (empty(meta)) {
                    return map("code", "1", "msg", "zimmetainfo为空");
                }
                String zimId = UUID.randomUUID().toString().replace("-", "");
                String client = Base64.getEncoder().encodeToString((zimId + "|" + str(in, "subMchId") + "|"
                        + sha256(meta)).getBytes(StandardCharsets.UTF_8));
                return map("code", "0", "msg", "成功", "zimId", zimId, "zimInitClientData", client);
            case "alipay-alipayFacePay":
                return facePay(in, s, "ALI_FACE_PAY", s.merchant.alipay.get("merchantId"), !empty(str(in, "ftoken")));
            case "scannerPay":
                return scannerPay(in, s);
            case "query":
                return query(in, s);
            case "employeeAccountBill":
                return accountBill(in, s);
            default: // employeeBillDetail
                return billDetail(in, s);
        }
    }

    // ---------------------------------------------------------------- calls

    private Map<String, Object> login(JsonObject in) {
        Merchant merchant = merchant(str(in, "merchant"));
        String employee = str(in, "employee");
        String password = merchant == null || employee == null ? null : merchant.employees.get(employee);
        if (password == null || !password.equals(str(in, "password"))) {
            return map("code", "1", "msg", "账号或密码错误");
        }
        Session s = new Session();
        s.token = UUID.randomUUID().toString();
        s.merchant = merchant;
        s.employee = employee;
        s.device = str(in, "device");
        s.shiftStart = System.currentTimeMillis(); // until workClock starts the shift
        sessions.put(s.token, s);
        return map("code", "0", "msg", "登录成功", "token", s.token, "storeName", merchant.storeName);
    }

    private Map<String, Object> deviceInit(JsonObject in, Session s) {
        String device = device(in, s);
        boolean on = activated.contains(device);
        if (payType(str(in, "code")) == null) {
            return map("code", "1", "msg", "付款码无效", "deviceState", on ? "1" : "0");
        }
        if (on) {
            return map("code", "0", "msg", "激活成功", "deviceState", "1");
        }
        return map("code", "0", "msg", "支付中，激活状态将在稍后更新", "deviceState", "0");
    }

    private Map<String, Object> posters(String type, List<Poster> list) {
        List<Object> ids = new ArrayList<>();
        for (Poster p : list) {
            ids.add(map("id", p.id));
        }
        return map("code", "0", "msg", "成功", "type", type, "poster", ids);
    }

    /** Face pay: the app names the order; answers state "2" paid or "3" not paid. */
    private Map<String, Object> facePay(JsonObject in, Session s, String type, String mchId, boolean credentials) {
        String no = str(in, "order");
        String amount = amount(str(in, "amount"));
        String fail = !s.merchant.enabled(type) ? "该商户暂未开通此支付方式"
                : !mchId.equals(str(in, "subMchId")) ? "商户号不匹配"
                : !credentials ? "刷脸凭证为空"
                : empty(no) || orders.containsKey(no) ? "订单号为空或重复"
                : amount == null ? "金额无效" : null;
        if (fail != null) {
            return map("code", "1", "msg", fail, "state", "3");
        }
        Order o = order(no, type, amount, in, s);
        o.state = paymentsPaid ? "2" : "3";
        o.payTime = paymentsPaid ? o.created : null;
        return map("code", "0", "msg", o.msg(), "state", o.state);
    }

    /** Scanned payment code: an order in state "1" (paying) that the app polls. */
    private Map<String, Object> scannerPay(JsonObject in, Session s) {
        String num = str(in, "num");
        String type = payType(str(in, "code"));
        if (type != null && !empty(num)) {
            type = type.equals("ALI_SCANNER_PAY") ? "ALI_NATIVE" : null; // 花呗 only with Alipay codes
        }
        if (type == null) {
            return map("code", "1", "msg", "付款码无效");
        }
        String amount = amount(str(in, "amount"));
        String fail = !empty(num) && !PERIODS.contains(num) ? "分期期数无效"
                : !s.merchant.enabled(type.equals("ALI_NATIVE") ? "ALI_SCANNER_PAY_HB" : type) ? "该商户暂未开通此支付方式"
                : amount == null ? "金额无效" : null;
        if (fail != null) {
            return map("code", "1", "msg", fail);
        }
        String no = "SP" + s.merchant.merchant + "_" + System.currentTimeMillis() + String.format("%04d", ++orderSeq % 10000);
        Order o = order(no, type, amount, in, s);
        o.state = "1";
        return map("code", "0", "msg", "下单成功", "order", no);
    }

    private Map<String, Object> query(JsonObject in, Session s) {
        Order o = orders.get(str(in, "order"));
        if (o == null || o.merchant != s.merchant) {
            return map("code", "500", "msg", "订单不存在");
        }
        settle(o);
        return map("code", "0", "msg", o.msg(), "state", o.state, "amount", o.amount, "freeAmount", "0.00",
                "storeName", o.merchant.storeName, "account", o.merchant.merchant, "employee", o.employee,
                "product", o.product, "payTime", String.valueOf(o.payTime != null ? o.payTime : o.created), "type", o.type);
    }

    /** This session's employee, paid orders since the shift started. */
    private Map<String, Object> accountBill(JsonObject in, Session s) {
        long now = System.currentTimeMillis();
        List<Order> paid = paid(s.merchant, s.employee, s.shiftStart, now + 1);
        return map("code", "0", "msg", "成功", "beginTime", String.valueOf(s.shiftStart), "endTime", String.valueOf(now),
                "storeName", s.merchant.storeName, "employee", s.employee, "subMchId", device(in, s), "bill", bill(paid, false));
    }

    /** The merchant's paid orders with payTime in [beginTime, endTime). */
    private Map<String, Object> billDetail(JsonObject in, Session s) {
        long begin, end;
        try {
            begin = Long.parseLong(str(in, "beginTime").trim());
            end = Long.parseLong(str(in, "endTime").trim());
        } catch (RuntimeException e) {
            return map("code", "1", "msg", "时间参数无效");
        }
        return map("code", "0", "msg", "成功", "bill", bill(paid(s.merchant, null, begin, end), true));
    }

    // ---------------------------------------------------------------- helpers

    private Order order(String no, String type, String amount, JsonObject in, Session s) {
        Order o = new Order();
        o.type = type;
        o.amount = amount;
        o.product = str(in, "product");
        o.merchant = s.merchant;
        o.employee = s.employee;
        o.created = System.currentTimeMillis();
        orders.put(no, o);
        return o;
    }

    /** The merchant's (employee's, unless null) paid orders with payTime in [from, to). */
    private List<Order> paid(Merchant merchant, String employee, long from, long to) {
        List<Order> paid = new ArrayList<>();
        for (Order o : orders.values()) {
            settle(o);
            if (o.merchant == merchant && (employee == null || employee.equals(o.employee)) && "2".equals(o.state)
                    && o.payTime >= from && o.payTime < to) {
                paid.add(o);
            }
        }
        return paid;
    }

    /** A paying order goes through once payments are paid. */
    private void settle(Order o) {
        if ("1".equals(o.state) && paymentsPaid) {
            o.state = "2";
            o.payTime = System.currentTimeMillis();
        }
    }

    /** Rows per pay type in TYPES order, then "合计" (always there). */
    private static List<Object> bill(List<Order> paid, boolean refunds) {
        List<Object> rows = new ArrayList<>();
        int count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (String type : TYPES) {
            int n = 0;
            BigDecimal a = BigDecimal.ZERO;
            for (Order o : paid) {
                if (o.type.equals(type)) {
                    n++;
                    a = a.add(new BigDecimal(o.amount));
                }
            }
            if (n > 0) {
                rows.add(row(type, n, a, refunds));
            }
            count += n;
            sum = sum.add(a);
        }
        rows.add(row("合计", count, sum, refunds));
        return rows;
    }

    private static Map<String, Object> row(String type, int n, BigDecimal amount, boolean refunds) {
        Map<String, Object> row = map("type", type, "orderCount", String.valueOf(n),
                "amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        if (refunds) {
            row.put("count_refund", "0");
            row.put("amount_refund", "0.00");
        }
        return row;
    }

    /** SCANNER_PAY for a WeChat code, ALI_SCANNER_PAY for an Alipay code, else null. */
    static String payType(String code) {
        code = code == null ? "" : code.trim();
        return code.matches(WECHAT_CODE) ? "SCANNER_PAY" : code.matches(ALIPAY_CODE) ? "ALI_SCANNER_PAY" : null;
    }

    /** "200.0" -> "200.00"; null for anything that is not a positive amount. */
    static String amount(String text) {
        try {
            BigDecimal d = new BigDecimal(text.trim());
            return d.signum() > 0 ? d.setScale(2, RoundingMode.HALF_UP).toPlainString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Merchant merchant(String id) {
        for (Merchant m : data.merchants) {
            if (m.merchant.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private Poster poster(String id) {
        for (List<Poster> list : Arrays.asList(data.posters, data.posterMini)) {
            for (Poster p : list) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A PNG of the poster's colour and size. */
    private byte[] png(Poster p) {
        return images.computeIfAbsent(p.id, id -> {
            BufferedImage img = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[p.width * p.height];
            Arrays.fill(pixels, Integer.parseInt(p.color.replace("#", ""), 16));
            img.setRGB(0, 0, p.width, p.height, pixels, 0, p.width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static String device(JsonObject in, Session s) {
        String device = str(in, "device");
        return device != null ? device : s.device;
    }

    private JsonObject parse(String body) {
        try {
            JsonObject o = gson.fromJson(body, JsonObject.class);
            return o != null ? o : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Reply json(int status, Map<String, Object> answer) {
        return new Reply(status, JSON_TYPE, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
