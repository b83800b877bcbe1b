/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 with
 * in-memory state (users, SMS codes, tokens, favourites, charging leases, orders, account logs,
 * recharge orders, avatars), seeded with the stations of /stations.json (stubs/server-data).
 * Tests and the start run it in-process: start(), baseUrl(), stop().
 * An SMS code is "sent" by printing it on standard output; smsSent(phone) reads it as the phone would.
 * Replies: HTTP 200 {"code":0, ...} on success, {"code":N,"message":".."} on a business failure,
 * HTTP 401 with an empty body when the path is not a public one and the Bearer token is unknown.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** One minute of real time counts as one hour of charging. */
    private static final long CHARGE_HOUR_MS = 60000L;
    /** Battery size of the simulated car, kWh. */
    private static final double BATTERY_KWH = 60;
    /** The app sends users under this balance to recharge before scanning. */
    private static final long MIN_BALANCE_CENTS = 3000;
    private static final long SMS_VALID_MS = 10 * 60 * 1000L;
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** The app registers this WeChat app id. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER_ID = "1900000109";
    private static final String ALI_APP_ID = "2021000000000001";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    // business failure codes
    private static final int BAD_PARAM = 1001;
    private static final int BAD_CODE = 1002;
    private static final int BAD_LOGIN = 1003;
    private static final int EXISTS = 1004;
    private static final int NOT_FOUND = 1005;
    private static final int PILE_BUSY = 1006;
    private static final int LOW_BALANCE = 1007;
    private static final int CHARGING = 1008;
    private static final int NOT_CHARGING = 1009;

    private static final Reply UNAUTHORIZED = new Reply(401, new byte[0], JSON_TYPE);

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signKey = new byte[32];
    private long nextId = 10001;

    private final Map<String, Station> stations = new LinkedHashMap<String, Station>();
    private final Map<String, Pile> pilesByEquipment = new HashMap<String, Pile>();
    private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    private final List<Collect> collects = new ArrayList<Collect>();
    private final List<Lease> leases = new ArrayList<Lease>();
    private final List<AccountLog> logs = new ArrayList<AccountLog>();
    private final Map<String, Recharge> recharges = new LinkedHashMap<String, Recharge>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private StubServer() throws IOException {
        random.nextBytes(signKey);
        loadStations();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for BaseURL.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Marks a pending recharge order paid, as the payment provider's notice would: the balance
     * grows and a log of payType 2 (Alipay) or 3 (WeChat) is added. False for an unknown or paid
     * order. The order id is "orderId" of the recharge reply (also the Alipay out_trade_no and the
     * WeChat prepayid).
     */
    public synchronized boolean markPaid(String orderId) {
        // No HTTP route reaches this method, because route has no notice path. Alipay and WeChat
        // Pay report a payment by sending a signed POST to the merchant's server. Here a test
        // calls this method in-process instead, and nothing is signed or checked.
        Recharge order = recharges.get(orderId);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        order.user.balance += order.cents;
        addLog(order.user, order.cents, order.payType, 2);
        return true;
    }

    /** The code of the last SMS sent to the phone, as the phone shows it; null when none. */
    public synchronized String smsSent(String phone) {
        SmsCode sent = smsCodes.get(phone);
        return sent == null ? null : sent.code;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            synchronized (this) {
                reply = route(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, json(fail(500, "服务器错误")), JSON_TYPE);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(Req r) {
        String p = r.path;
        // Leases run on with time, so each is brought up to now before any request reads them.
        long now = System.currentTimeMillis();
        for (Lease l : leases) {
            progress(l, now);
        }
        if (p.startsWith("images/")) return image(p.substring("images/".length()));
        if (p.equals("oauth/registerToken")) return send(register(r));
        if (p.equals("oauth/token")) return send(login(r));
        if (p.equals("api/wSmsCode")) return send(smsCode(r));
        if (p.equals("api/forgetPassWord")) return send(forgetPassword(r));
        if (p.equals("api/parking/nearbyPark")) return send(nearbyPark(r));
        if (p.equals("api/parking/getDetailsPark")) return send(detailsPark(r));
        if (p.equals("api/parking/queryByPage")) return send(queryParks(r));
        // the charging service polls a lease by its id without a token
        if (p.equals("api/chargingpile/selChargingPile") && r.has("id")) return send(leaseById(r));
        User u = bearer(r);
        if (u == null) return UNAUTHORIZED;
        JSONObject body;
        if (p.equals("api/updatePassword")) body = updatePassword(u, r);
        else if (p.equals("api/image/avatarUpdate")) body = avatar(u, r);
        else if (p.equals("api/user")) body = nickname(u, r);
        else if (p.equals("api/getCar")) body = ok("car", obj("carModel", u.carModel, "plateNumber", u.plateNumber));
        else if (p.equals("api/realNameAuthentication")) body = realName(u, r);
        else if (p.equals("api/parking/addCollection")) body = addCollect(u, r);
        else if (p.equals("api/parking/delCollection")) body = delCollect(u, r);
        else if (p.equals("api/parking/selCollectionById")) body = collectByPark(u, r);
        else if (p.equals("api/parking/selCollection")) body = collectPage(u, r);
        else if (p.equals("api/order/queryByPage")) body = orders(u, r);
        else if (p.equals("api/account/queryByPage")) body = accountLogs(u, r);
        else if (p.equals("api/guestbook/submit")) body = guestbook(r);
        else if (p.equals("api/alipay/recharge")) body = recharge(u, r, 2);
        else if (p.equals("api/wxpay/recharge")) body = recharge(u, r, 3);
        else if (p.equals("api/chargingpile/noChargingPile")) body = startCharge(u, r);
        else if (p.equals("api/chargingpile/ifFinish")) body = currentLease(u);
        else if (p.equals("api/chargingpile/selChargingPile")) body = currentLease(u);
        else if (p.equals("api/chargingpile/offChargingPile")) body = stopCharge(u, r);
        else if (p.equals("api/statistics/statisticsLeaseLog")) body = statistics(u, r);
        else return new Reply(404, json(fail(404, "接口不存在")), JSON_TYPE);
        return send(body);
    }

    private static Reply send(JSONObject body) {
        return new Reply(200, json(body), JSON_TYPE);
    }

    private static byte[] json(JSONObject body) {
        return JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
    }

    /** An ordered object of the key / value pairs. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** {"code":0,"message":"成功", ..pairs}. */
    private static JSONObject ok(Object... keysAndValues) {
        JSONObject o = obj("code", 0, "message", "成功");
        o.putAll(obj(keysAndValues));
        return o;
    }

    private static JSONObject fail(int code, String message) {
        return obj("code", code, "message", message);
    }

    /** The user of "Authorization: Bearer <token>", or null. */
    private User bearer(Req r) {
        String[] auth = r.auth();
        return auth == null || !auth[0].equals("Bearer") ? null : usersByToken.get(auth[1]);
    }

    /** {phone, secret} of "Basic|SMS base64(phone:secret)", or null. */
    private static String[] credentials(Req r, String scheme) {
        String[] auth = r.auth();
        if (auth == null || !auth[0].equals(scheme)) {
            return null;
        }
        try {
            String plain = new String(Base64.getMimeDecoder().decode(auth[1]), StandardCharsets.UTF_8);
            int colon = plain.indexOf(':');
            return colon < 0 ? null : new String[]{plain.substring(0, colon).trim(), plain.substring(colon + 1).trim()};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- users

    /** A fresh random 6-digit code for the phone, replacing any earlier one. */
    private JSONObject smsCode(Req r) {
        String phone = r.get("phone");
        if (!PHONE.matcher(phone).matches()) {
            return fail(BAD_PARAM, "手机号码格式不正确");
        }
        SmsCode code = new SmsCode();
        code.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        code.expires = System.currentTimeMillis() + SMS_VALID_MS;
        smsCodes.put(phone, code);
        // The SMS itself: the code reaches the phone, not the reply.
        System.out.println("SMS to " + phone + ": " + code.code);
        return ok();
    }

    /** Checks the SMS code sent to the phone and spends it; false when wrong, old or spent. */
    private boolean spendCode(String phone, String code) {
        SmsCode sent = smsCodes.get(phone);
        if (sent == null || sent.expires < System.currentTimeMillis() || !sent.code.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private static String checkPassword(String psw) {
        return psw.length() < 8 || psw.length() > 20 ? "密码长度要大于8位小于20位" : null;
    }

    private JSONObject register(Req r) {
        String[] sms = credentials(r, "SMS");
        if (sms == null || !PHONE.matcher(sms[0]).matches()) {
            return fail(BAD_PARAM, "请检查输入的手机号码");
        }
        String psw = r.get("passWord");
        if (checkPassword(psw) != null) return fail(BAD_PARAM, checkPassword(psw));
        if (r.get("carModel").isEmpty() || r.get("plateNumber").isEmpty()) {
            return fail(BAD_PARAM, "请将信息填写完整");
        }
        if (usersByPhone.containsKey(sms[0])) return fail(EXISTS, "该手机号已注册，请直接登录");
        if (!spendCode(sms[0], sms[1])) return fail(BAD_CODE, "验证码错误或已失效");
        User u = new User();
        u.phone = sms[0];
        u.password = psw;
        u.nickname = "用户" + u.phone.substring(7);
        u.carModel = r.get("carModel");
        u.plateNumber = r.get("plateNumber");
        u.createTime = System.currentTimeMillis();
        usersByPhone.put(u.phone, u);
        return ok("user", userJson(u, newToken(u)), "account", accountJson(u));
    }

    /** Password (Basic) or SMS code (SMS) login: a new token, the user and the account. */
    private JSONObject login(Req r) {
        User u;
        String[] basic = credentials(r, "Basic");
        String[] sms = credentials(r, "SMS");
        if (basic != null) {
            u = usersByPhone.get(basic[0]);
            if (u == null || !u.password.equals(basic[1])) return fail(BAD_LOGIN, "手机号或密码错误");
        } else if (sms != null) {
            u = usersByPhone.get(sms[0]);
            if (u == null) return fail(BAD_LOGIN, "该手机号尚未注册");
            if (!spendCode(sms[0], sms[1])) return fail(BAD_CODE, "验证码错误或已失效");
        } else {
            return fail(BAD_LOGIN, "请输入手机号和密码或验证码");
        }
        return ok("user", userJson(u, newToken(u)), "account", accountJson(u));
    }

    private JSONObject forgetPassword(Req r) {
        String[] sms = credentials(r, "SMS");
        User u = sms == null ? null : usersByPhone.get(sms[0]);
        if (u == null) return fail(BAD_LOGIN, "该手机号尚未注册");
        String psw = r.get("newPass");
        if (checkPassword(psw) != null) return fail(BAD_PARAM, checkPassword(psw));
        if (!spendCode(sms[0], sms[1])) return fail(BAD_CODE, "验证码错误或已失效");
        u.password = psw;
        return ok();
    }

    private JSONObject updatePassword(User u, Req r) {
        String psw = r.get("resPass");
        if (!u.password.equals(r.get("passWord"))) return fail(BAD_LOGIN, "原密码错误");
        if (!psw.equals(r.get("conPass"))) return fail(BAD_PARAM, "两次输入的密码不一致");
        if (checkPassword(psw) != null) return fail(BAD_PARAM, checkPassword(psw));
        u.password = psw;
        return ok();
    }

    /** Stores the Base64 image and serves it at the answered imgUrl. */
    private JSONObject avatar(User u, Req r) {
        String ext = r.get("fileExt").toLowerCase(Locale.US).replaceAll("[^a-z]", "");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(r.get("fileData"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) return fail(BAD_PARAM, "图片数据有误，请重新选择");
        String name = newId() + "." + (ext.isEmpty() ? "jpg" : ext);
        images.put(name, data);
        u.headImg = baseUrl() + "images/" + name;
        return ok("imgUrl", u.headImg);
    }

    /** GET images/<name>: the uploaded avatar, typed by its first bytes. */
    private Reply image(String name) {
        byte[] data = images.get(name);
        if (data == null) {
            return new Reply(404, json(fail(404, "图片不存在")), JSON_TYPE);
        }
        boolean png = data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return new Reply(200, data, png ? "image/png" : "image/jpeg");
    }

    private JSONObject nickname(User u, Req r) {
        String name = r.get("nickname");
        if (name.isEmpty()) return fail(BAD_PARAM, "昵称不能为空");
        if (name.length() > 20) return fail(BAD_PARAM, "昵称不能超过20个字");
        u.nickname = name;
        return ok("user", userJson(u, null));
    }

    /** Checks name and ID number and marks the user authenticated ("1"). */
    private JSONObject realName(User u, Req r) {
        String name = r.get("Realname");
        String idCard = r.get("Idcard").toUpperCase(Locale.US);
        if (name.isEmpty() || idCard.isEmpty()) return fail(BAD_PARAM, "请填写姓名和身份证号");
        if (!idCardValid(idCard)) return fail(BAD_PARAM, "身份证号码有误");
        if ("1".equals(u.authentication)) return fail(EXISTS, "已实名认证");
        u.authentication = "1";
        return ok("user", userJson(u, null));
    }

    /** 15 digits, or 17 digits and the ISO 7064 check character. */
    private static boolean idCardValid(String id) {
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        usersByToken.put(sb.toString(), u);
        return sb.toString();
    }

    private static JSONObject userJson(User u, String token) {
        JSONObject o = obj("phone", u.phone, "nickname", u.nickname, "headImg", u.headImg,
                "authentication", u.authentication,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(u.createTime)));
        if (token != null) o.put("token", token);
        return o;
    }

    private static JSONObject accountJson(User u) {
        return obj("balance", money(u.balance));
    }

    // ---------------------------------------------------------------- stations

    /**
     * Stations within radius metres of the bd09ll centre, sorted by distance; ifFree 1 keeps those
     * with a free pile, ifCharge 1 those with a parking fee and 2 those with free parking.
     */
    private JSONObject nearbyPark(Req r) {
        double lat;
        double lgt;
        double radius;
        try {
            lat = Double.parseDouble(r.get("lat"));
            lgt = Double.parseDouble(r.get("lgt"));
            radius = Double.parseDouble(r.get("radius"));
        } catch (NumberFormatException e) {
            return fail(BAD_PARAM, "位置参数有误");
        }
        int ifFree = r.intParam("ifFree", 0);
        int ifCharge = r.intParam("ifCharge", 0);
        List<Station> found = new ArrayList<Station>();
        final Map<Station, Double> distance = new HashMap<Station, Double>();
        for (Station s : stations.values()) {
            double[] bd = gpsToBd09(s.lat, s.lgt);
            double d = metres(lat, lgt, bd[0], bd[1]);
            if ((radius > 0 && d > radius) || (ifFree == 1 && freeCount(s, null) == 0)
                    || (ifCharge == 1 && s.parkingFee <= 0) || (ifCharge == 2 && s.parkingFee > 0)) {
                continue;
            }
            found.add(s);
            distance.put(s, d);
        }
        Collections.sort(found, new Comparator<Station>() {
            @Override
            public int compare(Station a, Station b) {
                return Double.compare(distance.get(a), distance.get(b));
            }
        });
        JSONArray list = new JSONArray();
        for (Station s : found) {
            list.add(stationJson(s, false));
        }
        return ok("parkInfo", list);
    }

    private JSONObject detailsPark(Req r) {
        Station s = stations.get(r.get("parkId"));
        return s == null ? fail(NOT_FOUND, "充电站不存在") : ok("parkInfo", stationJson(s, true));
    }

    /** Stations whose address, name or city holds the text, paged. */
    private JSONObject queryParks(Req r) {
        String text = r.get("address").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Station s : stations.values()) {
            if (s.address.toLowerCase(Locale.ROOT).contains(text) || s.name.toLowerCase(Locale.ROOT).contains(text)
                    || s.city.contains(text)) {
                found.add(stationJson(s, false));
            }
        }
        return ok("parkInfoPage", page(found, r));
    }

    /** Piles of the type (null: any) neither taken by others nor under a running lease. */
    private int freeCount(Station s, String type) {
        int free = 0;
        for (Pile p : s.piles) {
            if ((type == null || p.type.equals(type)) && !p.busy && runningOn(p) == null) free++;
        }
        return free;
    }

    private JSONObject stationJson(Station s, boolean details) {
        int free = freeCount(s, null);
        JSONObject o = obj("id", s.id, "parkingname", s.name, "adress", s.address,
                "lat", s.lat, "lgt", s.lgt, "dCchargingPilePrice", s.dcPrice, "aCchargingPilePrice", s.acPrice,
                "freeChargingPilesNum", free, "useChargingPilesNum", s.piles.size() - free);
        if (details) {
            o.put("electricitymoney", s.parkingFee);
            o.put("operationtime", s.hours);
            o.put("dCfreechargingPilesNum", freeCount(s, "DC"));
            o.put("aCfreechargingPilesNum", freeCount(s, "AC"));
        }
        return o;
    }

    // ---------------------------------------------------------------- favourites

    private JSONObject addCollect(User u, Req r) {
        Station s = stations.get(r.get("parkId"));
        if (s == null) return fail(NOT_FOUND, "充电站不存在");
        Collect c = findCollect(u, s.id);
        if (c == null) {
            c = new Collect();
            c.id = newId();
            c.user = u;
            c.parkId = s.id;
            collects.add(c);
        }
        return ok("collection", collectJson(c));
    }

    private JSONObject delCollect(User u, Req r) {
        String id = r.get("collectionId");
        for (Collect c : collects) {
            if (c.id.equals(id) && c.user == u) {
                collects.remove(c);
                return ok();
            }
        }
        return fail(NOT_FOUND, "收藏不存在或已取消");
    }

    /** The user's collection of the station, or an empty one. */
    private JSONObject collectByPark(User u, Req r) {
        Collect c = findCollect(u, r.get("parkId"));
        return ok("collection", c == null ? new JSONObject() : collectJson(c));
    }

    /** The user's favourite stations, newest first, paged. */
    private JSONObject collectPage(User u, Req r) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = collects.size() - 1; i >= 0; i--) {
            Collect c = collects.get(i);
            if (c.user == u) {
                found.add(stationJson(stations.get(c.parkId), false));
            }
        }
        return ok("parkInfoPage", page(found, r));
    }

    private Collect findCollect(User u, String parkId) {
        for (Collect c : collects) {
            if (c.user == u && c.parkId.equals(parkId)) return c;
        }
        return null;
    }

    private static JSONObject collectJson(Collect c) {
        return obj("collectionid", c.id, "parkid", c.parkId);
    }

    // ---------------------------------------------------------------- charging

    /** Starts a lease on the pile of the equipment id (finish 0). */
    private JSONObject startCharge(User u, Req r) {
        Pile p = pilesByEquipment.get(r.get("equipmentId"));
        if (p == null) return fail(NOT_FOUND, "未识别的充电桩，请扫描充电桩上的二维码");
        if (running(u) != null) return fail(CHARGING, "您有正在进行的充电，请先结束充电");
        if (p.busy || runningOn(p) != null) return fail(PILE_BUSY, "该充电桩正在使用中，请换一个充电桩");
        if (u.balance < MIN_BALANCE_CENTS) return fail(LOW_BALANCE, "余额不足" + MIN_BALANCE_CENTS / 100 + "元，请先充值");
        Lease l = new Lease();
        l.id = newId();
        l.user = u;
        l.pile = p;
        l.price = p.type.equals("DC") ? p.station.dcPrice : p.station.acPrice;
        l.startMs = System.currentTimeMillis();
        l.startSoc = 20 + random.nextInt(21);
        l.soc = l.startSoc;
        leases.add(l);
        return ok("leaselog", leaseJson(l));
    }

    private JSONObject leaseById(Req r) {
        Lease l = lease(r.get("id"));
        if (l == null || (r.has("chargingpileId") && !l.pile.id.equals(r.get("chargingpileId")))) {
            return fail(NOT_FOUND, "充电记录不存在");
        }
        return ok("leaselog", leaseJson(l));
    }

    /** The user's running lease, else the last one; no leaselog when there is none. */
    private JSONObject currentLease(User u) {
        Lease l = running(u);
        for (int i = leases.size() - 1; l == null && i >= 0; i--) {
            if (leases.get(i).user == u) l = leases.get(i);
        }
        return l == null ? ok() : ok("leaselog", leaseJson(l));
    }

    /**
     * Ends the user's running lease (or the one named by id, if still running) and settles it; a
     * lease the pile stopped (finish 2, settled then) is closed as finish 1.
     */
    private JSONObject stopCharge(User u, Req r) {
        Lease l = r.has("id") ? lease(r.get("id")) : running(u);
        if (l == null || l.user != u) return fail(NOT_CHARGING, "当前没有正在进行的充电");
        if (l.finish == 0) {
            l.finish = 1;
            l.cost = Math.min(l.cost, Math.max(u.balance, 0));
            u.balance -= l.cost;
            addLog(u, -l.cost, 1, 1);
        } else if (l.finish == 2) {
            l.finish = 1;
        }
        return ok("leaselog", leaseJson(l));
    }

    private Lease lease(String id) {
        for (Lease l : leases) {
            if (l.id.equals(id)) return l;
        }
        return null;
    }

    private Lease running(User u) {
        for (Lease l : leases) {
            if (l.user == u && l.finish == 0) return l;
        }
        return null;
    }

    private Lease runningOn(Pile p) {
        for (Lease l : leases) {
            if (l.pile == p && l.finish == 0) return l;
        }
        return null;
    }

    /**
     * Brings a running lease up to now: energy = power * charging hours, stopped when the battery
     * is full or the cost reaches the balance; soc and cost follow the energy. A stop by the pile
     * ends the lease (finish 2) and settles it.
     */
    private void progress(Lease l, long now) {
        if (l.finish != 0) return;
        double hours = Math.max(0, now - l.startMs) / (double) CHARGE_HOUR_MS;
        double toFull = BATTERY_KWH * (100 - l.startSoc) / 100.0;
        double cap = Math.min(toFull, Math.max(0, l.user.balance) / 100.0 / l.price);
        double kwh = l.pile.power * hours;
        boolean stopped = kwh >= cap;
        if (stopped) {
            kwh = cap;
            hours = cap / l.pile.power;
        }
        l.kwh = kwh;
        l.hours = hours;
        l.soc = Math.min(100, l.startSoc + (int) Math.floor(kwh / BATTERY_KWH * 100 + 1e-9));
        l.cost = Math.round(kwh * l.price * 100);
        if (stopped) {
            l.finish = 2;
            l.user.balance -= l.cost;
            addLog(l.user, -l.cost, 1, 1);
        }
    }

    /**
     * The lease as ChargeInfo reads it: electric kWh, profit the cost in yuan, duration "HH:mm:ss"
     * of charging.
     */
    private JSONObject leaseJson(Lease l) {
        long seconds = Math.round(l.hours * 3600);
        return obj("id", l.id, "chargingpileId", l.pile.id, "chargingpiletype", l.pile.typeCode(),
                "startTime", l.startMs, "finish", l.finish, "soc", l.soc,
                "electric", decimal(l.kwh), "profit", money(l.cost).toPlainString(),
                "duration", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    // ---------------------------------------------------------------- orders, account, pay

    /** The user's leases as orders (OrderItem), newest first, paged; times: minutes of charging. */
    private JSONObject orders(User u, Req r) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = leases.size() - 1; i >= 0; i--) {
            Lease l = leases.get(i);
            if (l.user != u) continue;
            found.add(obj("id", l.id, "parkid", l.pile.station.id, "parkingname", l.pile.station.name,
                    "chargingpilename", l.pile.name, "startTime", l.startMs,
                    "electric", new BigDecimal(decimal(l.kwh)), "profit", money(l.cost).toPlainString(),
                    "times", (int) (Math.round(l.hours * 3600) / 60), "finish", l.finish));
        }
        return ok("orderInfoPage", page(found, r));
    }

    /**
     * The balance and the user's account log, newest first, paged; operateTypes ("1,2") keeps
     * spending (1) and income (2), all when absent.
     */
    private JSONObject accountLogs(User u, Req r) {
        String types = "," + r.get("operateTypes").replace(" ", "") + ",";
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            AccountLog log = logs.get(i);
            if (log.user != u || (!types.equals(",,") && !types.contains("," + log.operateType + ","))) continue;
            found.add(obj("amount", money(log.cents), "payType", log.payType, "createTime", log.createTime));
        }
        return ok("account", accountJson(u), "accountLogPage", page(found, r));
    }

    private void addLog(User u, long cents, int payType, int operateType) {
        AccountLog log = new AccountLog();
        log.user = u;
        log.cents = cents;
        log.payType = payType;
        log.operateType = operateType;
        log.createTime = System.currentTimeMillis();
        logs.add(log);
    }

    /** A pending recharge order and what the pay SDK needs for it; paid only by markPaid. */
    private JSONObject recharge(User u, Req r, int payType) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0 || amount.scale() > 2 || amount.compareTo(new BigDecimal(50000)) > 0) {
            return fail(BAD_PARAM, "请输入正确的充值金额");
        }
        Recharge order = new Recharge();
        order.id = "R" + newId();
        order.user = u;
        order.cents = amount.movePointRight(2).longValue();
        order.payType = payType;
        order.createTime = System.currentTimeMillis();
        recharges.put(order.id, order);
        if (payType == 2) {
            // the order string handed to Alipay: the order id and the amount, form-encoded
            JSONObject biz = obj("out_trade_no", order.id, "total_amount", money(order.cents).toPlainString());
            // Alipay's own app-pay order string is signed. Besides app_id and biz_content, it
            // carries fields such as method, charset, timestamp, version, sign_type and an RSA2
            // sign. This string has only the two fields, form-encoded, and no sign.
            return ok("orderId", order.id,
                    "singnedPayStr", "app_id=" + ALI_APP_ID + "&biz_content=" + encode(biz.toJSONString()));
        }
        String nonce = Long.toHexString(random.nextLong());
        String timestamp = String.valueOf(order.createTime / 1000);
        // The fields are signed in alphabetical order, as WeChat Pay expects. The sign itself
        // differs from WeChat Pay's: it is a Base64 HMAC-SHA256 under signKey, random for each
        // server run, with no merchant key appended. WeChat Pay's sign is an uppercase hex digest
        // over the fields plus the merchant key, so only this server could verify this one.
        return ok("orderId", order.id, "appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", order.id,
                "packageValue", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp,
                "sign", sign("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                        + WX_PARTNER_ID + "&prepayid=" + order.id + "&timestamp=" + timestamp));
    }

    private String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the feedback text (checked, then dropped: nothing reads it back). */
    private JSONObject guestbook(Req r) {
        String text = r.get("guestbookContent");
        if (text.isEmpty()) return fail(BAD_PARAM, "反馈内容不能为空");
        if (text.length() > 300) return fail(BAD_PARAM, "反馈内容不能超过300字");
        return ok();
    }

    /**
     * One row a month for the six months up to the picked one, newest first: finished charges
     * (frequency, moneyAmount) and paid recharges (aliMoneyAmount, wxMoneyAmount).
     * month carries the month number.
     */
    private JSONObject statistics(User u, Req r) {
        int year = r.intParam("year", 0);
        int month = r.intParam("month", 0);
        if (year < 1970 || month < 1 || month > 12) return fail(BAD_PARAM, "请选择正确的月份");
        JSONArray list = new JSONArray();
        for (int i = 0; i < 6; i++) {
            int y = year - (12 - month + i) / 12;
            int m = (month - 1 - i % 12 + 12) % 12 + 1;
            int count = 0;
            long spent = 0, ali = 0, wx = 0;
            for (Lease l : leases) {
                if (l.user == u && l.finish != 0 && inMonth(l.startMs, y, m)) {
                    count++;
                    spent += l.cost;
                }
            }
            for (Recharge order : recharges.values()) {
                if (order.user == u && order.paid && inMonth(order.createTime, y, m)) {
                    if (order.payType == 2) ali += order.cents;
                    else wx += order.cents;
                }
            }
            list.add(obj("month", String.valueOf(m), "frequency", count, "moneyAmount", money(spent),
                    "aliMoneyAmount", money(ali), "wxMoneyAmount", money(wx)));
        }
        return ok("statisticsLeaseLog", list);
    }

    private static boolean inMonth(long time, int year, int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month - 1;
    }

    // ---------------------------------------------------------------- paging, money, geometry

    /** {"data":[..]}, the page pageNo (counting from 1) of pageSize items. */
    private static JSONObject page(List<JSONObject> all, Req r) {
        int no = Math.max(1, r.intParam("pageNo", 1));
        int size = Math.max(1, Math.min(100, r.intParam("pageSize", 10)));
        int from = Math.min(all.size(), (no - 1) * size);
        return obj("data", new JSONArray(new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)))));
    }

    private static BigDecimal money(long cents) {
        return BigDecimal.valueOf(cents, 2);
    }

    private static String decimal(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    /** WGS-84 -> GCJ-02 -> bd09ll by the published formulas; {lat, lng}. */
    static double[] gpsToBd09(double lat, double lng) {
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gLat = lat + (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        double gLng = lng + (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** Haversine distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private void loadStations() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stations.json");
        if (in == null) {
            throw new IOException("stations.json is not on the class path");
        }
        JSONObject root = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        for (Object item : root.getJSONArray("stations")) {
            JSONObject j = (JSONObject) item;
            Station s = new Station();
            s.id = j.getString("id");
            s.city = j.getString("city");
            s.name = j.getString("parkingname");
            s.address = j.getString("adress");
            s.lat = j.getDoubleValue("lat");
            s.lgt = j.getDoubleValue("lgt");
            s.parkingFee = j.getDoubleValue("electricitymoney");
            s.dcPrice = j.getDoubleValue("dCchargingPilePrice");
            s.acPrice = j.getDoubleValue("aCchargingPilePrice");
            s.hours = j.getString("operationtime");
            for (Object pileItem : j.getJSONArray("piles")) {
                JSONObject pj = (JSONObject) pileItem;
                Pile p = new Pile();
                p.id = pj.getString("id");
                p.equipmentId = pj.getString("equipmentId");
                p.name = pj.getString("name");
                p.type = pj.getString("type");
                p.power = pj.getDoubleValue("power");
                p.busy = pj.getBooleanValue("busy");
                p.station = s;
                s.piles.add(p);
                pilesByEquipment.put(p.equipmentId, p);
            }
            stations.put(s.id, s);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- state

    /** One request: path without the leading slash, query and form parameters, the auth header. */
    private static final class Req {
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        final String authorization;

        Req(HttpExchange exchange) throws IOException {
            String raw = exchange.getRequestURI().getRawPath();
            path = raw.startsWith("/") ? raw.substring(1) : raw;
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
        }

        private void parse(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        boolean has(String name) {
            return !get(name).isEmpty();
        }

        /** The trimmed parameter, "" when absent. */
        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int intParam(String name, int fallback) {
            try {
                return has(name) ? Integer.parseInt(get(name)) : fallback;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** {scheme, credentials} of the Authorization header, or null. */
        String[] auth() {
            if (authorization == null) return null;
            String v = authorization.trim();
            int space = v.indexOf(' ');
            return space < 0 ? null : new String[]{v.substring(0, space), v.substring(space + 1).trim()};
        }
    }

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static final class User {
        String phone, password, nickname, carModel, plateNumber;
        String headImg = "", authentication = "0";
        long createTime;
        long balance; // cents
    }

    private static final class SmsCode {
        String code;
        long expires;
    }

    private static final class Station {
        String id, city, name, address, hours;
        double lat, lgt, parkingFee, dcPrice, acPrice;
        final List<Pile> piles = new ArrayList<Pile>();
    }

    private static final class Pile {
        String id, equipmentId, name;
        String type; // DC or AC
        double power; // kW
        boolean busy; // taken by another driver
        Station station;

        /** chargingpiletype: 1 direct current, 2 alternating current. */
        int typeCode() {
            return type.equals("DC") ? 1 : 2;
        }
    }

    private static final class Collect {
        String id, parkId;
        User user;
    }

    private static final class Lease {
        String id;
        User user;
        Pile pile;
        double price; // per kWh
        long startMs;
        int startSoc, soc, finish;
        double kwh, hours;
        long cost; // cents
    }

    private static final class AccountLog {
        User user;
        long cents, createTime;
        int payType; // 1 charging, 2 Alipay, 3 WeChat
        int operateType; // 1 spending, 2 income
    }

    private static final class Recharge {
        String id;
        User user;
        long cents, createTime;
        int payType;
        boolean paid;
    }
}
