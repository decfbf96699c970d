// Stands in for the app's backend: the in-memory state (accounts, vehicles, orders, waybills, messages, wallet) and the JSON the app reads.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.Backend.Fail;
import stub.server.Backend.Part;
import stub.server.Backend.Raw;

import static stub.server.Backend.fail;

/** Everything the server knows, guarded by synchronizing on this object. */
final class Store {

    static final String NONE_AVATAR = "/Contents/Images/none.png";
    /** The upload URL prefix is padded to this length, so the app's fixed cuts (27 / 28) give the stored path. */
    static final int URL_PREFIX = 27;

    // Waybill states (filter codes of TaskScreenPopupWindow) and the texts the screens compare.
    static final String DEALED = "Dealed", ASSIGNED = "Assigned", PRESENCE = "Presence", LOADED = "Loaded",
            ARRIVED = "Arrived", SIGNED = "Signed", PAID = "Paid", CANCEL = "Cancel";

    static String statusText(String s) {
        switch (s) {
            case DEALED: return "已成交";
            case ASSIGNED: return "待签到";
            case PRESENCE: return "待提货";
            case LOADED: return "待送达";
            case ARRIVED: return "待签收";
            case SIGNED: return "待付款";
            case PAID: return "已完成";
            default: return "已取消";
        }
    }

    /** The texts of the older order screens (TaskOrderLT, AlreadySentCarT). */
    static String oldStatusText(String s) {
        switch (s) {
            case DEALED: return "已成交";
            case ASSIGNED: case PRESENCE: return "已派车";
            case LOADED: return "已提货";
            case ARRIVED: return "已送达";
            case SIGNED: case PAID: return "已签收";
            default: return "已取消";
        }
    }

    static final class User {
        long id;
        String mobile, pwd;
        int type;
        String name = "", idCard = "", avatar = "", idCardUrl = "", idCardReverseUrl = "", driverLicenceUrl = "",
                qualificationsNum = "", qualificationsUrl = "", permitNumberUrl = "", company = "", legalPerson = "",
                bizLicenseUrl = "", companyAddress = "";
        String audit = "0", reject = "";
        int bondStatus;
        double bond;
        String payPwd = "";
        int isFace;
        double level = 5;
        String created;
        final Map<Integer, Double> wallet = new LinkedHashMap<>();
        final List<JSONObject> traces = new ArrayList<>();
    }

    static final class Vehicle {
        long id;
        User owner;
        boolean ship;
        final Map<String, String> fields = new LinkedHashMap<>();
        int audit = 3;
        String reject = "";
        String created;
    }

    static final class Line {
        long id;
        User user;
        String startProvince, startCity, endProvince, endCity;
    }

    static final class Quote {
        User user;
        double price;
        String time;
    }

    static final class Order {
        long id;
        JSONObject data;
        int slots;
        final Map<Long, Quote> quotes = new LinkedHashMap<>();
    }

    static final class Waybill {
        long id, dispatchId;
        Order order;
        User owner;
        String status = DEALED;
        double preCost, preNum;
        String truckNumber = "", driverName = "", driverMobile = "";
        int loading, unloading;
        String loadingReason = "", unloadingReason = "";
        String gross = "", net = "", tare = "", unGross = "", unNet = "", unTare = "";
        List<String> loadedPics = new ArrayList<>(), signPics = new ArrayList<>();
        String signRemark = "", cancelReason = "";
        String created, last, dispatched = "", payTime = "";
        double paid;
        final List<JSONObject> logs = new ArrayList<>();
    }

    static final class Msg {
        long id;
        User user;
        int box;
        String type, title, content, url, time;
        boolean read;
    }

    static final class Card {
        long id;
        User user;
        String accountNo, bankName, userName, idCard, bank, bankCode, city, time;
        boolean company;
    }

    static final class Tran {
        long id;
        User user;
        int companyId;
        String type, orderId, time, remark;
        double amount;
    }

    static final class Code {
        String code, type;
        long at;
    }

    String host = "127.0.0.1:8680";
    final File uploadDir;
    final JSONObject seed;
    final double bondAmount;
    final List<JSONObject> companies = new ArrayList<>();
    final List<JSONObject> dictionaries = new ArrayList<>();
    final List<JSONObject> areas = new ArrayList<>();
    final List<JSONObject> banks = new ArrayList<>();
    final List<JSONObject> branches = new ArrayList<>();
    final List<JSONObject> clients = new ArrayList<>();
    final JSONObject versions;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<String, Long> verified = new HashMap<>();
    final Map<Long, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<Long, Line> lines = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Waybill> waybills = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<Tran> trans = new ArrayList<>();
    final Map<String, JSONObject> payOrders = new LinkedHashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> clicks = new ArrayList<>();
    final List<JSONObject> uploads = new ArrayList<>();

    long nextUser = 1001, nextVehicle = 2001, nextLine = 1, nextWaybill = 30000001, nextDispatch = 50001, nextMsg = 1,
            nextCard = 1, nextTran = 1, nextFile = 1;
    final SecureRandom random = new SecureRandom();

    Store(File seedFile) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            bondAmount = seed.optDouble("bondAmount", 0);
            addAll(companies, seed.optJSONArray("companies"));
            addAll(dictionaries, seed.optJSONArray("dictionaries"));
            addAll(areas, seed.optJSONArray("areas"));
            addAll(banks, seed.optJSONArray("banks"));
            addAll(branches, seed.optJSONArray("branches"));
            addAll(clients, seed.optJSONArray("baiduClients"));
            versions = seed.optJSONObject("versions") == null ? new JSONObject() : seed.optJSONObject("versions");
            String dir = seed.optString("uploadDir");
            if (dir.isEmpty()) {
                uploadDir = Files.createTempDirectory("stub-server-uploads").toFile();
            } else {
                File d = new File(dir);
                uploadDir = d.isAbsolute() ? d : new File(seedFile.getAbsoluteFile().getParentFile(), dir);
                uploadDir.mkdirs();
            }
            JSONArray os = seed.optJSONArray("orders");
            for (int i = 0; os != null && i < os.length(); i++) {
                JSONObject d = copy(os.getJSONObject(i));
                Order o = new Order();
                o.id = d.getLong("OrderID");
                for (String k : new String[]{"CreateTime", "PrePickUpTime", "PreArrTime"}) {
                    d.put(k, relTime(d.optString(k), k.equals("CreateTime") ? "+0d" : "+1d"));
                }
                o.slots = Math.max(1, d.optInt("Carnumber", 1));
                o.data = d;
                orders.put(o.id, o);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
    }

    private static void addAll(List<JSONObject> to, JSONArray a) {
        for (int i = 0; a != null && i < a.length(); i++) to.add(a.optJSONObject(i));
    }

    // ---------------------------------------------------------------- small helpers

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v == null ? "" : v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject copy(JSONObject j) {
        try {
            return new JSONObject(j.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray arr(List<?> list) {
        JSONArray a = new JSONArray();
        for (Object x : list) a.put(x);
        return a;
    }

    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        if (pageSize <= 0) pageSize = 10;
        int from = Math.max(0, (Math.max(1, pageIndex) - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /**
     * Wall-clock time read through java.time: inside a Robolectric test these classes are instrumented and a direct
     * System.currentTimeMillis() call would get the test's paused clock, while the app's own dates use real time.
     */
    static long millis() {
        return Instant.now().toEpochMilli();
    }

    private static long seq;

    static synchronized long seq() {
        return ++seq % 1000;
    }

    static String now() {
        return at(millis());
    }

    static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** "+2d" / "-1d" relative to the start time; any other text is kept (blank gets the default). */
    static String relTime(String v, String def) {
        if (v.isEmpty()) v = def;
        Matcher m = Pattern.compile("^([+-]\\d+)d$").matcher(v);
        return m.matches() ? at(millis() + Long.parseLong(m.group(1)) * 86400000L) : v;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A number as the app shows it: 12.0 -> 12, 12.5 -> 12.5. */
    static Object numOut(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Object) (long) v : (Object) v;
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts, codes, messages

    User auth(String token) {
        if (token == null || token.isEmpty()) throw new Fail(401, "未授权的请求");
        User u = tokens.get(token);
        if (u == null) throw new Fail(401, "无效的授权");
        return u;
    }

    User byMobile(String mobile) {
        return users.get(mobile);
    }

    User byId(String id) {
        for (User u : users.values()) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    /** Generates a code for the phone and type; no SMS can be sent, so it goes to the log. */
    String sendCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        Code c = new Code();
        c.code = code;
        c.type = type;
        c.at = millis();
        codes.put(mobile + "|" + type, c);
        lastCode.put(mobile, code);
        System.out.println("[server] SMS to " + mobile + " (" + type + "): 验证码 " + code);
        return code;
    }

    /** Checks a code (valid 10 minutes); a used code is consumed when consume is set. */
    void checkCode(String mobile, String type, String vc, boolean consume) {
        Code c = codes.get(mobile + "|" + type);
        if (c == null || !c.code.equals(vc.trim())) throw fail("验证码不正确");
        if (millis() - c.at > 10 * 60 * 1000L) throw fail("验证码已过期，请重新获取");
        if (consume) codes.remove(mobile + "|" + type);
    }

    void msg(User u, int box, String type, String title, String content, String url) {
        Msg m = new Msg();
        m.id = nextMsg++;
        m.user = u;
        m.box = box;
        m.type = type;
        m.title = title;
        m.content = content;
        m.url = url;
        m.time = now();
        msgs.add(m);
    }

    JSONObject msgJson(Msg m) {
        return o("ID", m.id, "Title", m.title, "Content", m.content, "ContentUrl", m.url, "CreateTime", m.time,
                "IsRead", m.read, "Type", m.type);
    }

    int paidCount(User u) {
        int n = 0;
        for (Waybill w : waybills.values()) if (w.owner == u && PAID.equals(w.status)) n++;
        return n;
    }

    JSONObject userJson(User u) {
        JSONArray trucks = new JSONArray();
        for (Vehicle v : vehicles.values()) if (v.owner == u) trucks.put(vehicleJson(v));
        return o("ID", u.id, "UserID", String.valueOf(u.id), "Name", u.name, "MobileTel", u.mobile, "UserType", u.type,
                "Avatar", u.avatar.isEmpty() ? NONE_AVATAR : fileUrl(u.avatar), "AuditStatus", u.audit,
                "RejcetReson", u.reject, "IdCard", u.idCard, "IdCardUrl", fileUrl(u.idCardUrl),
                "IdCardreverseUrl", fileUrl(u.idCardReverseUrl), "DriverLicenceUrl", fileUrl(u.driverLicenceUrl),
                "QualificationsNum", u.qualificationsNum, "QualificationsUrl", fileUrl(u.qualificationsUrl),
                "PermitNumberUrl", fileUrl(u.permitNumberUrl), "Company", u.company, "LegalPerson", u.legalPerson,
                "BizLicneseUrl", fileUrl(u.bizLicenseUrl), "CompanyAddress", u.companyAddress,
                "CommemtLevel", numOut(u.level), "HighScoreCount", paidCount(u), "BondStatus", u.bondStatus,
                "Bond", numOut(u.bond), "IsFace", u.isFace, "Trucks", trucks, "CreateTime", u.created);
    }

    // ---------------------------------------------------------------- vehicles

    static final String[] TRUCK_PICS = {"VehicleLicenceUrl", "CarPicUrl", "VehicleReverseUrl", "TransportPermitUrl"};

    JSONObject vehicleJson(Vehicle v) {
        JSONObject j = o("ID", v.id);
        for (Map.Entry<String, String> e : v.fields.entrySet()) put(j, e.getKey(), e.getValue());
        if (v.ship) {
            put(j, "ShipID", v.id);
            put(j, "CockpitPosition", (int) num(v.fields.getOrDefault("CockpitPosition", "0")));
            put(j, "TaxiLicenseUrl", fileUrl(v.fields.getOrDefault("TaxiLicensePic", "")));
            put(j, "ShipPhotos", fileUrl(v.fields.getOrDefault("ShipPhotosPic", "")));
            put(j, "Registered", true);
        } else {
            for (String k : TRUCK_PICS) put(j, k, fileUrl(v.fields.getOrDefault(k, "")));
            put(j, "Registered", users.containsKey(v.fields.getOrDefault("DriverMobile", "")));
        }
        put(j, "AuditStatus", v.audit);
        put(j, "RejectReson", v.reject);
        put(j, "CreateTime", v.created);
        return j;
    }

    Vehicle vehicle(User u, String id) {
        Vehicle v = vehicles.get((long) num(id));
        if (v == null || v.owner != u) throw fail("车辆不存在");
        return v;
    }

    String dictName(String dict, String code) {
        for (JSONObject d : dictionaries) {
            if (!dict.equals(d.optString("Code"))) continue;
            JSONArray a = d.optJSONArray("Details");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject x = a.optJSONObject(i);
                if (code.equals(x.optString("Code")) || code.equals(x.optString("Name"))) return x.optString("Name");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- areas

    static String norm(String name) {
        String n = name.split("-")[0].trim();
        return n.replaceAll("(维吾尔自治区|壮族自治区|回族自治区|特别行政区|自治区|省|市)$", "");
    }

    /** A province or city by id, administrative code or name. */
    JSONObject area(String key) {
        if (key.isEmpty()) return null;
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : areas) {
            all.add(p);
            JSONArray sub = p.optJSONArray("sub");
            for (int i = 0; sub != null && i < sub.length(); i++) all.add(sub.optJSONObject(i));
        }
        for (JSONObject a : all) if (key.equals(a.optString("id")) || key.equals(a.optString("code"))) return a;
        for (JSONObject a : all) if (norm(key).equals(norm(a.optString("name")))) return a;
        return null;
    }

    String areaName(String key) {
        JSONObject a = area(key);
        return a == null ? key : norm(a.optString("name"));
    }

    /** Whether a filter value (id, code or name; blank = any) names the given place. */
    boolean placeMatches(String filter, String name) {
        if (filter.isEmpty()) return true;
        JSONObject a = area(filter);
        return norm(a == null ? filter : a.optString("name")).equals(norm(name));
    }

    // ---------------------------------------------------------------- files

    /** The URL path segment that pads "http://host/" to URL_PREFIX characters. */
    String filler() {
        int n = URL_PREFIX - ("http://" + host + "/").length();
        if (n >= 5) return "files" + "_".repeat(n - 5);
        if (n >= 1) return "files".substring(0, n);
        return "files";
    }

    /** Full URL of a stored relative path: the first URL_PREFIX characters are "http://host/" + filler. */
    String fileUrl(String rel) {
        if (rel == null || rel.isEmpty()) return "";
        if (rel.startsWith("http://") || rel.startsWith("https://") || rel.startsWith("/Contents/")) return rel;
        return "http://" + host + "/" + filler() + "/" + rel;
    }

    /** The stored relative path of whatever the app sends back (a cut URL, a full URL or a relative path). */
    static String rel(String v) {
        v = v == null ? "" : v.trim();
        if (v.isEmpty() || v.equals(NONE_AVATAR)) return "";
        if (v.matches("(?i)^https?://.*")) {
            int slash = v.indexOf('/', v.indexOf("//") + 2);
            v = slash < 0 ? "" : v.substring(slash);
            v = v.replaceFirst("^/(file[s_]*|fil|fi|f)(?=/)", "");
        }
        while (v.startsWith("/")) v = v.substring(1);
        return v;
    }

    /** "a|b|c" of stored paths. */
    static List<String> rels(String joined) {
        List<String> out = new ArrayList<>();
        for (String s : joined.split("\\|")) {
            String r = rel(s);
            if (!r.isEmpty()) out.add(r);
        }
        return out;
    }

    JSONArray urls(List<String> rels) {
        JSONArray a = new JSONArray();
        for (String r : rels) a.put(fileUrl(r));
        return a;
    }

    String saveUpload(User u, String folder, Part p) throws IOException {
        if (!folder.matches("[A-Za-z0-9_]{1,40}")) throw fail("上传目录不正确");
        if (p == null || p.bytes.length == 0) throw fail("请选择上传的图片");
        String ext = "jpg";
        int dot = p.filename.lastIndexOf('.');
        if (dot >= 0 && p.filename.substring(dot + 1).toLowerCase(Locale.ROOT).matches("[a-z0-9]{1,5}")) {
            ext = p.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String rel = folder + "/" + millis() + "_" + (nextFile++) + "." + ext;
        File f = new File(uploadDir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), p.bytes);
        uploads.add(o("UserID", u.id, "Folder", folder, "Path", rel, "CreateTime", now()));
        return rel;
    }

    /** The back office publishes an Android version: the apk is kept with the uploads and the version check returns it. */
    JSONObject release(String version, byte[] apk, boolean force, String content) throws IOException {
        String rel = "apk/" + millis() + "_" + (nextFile++) + ".apk";
        File f = new File(uploadDir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), apk);
        JSONObject v = o("Version", version, "DownLoadUrl", fileUrl(rel), "ForceUpdate", force, "Content", content);
        put(versions, "android_hc", v);
        return v;
    }

    /** GET of an upload URL returns the file. */
    Raw serveFile(String path) throws IOException {
        String[] seg = path.split("/", 2);
        if (seg.length < 2 || !seg[0].matches("file[s_]*|fil|fi|f")) return null;
        File f = new File(uploadDir, seg[1]);
        if (!f.getCanonicalPath().startsWith(uploadDir.getCanonicalPath() + File.separator) || !f.isFile()) return null;
        String name = f.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".webp") ? "image/webp" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return new Raw(200, type, Backend.read(f));
    }

    // ---------------------------------------------------------------- orders and waybills

    Order order(String id) {
        // The grab page keys an order as "OrderID-PriceType"; the leading number is the id.
        Order o = orders.get((long) num(id.trim().replaceFirst("^(\\d+).*$", "$1")));
        if (o == null) throw fail("货源不存在");
        return o;
    }

    List<Waybill> live(Order o) {
        List<Waybill> out = new ArrayList<>();
        for (Waybill w : waybills.values()) if (w.order == o && !CANCEL.equals(w.status)) out.add(w);
        return out;
    }

    boolean open(Order o) {
        return live(o).size() < o.slots;
    }

    /** The order as a driver sees it in the hall and the cargo detail. */
    JSONObject orderJson(Order o, User viewer) {
        JSONObject j = copy(o.data);
        put(j, "OrderID", o.id);
        double preCost = o.data.optDouble("PreCost", 0), preNum = o.data.optDouble("PreNum", 0);
        if (!j.has("TotalMoney")) put(j, "TotalMoney", numOut(money(preCost * preNum)));
        if (!j.has("Weight")) put(j, "Weight", numOut(preNum));
        JSONArray addresses = o.data.optJSONArray("LogisticOrderAddressInfoList");
        put(j, "AddressCount", addresses == null ? 1 : addresses.length());
        if (!j.has("CustomerBaseInfo")) put(j, "CustomerBaseInfo", o("CompanyName", ""));
        if (!j.has("PreTruckTypeName")) {
            String code = o.data.optString("PreTruckType");
            put(j, "PreTruckTypeName", code.isEmpty() ? "不限车型" : dictName("TruckType", code));
        }
        put(j, "IsNeedLoadPics", o.data.optBoolean("IsNeedLoadPic") ? "是" : "否");
        put(j, "IsNeedSignPics", o.data.optBoolean("IsNeedSignPic") ? "是" : "否");
        String winner = "0";
        List<Waybill> live = live(o);
        for (Waybill w : live) if (viewer != null && w.owner == viewer) winner = String.valueOf(viewer.id);
        if ("0".equals(winner) && live.size() >= o.slots && !live.isEmpty()) {
            winner = String.valueOf(live.get(live.size() - 1).owner.id);
        }
        put(j, "VendorBaseInfo", o("UserID", winner));
        Quote mine = viewer == null ? null : o.quotes.get(viewer.id);
        JSONArray ext = new JSONArray();
        ext.put(o("Name", "baojia", "Value", mine == null ? "" : String.valueOf(numOut(mine.price))));
        ext.put(o("Name", "baojiaNum", "Value", String.valueOf(o.quotes.size())));
        put(j, "ExtInfos", ext);
        return j;
    }

    Waybill newWaybill(Order o, User owner, double price) {
        Waybill w = new Waybill();
        w.id = nextWaybill++;
        w.order = o;
        w.owner = owner;
        w.preCost = price;
        w.preNum = o.data.optDouble("PreNum", 0);
        w.created = now();
        w.last = w.created;
        waybills.put(w.id, w);
        log(w, "成交");
        return w;
    }

    void log(Waybill w, String remark) {
        w.last = now();
        w.logs.add(o("Status", w.status, "StatusName", statusText(w.status), "CreateTime", w.last, "Remark", remark));
    }

    /** A waybill by LogisticID or DispatchId that the user owns or drives. */
    Waybill waybill(User u, String id) {
        long n = (long) num(id);
        Waybill w = waybills.get(n);
        if (w == null) {
            for (Waybill x : waybills.values()) if (x.dispatchId == n && n != 0) w = x;
        }
        if (w == null || !visible(w, u)) throw fail("运单不存在");
        return w;
    }

    static boolean visible(Waybill w, User u) {
        return w.owner == u || (!w.driverMobile.isEmpty() && w.driverMobile.equals(u.mobile));
    }

    JSONArray tracesOf(String mobile, String since, boolean newestFirst, int max) {
        User d = users.get(mobile);
        List<JSONObject> list = new ArrayList<>();
        if (d != null) for (JSONObject t : d.traces) if (t.optString("CreateTime").compareTo(since) >= 0) list.add(t);
        if (list.size() > max) list = list.subList(list.size() - max, list.size());
        JSONArray a = new JSONArray();
        for (int i = 0; i < list.size(); i++) a.put(list.get(newestFirst ? list.size() - 1 - i : i));
        return a;
    }

    double freight(Waybill w) {
        double qty = w.preNum;
        if ("吨".equals(w.order.data.optString("Unit", "吨"))) {
            if (num(w.unNet) > 0) qty = num(w.unNet);
            else if (num(w.net) > 0) qty = num(w.net);
        }
        return money(w.preCost * qty);
    }

    /** The waybill as the waybill screens read it; old = the texts of the older order screens. */
    JSONObject waybillJson(Waybill w, boolean old) {
        JSONObject j = orderJson(w.order, w.owner);
        j.remove("VendorBaseInfo");
        put(j, "LogisticID", w.id);
        put(j, "OrderID", w.id);
        put(j, "CustomerOrderID", w.order.id);
        put(j, "OrderStatus", old ? oldStatusText(w.status) : statusText(w.status));
        put(j, "Status", w.status);
        put(j, "PreCost", numOut(w.preCost));
        put(j, "PreNum", numOut(w.preNum));
        put(j, "TotalMoney", numOut(money(w.preCost * w.preNum)));
        put(j, "TruckNumber", w.truckNumber);
        put(j, "ConName", w.order.data.optString("PickConName"));
        put(j, "ConTel", w.order.data.optString("PickConTel"));
        put(j, "IsNeedLoadPic", w.order.data.optBoolean("IsNeedLoadPic"));
        put(j, "IsNeedSignPic", w.order.data.optBoolean("IsNeedSignPic"));
        put(j, "LoadingStatus", w.loading);
        put(j, "UnloadingStatus", w.unloading);
        put(j, "LoadingReason", w.loadingReason);
        put(j, "UnloadingReason", w.unloadingReason);
        put(j, "GrossWeight", w.gross);
        put(j, "NetWeight", w.net);
        put(j, "TareWeight", w.tare);
        put(j, "UnLoadingGrossWeight", w.unGross);
        put(j, "UnLoadingNetWeight", w.unNet);
        put(j, "UnTareWeight", w.unTare);
        put(j, "LoadedPicList", urls(w.loadedPics));
        put(j, "CancelOrderReason", w.cancelReason);
        // the transport contract the waybill makes between shipper and carrier (TaskOrderLT's agreement row)
        put(j, "ContractInfo", o("Status", CANCEL.equals(w.status) ? "已作废" : "已生效"));
        put(j, "DealedTime", w.created);
        put(j, "LastTime", w.last);
        for (String k : new String[]{"NormallossAmount", "OtherMoney", "Rate"}) if (!j.has(k)) put(j, k, 0);
        JSONArray subs = new JSONArray();
        if (w.dispatchId != 0) {
            subs.put(o("DispatchId", String.valueOf(w.dispatchId), "TruckNumber", w.truckNumber,
                    "DispatchStatus", oldStatusText(w.status), "Voyage", "",
                    "DriverBaseInfo", o("Name", w.driverName, "MobileTel", w.driverMobile,
                            "Traces", tracesOf(w.driverMobile, w.dispatched, false, 50)),
                    "SignBaseInfo", o("SignMaterialPicList", urls(w.signPics), "Remark", w.signRemark),
                    "Statuslogs", arr(w.logs), "LoadedPicList", urls(w.loadedPics)));
        }
        put(j, "SubOrderInfos", subs);
        JSONArray ext = new JSONArray();
        ext.put(o("Name", "DispatchId", "Value", w.dispatchId == 0 ? "" : String.valueOf(w.dispatchId)));
        ext.put(o("Name", "IsVendor", "Value", "true"));
        ext.put(o("Name", "IsDriver", "Value", String.valueOf(w.driverMobile.equals(w.owner.mobile))));
        put(j, "ExtInfos", ext);
        String payStatus = PAID.equals(w.status) ? "已付款" : SIGNED.equals(w.status) ? "待付款" : "待对账";
        put(j, "PayStatus", payStatus);
        double total = PAID.equals(w.status) ? w.paid : freight(w);
        put(j, "TotalLogisticMoney", numOut(total));
        put(j, "RealCost", numOut(w.preCost));
        put(j, "RealNum", numOut(num(w.unNet) > 0 ? num(w.unNet) : w.preNum));
        JSONArray bills = new JSONArray();
        if (PAID.equals(w.status)) {
            bills.put(o("PayTime", w.payTime, "PayMoney", numOut(w.paid), "PayMethod", "钱包",
                    "BankAccount", walletName(companyOf(w.order))));
        }
        put(j, "Bills", bills);
        put(j, "PayMoney", numOut(w.paid));
        put(j, "PayTime", w.payTime);
        return j;
    }

    // ---------------------------------------------------------------- wallet

    int companyOf(Order o) {
        int id = o.data.optInt("CompanyId", 0);
        if (id == 0 && !companies.isEmpty()) id = companies.get(0).optInt("CompanyId");
        return id;
    }

    String walletName(int companyId) {
        for (JSONObject c : companies) if (c.optInt("CompanyId") == companyId) return c.optString("Walletname");
        return "";
    }

    void ensureWallets(User u) {
        for (JSONObject c : companies) u.wallet.putIfAbsent(c.optInt("CompanyId"), 0.0);
    }

    double balance(User u) {
        double s = 0;
        for (double v : u.wallet.values()) s += v;
        return money(s);
    }

    Tran tran(User u, int companyId, String type, double amount, String orderId, String remark) {
        Tran t = new Tran();
        t.id = nextTran++;
        t.user = u;
        t.companyId = companyId;
        t.type = type;
        t.amount = money(amount);
        t.orderId = orderId;
        t.remark = remark;
        t.time = now();
        trans.add(t);
        return t;
    }

    JSONObject tranJson(Tran t) {
        return o("ID", t.id, "TranTime", t.time, "OrderId", t.orderId, "TranAmount", numOut(t.amount),
                "TranType", t.type, "CompanyId", t.companyId, "Walletname", walletName(t.companyId), "Remark", t.remark);
    }

    JSONObject cardJson(Card c) {
        return o("ID", c.id, "AccountNo", c.accountNo, "BankName", c.bankName, "UserName", c.userName,
                "IdCard", c.idCard, "Bank", c.bank, "BankCode", c.bankCode, "City", c.city,
                "IsCompany", c.company, "CreateTime", c.time);
    }

    // ---------------------------------------------------------------- back office and shippers

    JSONObject review(String kind, String id, boolean pass, String reason) {
        switch (kind) {
            case "driver": {
                User u = users.get(id);
                if (u == null) throw fail("用户不存在");
                if (!"3".equals(u.audit)) throw fail("该用户没有待审核的资料");
                u.audit = pass ? "1" : "2";
                u.reject = pass ? "" : reason;
                msg(u, 1, "100", pass ? "实名认证通过" : "实名认证未通过",
                        pass ? "您的基本信息已通过审核" : "您的基本信息被拒绝了,拒绝原因为:" + reason, "");
                return userJson(u);
            }
            case "truck":
            case "ship": {
                Vehicle v = vehicles.get((long) num(id));
                if (v == null) throw fail("车辆不存在");
                if (v.audit != 3) throw fail("该车辆没有待审核的信息");
                v.audit = pass ? 1 : 2;
                v.reject = pass ? "" : reason;
                String what = v.ship ? "船只" : "车辆";
                String number = v.fields.getOrDefault(v.ship ? "ShipNumber" : "TruckNumber", "");
                msg(v.owner, 1, "101", what + (pass ? "审核通过" : "审核未通过"),
                        pass ? "您的" + what + number + "已通过审核" : "您的" + what + number + "被拒绝了,拒绝原因为:" + reason,
                        String.valueOf(v.id));
                return vehicleJson(v);
            }
            case "bond": {
                User u = users.get(id);
                if (u == null) throw fail("用户不存在");
                if (u.bondStatus != 2) throw fail("该用户没有退款中的诚信保证金");
                if (pass) {
                    u.bondStatus = 0;
                    u.bond = 0;
                } else {
                    u.bondStatus = 1;
                }
                msg(u, 1, "", pass ? "诚信保证金已退还" : "诚信保证金退还未通过", pass ? "您的诚信保证金已原路退还" : reason, "");
                return userJson(u);
            }
            default:
                throw fail("未知的审核类型");
        }
    }

    JSONObject shipper(String action, String id, String arg) {
        if ("accept".equals(action)) {
            Order o = order(id);
            User u = users.get(arg);
            Quote q = u == null ? null : o.quotes.get(u.id);
            if (q == null) throw fail("该司机没有报价");
            if (!open(o)) throw fail("该货源已成交");
            Waybill w = newWaybill(o, u, q.price);
            o.quotes.remove(u.id);
            msg(u, 0, "11", "报价已成交", "您对货源" + o.id + "的报价已被货主确认，运单号" + w.id + "，请尽快派车", String.valueOf(w.id));
            return waybillJson(w, false);
        }
        Waybill w = waybills.get((long) num(id));
        if (w == null) throw fail("运单不存在");
        switch (action) {
            case "confirmLoading":
                if (w.loading != 1) throw fail("装车单不是待确认状态");
                w.loading = 2;
                log(w, "货主确认装车单");
                break;
            case "rejectLoading":
                if (w.loading != 1 && w.loading != 2 || !(LOADED.equals(w.status) || ARRIVED.equals(w.status))) {
                    throw fail("装车单不能驳回");
                }
                w.loading = 3;
                w.loadingReason = arg;
                log(w, "装车驳回：" + arg);
                msg(w.owner, 0, "11", "装车驳回", "运单" + w.id + "的提货磅单被驳回，原因：" + arg, String.valueOf(w.id));
                break;
            case "rejectUnloading":
                if (!ARRIVED.equals(w.status) || w.unloading != 1 && w.unloading != 2) throw fail("卸货单不能驳回");
                w.unloading = 3;
                w.unloadingReason = arg;
                log(w, "卸车驳回：" + arg);
                msg(w.owner, 0, "11", "卸车驳回", "运单" + w.id + "的送达磅单被驳回，原因：" + arg, String.valueOf(w.id));
                break;
            case "sign":
                if (!ARRIVED.equals(w.status)) throw fail("运单不是待签收状态");
                if (w.loading == 3 || w.unloading == 3) throw fail("磅单被驳回，待司机修改");
                w.status = SIGNED;
                w.loading = 2;
                w.unloading = 2;
                log(w, "货主签收");
                msg(w.owner, 0, "11", "运单已签收", "运单" + w.id + "已签收，等待货主付款", String.valueOf(w.id));
                break;
            case "pay": {
                if (!SIGNED.equals(w.status)) throw fail("运单不是待付款状态");
                double amount = arg.isEmpty() ? freight(w) : money(num(arg));
                if (amount <= 0) throw fail("付款金额不正确");
                int company = companyOf(w.order);
                ensureWallets(w.owner);
                w.owner.wallet.merge(company, amount, (a, b) -> money(a + b));
                tran(w.owner, company, "In", amount, String.valueOf(w.id), "运费收入");
                w.status = PAID;
                w.paid = amount;
                w.payTime = now();
                log(w, "货主付款" + numOut(amount) + "元");
                msg(w.owner, 0, "11", "运费已到账", "运单" + w.id + "的运费" + numOut(amount) + "元已转入钱包", String.valueOf(w.id));
                break;
            }
            default:
                throw fail("未知的货主操作");
        }
        return waybillJson(w, false);
    }

    void removeUser(User u) {
        users.remove(u.mobile);
        for (Iterator<User> it = tokens.values().iterator(); it.hasNext(); ) if (it.next() == u) it.remove();
        vehicles.values().removeIf(v -> v.owner == u);
        lines.values().removeIf(l -> l.user == u);
        cards.removeIf(c -> c.user == u);
        msgs.removeIf(m -> m.user == u);
        for (Order o : orders.values()) o.quotes.remove(u.id);
    }
}
