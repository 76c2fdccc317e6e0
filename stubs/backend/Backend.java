/*
 * Stand-in for the driver app's backend, not the real server (which cannot be had here). One small HTTP
 * server on 127.0.0.1:81 answers for dispatch.example (/fleet-api/), api.example (/driver-api/,
 * /foxconn-api/, /service-api/) and tracking.example (/api/); stubs/hosts maps those names to 127.0.0.1.
 * It answers what the app's requests (request.RequestAll, tool.RequestPost, MainActivity.upPosi and the
 * screens' direct calls) send, keeps its state in memory, seeds it from data.json (times relative to now)
 * and prints SMS codes on the console instead of sending them. Tests call Backend.start() in their JVM and
 * read its state through the static methods below.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Backend {
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final String HOST = "http://dispatch.example:81";
    private static final int PAGE = 5;                 // messages
    private static final int ORDER_PAGE = 6;           // MyOrderAct: load-more from 5 rows, an ongoing first order is its header
    private static final int APPOINT_PAGE = 10;

    private static HttpServer server;
    private static boolean maintenance;                 // every request answered with HTTP 503
    private static JSONObject data;
    private static String latestVersion;
    private static int serial;                          // leave ids and upload names
    private static final Map<String, Driver> drivers = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();          // "phone/type" -> last code
    private static final Map<String, byte[]> files = new HashMap<>();          // path under /files/ -> bytes
    private static final Map<String, byte[]> uploads = new HashMap<>();        // "driverId/imgType" -> bytes
    private static final Map<String, String> languages = new HashMap<>();
    private static final Map<String, List<JSONObject>> polylines = new HashMap<>();
    private static final Map<String, List<JSONObject>> runStatus = new HashMap<>();
    private static final Map<String, List<String>> feedback = new HashMap<>();

    private static final class Driver {
        String id, phone, password, firstName, lastName = "", avatar = "", isWork, carNumber, costCode, device;
        String worktime, effectday = "", bank, token;   // token: push token of the signed-in device
        int status, sex, carId, carType, company, park, score;
        final Map<Long, List<long[]>> work = new HashMap<>();   // days whose work differs from the daily time
        final List<JSONObject> leaves = new ArrayList<>();
        final List<long[]> sessions = new ArrayList<>();        // {login, logout or 0 while signed in}
        final List<JSONObject> expenses = new ArrayList<>();    // withdrawals and cancel fees
    }

    /** A refusal: the reply is code false with this message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private Backend() {
    }

    public static void main(String[] args) {
        start();
        System.out.println("[backend] stand-in backend on 127.0.0.1:81, data " + file());
    }

    // ---- public API for tests ----

    /** Starts the server on 127.0.0.1:81 (once; later calls do nothing), loading data.json the first time. */
    public static void start() {
        synchronized (LOCK) {
            if (server != null) {
                return;
            }
            if (data == null) {
                load();
            }
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", Backend::handle);
            server.start();
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
        }
    }

    /** Drops all state and seeds it again from data.json, times relative to now. */
    public static void reset() {
        synchronized (LOCK) {
            load();
            maintenance = false;
        }
    }

    /** Takes the server down for maintenance (every request gets HTTP 503) or brings it back. */
    public static void setMaintenance(boolean on) {
        synchronized (LOCK) {
            maintenance = on;
        }
    }

    /** The last code sent to this phone for this sms_type, or null. */
    public static String lastSmsCode(String phone, int type) {
        synchronized (LOCK) {
            return codes.get(phone + "/" + type);
        }
    }

    /** The account status (1, 2, 8) of this phone, or null when there is no such driver. */
    public static Integer driverStatus(String phone) {
        synchronized (LOCK) {
            Driver d = byPhone(phone);
            return d == null ? null : d.status;
        }
    }

    public static String driverId(String phone) {
        synchronized (LOCK) {
            Driver d = byPhone(phone);
            return d == null ? null : d.id;
        }
    }

    public static Integer orderStatus(int orderId) {
        synchronized (LOCK) {
            JSONObject o = orders.get(orderId);
            return o == null ? null : o.optInt("status");
        }
    }

    /** The bytes last uploaded by this driver for this img_type, or null. */
    public static byte[] upload(String driverId, int imgType) {
        synchronized (LOCK) {
            return uploads.get(driverId + "/" + imgType);
        }
    }

    /** The track points posted to polylinev3 for this driver, in order. */
    public static List<JSONObject> polylines(String driverId) {
        synchronized (LOCK) {
            return new ArrayList<>(polylines.getOrDefault(driverId, new ArrayList<>()));
        }
    }

    /** The run-status entries posted to saverunstatus for this driver, in order. */
    public static List<JSONObject> runStatus(String driverId) {
        synchronized (LOCK) {
            return new ArrayList<>(runStatus.getOrDefault(driverId, new ArrayList<>()));
        }
    }

    /** The language last set for this driver id ("" for calls without one), or null. */
    public static String language(String driverId) {
        synchronized (LOCK) {
            return languages.get(driverId);
        }
    }

    public static List<String> feedback(String driverId) {
        synchronized (LOCK) {
            return new ArrayList<>(feedback.getOrDefault(driverId, new ArrayList<>()));
        }
    }

    /** Sets the latest version the version check compares with (e.g. "1.0" makes the app up to date). */
    public static void setLatestVersion(String version) {
        synchronized (LOCK) {
            if (data == null) {
                load();
            }
            latestVersion = version;
        }
    }

    // ---- state ----

    /** The data file: system property backend.data, else stubs/backend/data.json from the working directory. */
    private static String file() {
        return System.getProperty("backend.data", "stubs/backend/data.json");
    }

    private static void load() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(file())), StandardCharsets.UTF_8));
            for (Map<?, ?> m : Arrays.asList(drivers, orders, codes, files, uploads, languages, polylines, runStatus, feedback)) {
                m.clear();
            }
            serial = 0;
            long now = now();
            JSONObject version = data.getJSONObject("version");
            latestVersion = version.getString("num");
            files.put("/files/" + version.getString("file"),
                    ("stand-in update package " + latestVersion).getBytes(StandardCharsets.UTF_8));
            files.put("/files/share.png", sharePicture());
            JSONArray a = data.getJSONArray("drivers");
            for (int i = 0; i < a.length(); i++) {
                JSONObject j = a.getJSONObject(i);
                Driver d = new Driver();
                d.phone = j.getString("phone");
                d.password = j.getString("password");
                d.status = j.getInt("status");
                d.firstName = j.getString("first_name");
                d.sex = j.getInt("sex");
                d.worktime = j.optString("worktime");
                d.effectday = d.worktime.isEmpty() ? "" : LocalDate.now(ZONE).toString();
                d.carNumber = j.optString("car_number", null);  // none: no car on record
                d.carType = j.getInt("car_type");
                d.company = j.getInt("company");
                d.park = j.getInt("park");
                d.costCode = j.optString("cost_code");
                d.score = j.optInt("score");
                d.isWork = j.optString("is_work", "0");
                d.bank = j.optString("bank");
                JSONArray online = j.optJSONArray("online");
                for (int k = 0; online != null && k < online.length(); k++) {
                    JSONArray s = online.getJSONArray(k);
                    d.sessions.add(new long[]{now + s.getLong(0) * 60, now + s.getLong(1) * 60});
                }
                add(d);
            }
            a = data.getJSONArray("orders");
            for (int i = 0; i < a.length(); i++) {
                JSONObject t = a.getJSONObject(i);
                JSONArray from = t.getJSONArray("from");
                JSONArray to = t.getJSONArray("to");
                JSONArray p = t.getJSONArray("passenger");
                long at = now + t.getLong("start") * 60;
                long end = at + t.getLong("minutes") * 60;
                int id = 1001 + orders.size();
                int status = t.getInt("status");
                JSONObject o = new JSONObject();
                o.put("id", id).put("SN", "FX" + date(at).replace("-", "") + id)
                        .put("driver_id", byPhone(t.getString("driver")).id)
                        .put("order_type", t.getInt("type")).put("status", status)
                        .put("departure", from.getString(0)).put("dep_latitude", from.getDouble(1))
                        .put("dep_longitude", from.getDouble(2))
                        .put("destination", to.getString(0)).put("des_latitude", to.getDouble(1))
                        .put("des_longitude", to.getDouble(2))
                        .put("distance", t.getDouble("km")).put("order_time", at - 86400)
                        .put("appoint_time", at).put("appoint_endtime", end)
                        .put("departure_time", String.valueOf(at))
                        .put("first_name", p.getString(0)).put("passenger_name", p.getString(0))
                        .put("passenger_phone", p.getString(1)).put("tel", p.getString(1))
                        .put("consignee_name", p.getString(0)).put("consignee_phone", p.getString(1))
                        .put("avatar", "").put("remark", t.optString("remark"))
                        .put("pay_amount", "").put("pay_method", "").put("pay_time", "").put("order_amount", "")
                        .put("total_cost", 0).put("feedetail", new JSONArray());
                if (status == 4 || status == 5) {
                    arrive(o, end);
                }
                if (status == 5) {
                    pay(o, o.getJSONArray("feedetail"), end);
                }
                orders.put(id, o);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad data file " + file(), e);
        }
    }

    /** The share thumbnail: a plain orange square. */
    private static byte[] sharePicture() throws IOException {
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0xF5, 0x8A, 0x1F));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    private static void add(Driver d) {
        d.id = String.valueOf(drivers.size() + 1);
        d.carId = 100 + drivers.size() + 1;
        drivers.put(d.id, d);
    }

    private static Driver byPhone(String phone) {
        for (Driver d : drivers.values()) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    /** The driver named by driver_id or driverid. */
    private static Driver driver(Req r) {
        Driver d = drivers.get(r.get("driver_id").isEmpty() ? r.get("driverid") : r.get("driver_id"));
        if (d == null) {
            throw new Fail("用户不存在");
        }
        return d;
    }

    private static JSONObject order(Driver d, String id) {
        JSONObject o = orders.get(Integer.parseInt(id));
        if (o == null || !o.optString("driver_id").equals(d.id)) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    private static List<JSONObject> ordersOf(Driver d) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (o.optString("driver_id").equals(d.id)) {
                list.add(o);
            }
        }
        return list;
    }

    private static JSONObject running(Driver d) {
        for (JSONObject o : ordersOf(d)) {
            if (isRunning(o)) {
                return o;
            }
        }
        return null;
    }

    /** Arrival: the fee lines (base fare from the distance, extra lines at 0) and their total. */
    private static void arrive(JSONObject o, long time) throws JSONException {
        JSONObject fare = data.getJSONObject("fare");
        JSONArray items = data.getJSONArray("fees");
        JSONArray lines = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject line = new JSONObject();
            for (String k : new String[]{"project", "project_feename", "project_name", "project_type"}) {
                line.put(k, it.getString(k));
            }
            double fee = fare.getDouble("base") + fare.getDouble("per_km") * o.getDouble("distance");
            line.put("project_fee", it.getString("project_type").equals("0") ? round(fee) : 0);
            lines.put(line);
        }
        o.put("status", 4).put("arrive_time", String.valueOf(time)).put("feedetail", lines)
                .put("total_cost", sum(lines));
    }

    private static void pay(JSONObject o, JSONArray lines, long time) throws JSONException {
        double total = sum(lines);
        o.put("status", 5).put("feedetail", lines).put("total_cost", total).put("order_amount", total)
                .put("pay_amount", total).put("pay_method", "线上支付").put("pay_time", String.valueOf(time));
    }

    private static double sum(JSONArray lines) throws JSONException {
        double s = 0;
        for (int i = 0; i < lines.length(); i++) {
            s += lines.getJSONObject(i).getDouble("project_fee");
        }
        return round(s);
    }

    private static double balance(Driver d) throws JSONException {
        double b = 0;
        for (JSONObject o : ordersOf(d)) {
            if (o.getInt("status") == 5) {
                b += o.getDouble("order_amount");
            }
        }
        for (JSONObject e : d.expenses) {
            b -= e.getDouble("amount");
        }
        return b;
    }

    /** Whether cancelling now costs the cancel fee: accepted already, or less than free_minutes before. */
    private static boolean charged(JSONObject o, long now) throws JSONException {
        JSONObject c = data.getJSONObject("cancel");
        return o.getInt("status") == 2 || o.getLong("appoint_time") - now < c.getLong("free_minutes") * 60;
    }

    private static JSONObject record(double amount, int type, String payType, long date) throws JSONException {
        return new JSONObject().put("amount", money(amount)).put("record_type", type).put("pay_type", payType)
                .put("date", date);
    }

    /** Seconds signed in within [start, end]: sessions merged, an open one lasting to the next login or now. */
    private static long onlineTime(Driver d, long start, long end, long now) {
        List<long[]> list = new ArrayList<>(d.sessions);
        list.sort((x, y) -> Long.compare(x[0], y[0]));
        long total = 0;
        long covered = start;
        for (int i = 0; i < list.size(); i++) {
            long to = list.get(i)[1] != 0 ? list.get(i)[1] : i + 1 < list.size() ? list.get(i + 1)[0] : now;
            long from = Math.max(list.get(i)[0], covered);
            to = Math.min(to, Math.min(end, now));
            if (to > from) {
                total += to - from;
                covered = to;
            }
        }
        return total;
    }

    private static void session(Driver d, long login, long logout) {
        for (long[] s : d.sessions) {
            if ((login > 0 && s[0] == login) || (login <= 0 && s[1] == 0)) {
                if (logout > 0) {
                    s[1] = logout;
                }
                if (login > 0) {
                    return;
                }
            }
        }
        if (login > 0) {
            d.sessions.add(new long[]{login, logout});
        }
    }

    // ---- schedule ----

    private static List<long[]> work(Driver d, long day) {
        List<long[]> w = d.work.get(day);
        if (w != null) {
            return w;
        }
        w = new ArrayList<>();
        if (!d.worktime.isEmpty()) {
            String[] t = d.worktime.split("-");
            w.add(new long[]{day + minutes(t[0]) * 60, day + minutes(t[1]) * 60});
        }
        return w;
    }

    private static JSONObject leave(Driver d, long day) {
        for (JSONObject l : d.leaves) {
            if (l.optLong("starttime") == day) {
                return l;
            }
        }
        return null;
    }

    /** Whether one of the driver's appointments (status 1-4) intersects [from, to). */
    private static boolean booked(Driver d, long from, long to) throws JSONException {
        return !appointments(d, from, to).isEmpty();
    }

    private static List<JSONObject> appointments(Driver d, long from, long to) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ordersOf(d)) {
            int s = o.getInt("status");
            if (s >= 1 && s <= 4 && o.getLong("appoint_time") < to && o.getLong("appoint_endtime") > from) {
                list.add(o);
            }
        }
        return list;
    }

    private static long day(long time, int plus) {
        return LocalDate.ofInstant(Instant.ofEpochSecond(time), ZONE).plusDays(plus).atStartOfDay(ZONE).toEpochSecond();
    }

    private static String date(long time) {
        return LocalDate.ofInstant(Instant.ofEpochSecond(time), ZONE).toString();
    }

    private static long minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Long.parseLong(p[0]) * 60 + Long.parseLong(p[1]);
    }

    private static String hhmm(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            JSONObject reply = null;
            byte[] file = null;
            boolean down;
            synchronized (LOCK) {
                down = maintenance;
                if (down) {
                    System.out.println("[backend] under maintenance: 503 for " + r.path);
                } else if (r.path.startsWith("/files/")) {
                    file = files.get(r.path);
                } else {
                    reply = answer(r);
                }
            }
            if (down) {
                send(ex, 503, "text/plain; charset=utf-8", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            } else if (file != null) {
                String type = URLConnection.guessContentTypeFromName(r.path);
                send(ex, 200, type == null ? "application/octet-stream" : type, file);
            } else if (reply != null) {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject answer(Req r) {
        try {
            return route(r);
        } catch (Fail f) {
            return no(f.getMessage());
        } catch (Exception e) {
            System.out.println("[backend] bad request to " + r.path + ": " + e);
            return no("参数错误");
        }
    }

    private static JSONObject reply(boolean code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return new JSONObject(m);
    }

    private static JSONObject ok(String msg, Object data) {
        return reply(true, msg, data);
    }

    private static JSONObject no(String msg) {
        return reply(false, msg, "");
    }

    private static boolean codeOk(String phone, int type, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone + "/" + type));
    }

    private static boolean passwordOk(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }

    private static JSONObject find(String list, String key, Object value) throws JSONException {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(a.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static double round(double x) {
        return Math.round(x * 10) / 10.0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject loginData(Driver d) throws JSONException {
        return new JSONObject().put("driver_id", d == null ? "" : d.id).put("username", d == null ? "" : d.phone)
                .put("status", d == null ? "9" : String.valueOf(d.status)).put("time", d == null ? "" : d.worktime)
                .put("effectday", d == null ? "" : d.effectday).put("car_id", d == null ? 0 : d.carId)
                .put("avatar", d == null ? "" : d.avatar).put("is_work", d == null ? "0" : d.isWork)
                .put("sex", d == null ? 0 : d.sex).put("first_name", d == null ? "" : d.firstName);
    }

    /** A page of a list: data for page (from 1) and the next page number, 0 when there is none. */
    private static JSONObject page(String msgNone, List<JSONObject> list, int page, int size, boolean asString) {
        int from = (page - 1) * size;
        if (page < 1 || (from >= list.size() && page > 1) || list.isEmpty()) {
            return no(msgNone);
        }
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(from + size, list.size()); i++) {
            a.put(list.get(i));
        }
        return ok(String.valueOf(page + 1), asString ? a.toString() : a);   // msg: the page to load next
    }

    private static JSONObject route(Req r) throws JSONException {
        String k = r.path.startsWith("/fleet-api/") ? r.path.substring("/fleet-api/".length()) : r.path;
        long now = now();
        Driver d;
        JSONObject o;
        switch (k) {
            // ---- accounts ----
            case "login/get_sms_code": {
                String phone = r.get("username");
                int type = r.getInt("sms_type");
                if (!phone.matches("1\\d{10}")) {
                    return no("手机号格式不正确");
                } else if (type == 3 && byPhone(phone) != null) {
                    return no("该手机号已注册");
                } else if (type != 3 && byPhone(phone) == null) {
                    return no("该手机号未注册");
                }
                String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                codes.put(phone + "/" + type, code);
                System.out.println("[backend] SMS code for " + phone + " (type " + type + "): " + code);
                return ok("验证码已发送", "");
            }
            case "login/chk_sms_code":
                return codeOk(r.get("username"), r.getInt("sms_type"), r.get("sms_code"))
                        ? ok("验证成功", "") : no("验证码错误");
            case "driver/login/forget_pwd":
                d = byPhone(r.get("username"));
                if (d == null) {
                    return no("该手机号未注册");
                } else if (!codeOk(d.phone, 4, r.get("sms_code"))) {
                    return no("验证码错误");
                } else if (!passwordOk(r.get("password"))) {
                    return no("密码长度为6-16位");
                }
                d.password = r.get("password");
                return ok("密码重置成功", "");
            case "driver/login/do_check":
                d = byPhone(r.get("username"));
                if (d == null) {
                    return ok("用户不存在", loginData(null));
                } else if (!d.password.equals(r.get("password"))) {
                    return no("密码错误");
                } else if (d.device != null && !d.device.equals(r.get("device_id"))) {
                    return reply(false, "该账号已在其他设备登录，请验证手机号", "device_false");
                }
                d.device = r.get("device_id");
                d.token = r.get("device_token");
                if (d.status == 1) {
                    d.sessions.add(new long[]{now, 0});
                }
                return ok(d.status == 1 ? "登录成功" : d.status == 2 ? "审核未通过，请联系客服" : "请上传证件完成注册", loginData(d));
            case "login/reset_device":
                d = byPhone(r.get("username"));
                if (d == null) {
                    return no("该手机号未注册");
                } else if (!codeOk(d.phone, 6, r.get("sms_code"))) {
                    return no("验证码错误");
                }
                d.device = null;
                return ok("设备已解绑，请重新登录", "");
            case "driver/register/car_type":
                return ok("获取成功", data.getJSONArray("car_types"));
            case "driver/register/leasing_company":
                return ok("获取成功", data.getJSONArray("companies"));
            case "system/get_park":
                return ok("获取成功", data.getJSONArray("parks"));
            case "driver/getcostcode":
                return ok("获取成功", data.getJSONArray("cost_codes"));
            case "driver/register": {
                String phone = r.get("username");
                JSONObject type = find("car_types", "id", r.getInt("car_type_id"));
                String cost = type != null && type.getString("name").equals("专车") ? r.get("cost_code") : "";
                if (!phone.matches("1\\d{10}")) {
                    return no("手机号格式不正确");
                } else if (byPhone(phone) != null) {
                    return no("该手机号已注册");
                } else if (!codeOk(phone, 3, r.get("valid_code"))) {
                    return no("验证码错误");
                } else if (!passwordOk(r.get("password"))) {
                    return no("密码长度为6-16位");
                } else if (r.get("first_name").isEmpty() || r.get("car_number").isEmpty()) {
                    return no("请填写姓名和车牌号");
                } else if (type == null || find("companies", "id", r.getInt("leasing_company_id")) == null
                        || find("parks", "parkid", r.getInt("parkid")) == null) {
                    return no("请选择车型、租赁公司和停放点");
                } else if (type.getString("name").equals("专车") && cost.isEmpty()) {
                    return no("请选择结算主体");
                }
                for (String c : cost.split(",")) {
                    if (!c.isEmpty() && find("cost_codes", "costCode", c) == null) {
                        return no("结算主体不存在");
                    }
                }
                d = new Driver();
                d.phone = phone;
                d.password = r.get("password");
                d.status = 8;
                d.firstName = r.get("first_name");
                d.sex = r.getInt("sex");
                d.worktime = "";
                d.carNumber = r.get("car_number");
                d.carType = type.getInt("id");
                d.company = r.getInt("leasing_company_id");
                d.park = r.getInt("parkid");
                d.costCode = cost;
                d.isWork = "0";
                d.bank = "";
                add(d);
                return ok("注册成功，请上传证件", new JSONObject().put("driver_id", d.id).put("car_id", String.valueOf(d.carId)));
            }
            case "system/upload_img": {
                d = driver(r);
                int type = r.getInt("img_type");
                byte[] bytes = r.files.get("upfile");
                String name = r.fileNames.getOrDefault("upfile", "");
                String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : "";
                if (bytes == null || bytes.length == 0) {
                    return no("请选择图片");
                } else if (type < 1 || type > 8) {
                    return no("图片类型错误");
                } else if (!r.get("car_id").isEmpty() && !r.get("car_id").equals(String.valueOf(d.carId))) {
                    return no("车辆不存在");
                }
                String path = "/files/upload/" + d.id + "_" + type + "_" + (++serial) + ext;
                files.put(path, bytes);
                uploads.put(d.id + "/" + type, bytes);
                if (type == 2) {
                    d.avatar = HOST + path;
                }
                return ok("上传成功", new JSONObject().put("img_url", HOST + path));
            }
            case "driver/register/finish_add_car": {
                d = driver(r);
                String[] names = {"身份证", "驾驶证", "行驶证", "从业资格证", "保险单"};
                for (int type : new int[]{3, 4, 5, 7, 6}) {
                    if (!uploads.containsKey(d.id + "/" + type)) {
                        return no("请上传" + names[type - 3]);
                    }
                }
                if (d.status == 8) {
                    d.status = 1;
                }
                return ok("资料提交成功，请登录", "");
            }
            case "driver/get/my_info":
                d = driver(r);
                return ok("获取成功", new JSONObject().put("first_name", d.firstName).put("sex", d.sex)
                        .put("avatar", d.avatar).put("leasing_company_name", find("companies", "id", d.company).getString("name"))
                        .put("car_type_name", find("car_types", "id", d.carType).getString("name")));
            case "driver/save/my_info": {
                d = driver(r);
                String phone = r.get("username");
                if (!phone.isEmpty() && !phone.equals(d.phone)) {
                    if (!phone.matches("1\\d{10}")) {
                        return no("手机号格式不正确");
                    } else if (byPhone(phone) != null) {
                        return no("该手机号已被使用");
                    }
                }
                if (!r.get("sex").isEmpty() && !r.get("sex").matches("[01]")) {
                    return no("性别错误");
                }
                d.phone = phone.isEmpty() ? d.phone : phone;
                d.firstName = r.get("first_name").isEmpty() ? d.firstName : r.get("first_name");
                d.lastName = r.get("last_name").isEmpty() ? d.lastName : r.get("last_name");
                d.sex = r.get("sex").isEmpty() ? d.sex : r.getInt("sex");
                return ok("修改成功", "");
            }
            case "driver/get/my":
                d = driver(r);
                return ok("获取成功", new JSONObject().put("avatar", d.avatar).put("number", d.carNumber)
                        .put("first_name", d.firstName).put("amount", money(balance(d))).put("score", d.score));
            case "driver/save/change_password":
                d = driver(r);
                if (!d.password.equals(r.get("old_pwd"))) {
                    return no("原密码错误");
                } else if (!passwordOk(r.get("new_pwd"))) {
                    return no("密码长度为6-16位");
                }
                d.password = r.get("new_pwd");
                return ok("密码修改成功", "");
            case "driver/login/logout":
                d = driver(r);
                session(d, 0, now);
                return ok("退出成功", "");
            case "driver/saverunstatus": {
                JSONArray a = r.json == null ? null : r.json.optJSONArray("status");
                if (a == null) {
                    return no("参数错误");
                }
                for (int i = 0; i < a.length(); i++) {
                    JSONObject e = a.getJSONObject(i);
                    runStatus.computeIfAbsent(e.optString("driverid"), x -> new ArrayList<>()).add(e);
                    Driver x = drivers.get(e.optString("driverid"));
                    if (x != null) {
                        session(x, e.optLong("logintime", 0), e.optLong("signouttime", 0));
                    }
                }
                return ok("上传成功", "");
            }
            // ---- finance, share, texts, version ----
            case "driver/get/my_finance": {
                d = driver(r);
                List<JSONObject> list = new ArrayList<>(d.expenses);
                for (JSONObject x : ordersOf(d)) {
                    if (x.getInt("status") == 5) {
                        list.add(record(x.getDouble("order_amount"), 1, x.getString("pay_method"), x.getLong("pay_time")));
                    }
                }
                list.sort((x, y) -> Long.compare(y.optLong("date"), x.optLong("date")));
                return ok("获取成功", new JSONObject().put("amount", new JSONObject().put("amount", money(balance(d))))
                        .put("finance", new JSONArray(list)));
            }
            case "driver/get/is_bank_info":
                d = driver(r);
                if (d.bank.isEmpty()) {
                    return no("请先绑定提现账户");
                }
                return ok("获取成功", new JSONObject().put("amount", money(balance(d)))
                        .put("1", new JSONObject().put("account", d.bank)));
            case "driver/save/withdrawals": {
                d = driver(r);
                double amount = Math.round(Double.parseDouble(r.get("amount")) * 100) / 100.0;
                String way = r.get("type").equals("1") ? "微信" : r.get("type").equals("2") ? "支付宝"
                        : r.get("type").equals("3") ? "银行卡" : null;
                if (!(amount > 0)) {
                    return no("请输入正确的提现金额");
                } else if (way == null) {
                    return no("提现方式错误");
                } else if (!d.password.equals(r.get("password"))) {
                    return no("密码错误");
                } else if (amount > balance(d) + 0.001) {
                    return no("余额不足");
                }
                d.expenses.add(record(amount, 2, "提现到" + way, now));
                return ok("提现申请已提交", "");
            }
            case "system/get_driver_share":
                d = driver(r);
                return ok("获取成功", new JSONObject(data.getJSONObject("share").toString())
                        .put("url", data.getJSONObject("share").getString("url") + "?driver_id=" + d.id));
            case "system/get_driver_share_qrcode":
                d = driver(r);
                return ok("获取成功", new JSONObject()
                        .put("qrcode", data.getJSONObject("share").getString("url") + "?driver_id=" + d.id));
            case "driver/get/get_law":
                return ok("获取成功", data.getString("law"));
            case "driver/get/about_us":
                return ok("获取成功", data.getString("about"));
            case "system/get/version": {
                JSONObject v = data.getJSONObject("version");
                if (compareVersions(latestVersion, r.get("versionnum")) <= 0) {
                    return no("已是最新版本");
                }
                return ok("发现新版本", new JSONObject().put("version_content", v.getString("content"))
                        .put("version_flagupdate", v.getInt("flagupdate"))
                        .put("version_address", HOST + "/files/" + v.getString("file")).put("version_num", latestVersion));
            }
            // ---- orders ----
            case "driver/get/order_list": {
                d = driver(r);
                List<JSONObject> list = ordersOf(d);
                list.removeIf(x -> x.optBoolean("deleted"));   // deleted from the driver's list, kept for the stats
                list.sort((x, y) -> {
                    boolean rx = isRunning(x), ry = isRunning(y);
                    return rx != ry ? (rx ? -1 : 1) : Long.compare(y.optLong("appoint_time"), x.optLong("appoint_time"));
                });
                return page(r.get("page").equals("1") ? "暂无订单" : "没有更多订单", list, r.getInt("page"), ORDER_PAGE, false);
            }
            case "driver/save/del_order":
                d = driver(r);
                List<JSONObject> gone = new ArrayList<>();
                for (String id : r.get("order_id").split(",")) {
                    gone.add(order(d, id));
                }
                for (JSONObject x : gone) {
                    x.put("deleted", true);
                }
                return ok("删除成功", "");
            case "driver/get/neworder_detail":
            case "driver/get/order_detail":
                return ok("获取成功", order(driver(r), r.get("order_id")));
            case "driver/save/user_miss":
                o = order(driver(r), r.get("order_id"));
                if (o.getInt("status") != 1 && o.getInt("status") != 2) {
                    return no("当前订单状态不能标记乘客未到");
                }
                o.put("status", 8);
                return ok("已标记乘客未到", "");
            case "driver/get/current_orderv3": {
                d = driver(r);
                o = running(d);
                if (o == null) {
                    return reply(false, "暂无进行中的订单", new JSONObject());
                }
                int done = 0;
                for (JSONObject x : ordersOf(d)) {
                    done += x.getInt("status") == 5 ? 1 : 0;
                }
                return ok("您有进行中的订单", new JSONObject(o.toString()).put("order_id", o.getInt("id"))
                        .put("count_work", done).put("is_work", d.isWork));
            }
            case "driver/get/onlineorder": {
                d = driver(r);
                long start = r.getLong("starttime");
                long end = r.getLong("endtime");
                int count = 0;
                for (JSONObject x : ordersOf(d)) {
                    if (x.getInt("status") == 5 && x.getLong("pay_time") >= start && x.getLong("pay_time") <= end) {
                        count++;
                    }
                }
                return ok("获取成功", new JSONObject().put("onlinetime", onlineTime(d, start, end, now)).put("ordercount", count));
            }
            case "driver/get/appointment_order_list": {
                d = driver(r);
                List<String> wanted = Arrays.asList(r.get("orderstatus").split(","));
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject x : ordersOf(d)) {
                    if (wanted.contains(String.valueOf(x.getInt("status")))) {
                        list.add(x);
                    }
                }
                list.sort((x, y) -> Long.compare(x.optLong("appoint_time"), y.optLong("appoint_time")));
                int page = Math.max(r.getInt("page"), 1);
                JSONArray a = new JSONArray();
                for (int i = (page - 1) * APPOINT_PAGE; i < Math.min(page * APPOINT_PAGE, list.size()); i++) {
                    a.put(list.get(i));
                }
                return ok("获取成功", a);
            }
            case "driver/save/order_confirm_v2":
                d = driver(r);
                o = order(d, r.get("order_id"));
                if (o.getInt("status") != 1) {
                    return no("订单状态已变更");
                } else if (running(d) != null) {
                    return no("您有进行中的订单");
                } else if (o.getLong("appoint_time") - now > 30 * 60) {
                    return no("最多提前半小时开始订单");
                } else if (o.getLong("appoint_endtime") < now) {
                    return no("当前时间已超过预约时间，请和平台联系");
                }
                o.put("status", 2);
                return ok("接单成功", "");
            case "driver/save/shuttle_guests":
                o = order(driver(r), r.get("order_id"));
                if (o.getInt("status") != 2) {
                    return no("订单状态已变更");
                }
                o.put("status", 3).put("departure_time", String.valueOf(now));
                return ok("已接到乘客", "");
            case "driver/save/newarrivalv3":
                o = order(driver(r), r.get("order_id"));
                if (o.getInt("status") != 3) {
                    return no("订单状态已变更");
                }
                arrive(o, now);
                return ok("已到达目的地", new JSONObject().put("total_cost", o.getDouble("total_cost"))
                        .put("feedetail", o.getJSONArray("feedetail")));
            case "driver/save/newprice_confirm": {
                o = order(driver(r), r.get("orderid"));
                JSONArray sent = r.json.getJSONArray("feedetail");
                JSONArray lines = new JSONArray(o.getJSONArray("feedetail").toString());
                if (o.getInt("status") != 4) {
                    return no("订单状态已变更");
                }
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject s = sent.getJSONObject(i);
                    JSONObject line = null;
                    for (int j = 0; j < lines.length(); j++) {
                        if (lines.getJSONObject(j).getString("project").equals(s.optString("project"))) {
                            line = lines.getJSONObject(j);
                        }
                    }
                    if (line == null) {
                        return no("费用项目错误");
                    } else if (line.getString("project_type").equals("0")) {
                        continue;  // fixed lines keep the server's amount
                    }
                    double fee = Double.parseDouble(String.valueOf(s.get("project_fee")));
                    double max = find("fees", "project", line.getString("project")).optDouble("max", Double.MAX_VALUE);
                    if (fee < 0 || fee > max) {
                        return no(line.getString("project_feename") + (fee < 0 ? "不能为负数" : "最高" + (long) max));
                    }
                    line.put("project_fee", round(fee));
                }
                if (Math.abs(r.json.getDouble("total_cost") - sum(lines)) > 0.1) {  // the app rounds fees to tenths
                    return no("费用合计不符");
                }
                pay(o, lines, now);
                return ok("费用确认成功", "");
            }
            case "driver/cancalcost": {
                o = order(driver(r), r.get("orderid"));
                boolean charged = charged(o, now);
                JSONObject c = data.getJSONObject("cancel");
                return ok("获取成功", new JSONObject().put("order_amout", money(charged ? c.getDouble("fee") : 0))
                        .put("score", String.valueOf(charged ? c.getInt("score") : 0)));
            }
            case "driver/save/order_cancel":
                d = driver(r);
                o = order(d, r.get("order_id"));
                if (o.getInt("status") != 1 && o.getInt("status") != 2) {
                    return no("当前订单不能取消");
                }
                if (charged(o, now)) {
                    d.expenses.add(record(data.getJSONObject("cancel").getDouble("fee"), 2, "取消订单", now));
                    d.score -= data.getJSONObject("cancel").getInt("score");
                }
                o.put("status", 0);
                return ok("订单已取消", "");
            // ---- schedule ----
            case "driver/get/scheduling":
                return ok("获取成功", new JSONObject().put("worktime", driver(r).worktime));
            case "driver/addscheduling": {
                d = driver(r);
                long start = r.getLong("starttime");
                long end = r.getLong("endtime");
                long day = day(start, 0);
                if (end <= start || end > day(start, 1)) {
                    return no("下班时间必须晚于上班时间");
                }
                d.worktime = hhmm(start - day) + "-" + hhmm(end - day);
                d.effectday = date(now);
                for (int i = 0; i < 7; i++) {
                    d.work.remove(day(now, i));
                }
                return ok("排班设置成功", new JSONObject().put("time", d.worktime));
            }
            case "driver/addrest": {
                d = driver(r);
                long start = r.getLong("starttime");
                long end = r.getLong("endtime");
                long day = day(start, 0);
                List<long[]> w = new ArrayList<>(work(d, day));
                long[] in = null;
                for (long[] x : w) {
                    if (x[0] <= start && end <= x[1]) {
                        in = x;
                    }
                }
                if (end <= start) {
                    return no("结束时间必须晚于开始时间");
                } else if (in == null) {
                    return no("休息时间必须在上班时间内");
                } else if (booked(d, start, end)) {
                    return no("该时间段有预约订单，不能休息");
                }
                w.remove(in);
                if (start > in[0]) {
                    w.add(new long[]{in[0], start});
                }
                if (in[1] > end) {
                    w.add(new long[]{end, in[1]});
                }
                w.sort((x, y) -> Long.compare(x[0], y[0]));
                d.work.put(day, w);
                return ok("休息时间设置成功", "");
            }
            case "driver/get/showrest": {
                d = driver(r);
                JSONObject l = leave(d, day(r.getLong("time"), 0));
                return ok("获取成功", l == null ? new JSONArray() : new JSONArray().put(l));
            }
            case "driver/addoutscheduling": {
                d = driver(r);
                long day = day(r.getLong("starttime"), 0);
                if (!r.get("type").matches("[123]")) {
                    return no("请假类型错误");
                } else if (leave(d, day) != null) {
                    return no("当天已请假");
                } else if (booked(d, day, day(day, 1))) {
                    return no("当天有预约订单，不能请假");
                }
                JSONObject l = new JSONObject().put("id", ++serial).put("type", r.get("type"))
                        .put("starttime", day).put("endtime", day(day, 1));
                d.leaves.add(l);
                return ok("请假成功", l);
            }
            case "driver/delleave":
                for (Driver x : drivers.values()) {
                    for (JSONObject l : x.leaves) {
                        if (String.valueOf(l.getInt("id")).equals(r.get("id"))) {
                            x.leaves.remove(l);
                            return ok("已取消请假", "");
                        }
                    }
                }
                return no("请假记录不存在");
            case "driver/dleave":
                d = driver(r);
                d.work.put(day(r.getLong("time"), 0), new ArrayList<>());
                return ok("当天排班已取消", "");
            case "driver/get/showleave": {
                d = driver(r);
                JSONArray days = new JSONArray();
                for (int i = 0; i < 7; i++) {
                    long day = day(now, i);
                    JSONArray work = new JSONArray();
                    for (long[] x : work(d, day)) {
                        work.put(new JSONObject().put("starttime", x[0]).put("endtime", x[1]));
                    }
                    JSONArray appoint = new JSONArray();
                    for (JSONObject x : appointments(d, day, day(day, 1))) {
                        appoint.put(new JSONObject().put("appointstarttime", x.getLong("appoint_time"))
                                .put("appointendtime", x.getLong("appoint_endtime")));
                    }
                    days.put(new JSONObject().put("createtime", day).put("work", work).put("appoint", appoint));
                }
                return ok("获取成功", days);
            }
            // ---- the other hosts' direct URLs ----
            case "/driver-api/driver/get/message": {
                driver(r);
                JSONArray m = data.getJSONArray("messages");
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < m.length(); i++) {
                    list.add(new JSONObject().put("content", m.getJSONObject(i).getString("content"))
                            .put("send_date", String.valueOf(now + m.getJSONObject(i).getLong("minutes") * 60)));
                }
                return page("没有更多消息", list, r.getInt("page"), PAGE, true);
            }
            case "/foxconn-api/users/user/feedback":
                d = driver(r);
                if (r.get("content").isEmpty()) {
                    return no("请输入反馈内容");
                }
                feedback.computeIfAbsent(d.id, x -> new ArrayList<>()).add(r.get("content"));
                return ok("提交成功，感谢您的反馈", "");
            case "/service-api/system/set_language":
                if (!r.get("language").matches("simplified_chinese|traditional_chinese|english")) {
                    return no("不支持的语言");
                }
                languages.put(r.get("driver_id"), r.get("language"));
                return ok("语言设置成功", "");
            case "/api/driver/save/polylinev3": {
                d = driver(r);
                JSONArray points = r.json == null ? null : r.json.optJSONArray("polyline");
                if (points == null || points.length() == 0) {
                    return no("轨迹为空");
                } else if (!r.get("driver_token").equals(d.token)) {
                    return no("设备未登录");   // a track from a device the driver is not signed in on
                }
                for (int i = 0; i < points.length(); i++) {
                    polylines.computeIfAbsent(d.id, x -> new ArrayList<>()).add(points.getJSONObject(i));
                }
                return ok("上传成功", "");
            }
            default:
                return null;
        }
    }

    private static boolean isRunning(JSONObject o) {
        int s = o.optInt("status");
        return s == 2 || s == 3 || s == 4;
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.substring(0, Math.min(digits.length(), 18)));
    }
}
