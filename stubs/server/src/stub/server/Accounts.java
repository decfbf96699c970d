// Stands in for the app's backend: accounts, SMS codes, identity audit, uploads, trucks, ships, lines, messages, traces.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.Backend.Req;
import stub.server.Store.Line;
import stub.server.Store.Msg;
import stub.server.Store.User;
import stub.server.Store.Vehicle;

import static stub.server.Backend.fail;
import static stub.server.Store.o;
import static stub.server.Store.put;
import static stub.server.Store.rel;

final class Accounts {

    private Accounts() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // ------------------------------------------------------------ launch data
        b.open("Dictionary/Get", r -> {
            JSONArray out = new JSONArray();
            for (String code : r.s("codes").split(",")) {
                for (JSONObject d : s.dictionaries) if (!code.trim().isEmpty() && code.trim().equals(d.optString("Code"))) out.put(d);
            }
            return out;
        });
        b.open("Version/GetVersionInfoByVersionType", r -> {
            JSONObject v = s.versions.optJSONObject(r.s("VersionType"));
            if (v == null) throw fail("暂无版本信息");
            return v;
        });

        // ------------------------------------------------------------ codes, registration, login
        b.signed("account/GetVerificationCode", r -> {
            String mobile = mobile(r, "mobileTel");
            String type = r.s("type");
            boolean known = s.byMobile(mobile) != null;
            if ("ZC".equals(type)) {
                if (known) throw fail("该手机号已注册");
            } else if ("ZHMM".equals(type) || "TXMM".equals(type)) {
                if (!known) throw fail("该手机号未注册");
            } else {
                throw fail("验证码类型不正确");
            }
            s.sendCode(mobile, type);
            return new Backend.Ok("", "验证码已发送");
        });
        b.signed("Account/GetVerificationLoginCode", r -> {
            String mobile = mobile(r, "mobileTel");
            if (s.byMobile(mobile) == null) throw fail("该手机号未注册");
            s.sendCode(mobile, "LOGIN");
            return new Backend.Ok("", "验证码已发送");
        });
        b.open("V2/Account/CheckVC", r -> {
            String mobile = mobile(r, "mobileTel");
            try {
                s.checkCode(mobile, r.s("type").isEmpty() ? "ZC" : r.s("type"), r.s("vc"), true);
            } catch (Backend.Fail f) {
                return false;
            }
            s.verified.put(mobile, Store.millis());
            return true;
        });
        b.open("V2/Account/Register1", r -> {
            String mobile = mobile(r, "mobileTel");
            if (s.byMobile(mobile) != null) throw fail("该手机号已注册");
            Long at = s.verified.get(mobile);
            if (at == null || Store.millis() - at > 30 * 60 * 1000L) throw fail("请先验证手机号");
            String pwd = r.need("passWord", "请输入密码");
            int type = r.i("typenew", 0);
            if (type != 0 && type != 1 && type != 4) throw fail("用户类型不正确");
            User u = new User();
            u.id = s.nextUser++;
            u.mobile = mobile;
            // Login sends the password lower-cased, so it is kept that way.
            u.pwd = pwd.toLowerCase(Locale.ROOT);
            u.type = type;
            u.created = Store.now();
            s.ensureWallets(u);
            s.users.put(mobile, u);
            s.verified.remove(mobile);
            return new Backend.Ok(o("UserID", String.valueOf(u.id), "UserType", u.type), "注册成功");
        });
        b.open("account/SignIn", r -> {
            User u = s.byMobile(r.s("mobileTel"));
            if (u == null || !u.pwd.equals(r.s("passWord").toLowerCase(Locale.ROOT))) throw fail("用户名或密码错误");
            return login(s, u);
        });
        b.open("Account/LoginCode", r -> {
            String mobile = mobile(r, "mobileTel");
            User u = s.byMobile(mobile);
            if (u == null) throw fail("该手机号未注册");
            s.checkCode(mobile, "LOGIN", r.need("vc", "请输入验证码"), true);
            return login(s, u);
        });
        b.open("account/GetBackPassword", r -> {
            String mobile = mobile(r, "mobileTel");
            User u = s.byMobile(mobile);
            if (u == null) throw fail("该手机号未注册");
            String pwd = r.need("newPassWord", "请输入新密码");
            s.checkCode(mobile, "ZHMM", r.need("vc", "请输入验证码"), true);
            u.pwd = pwd.toLowerCase(Locale.ROOT);
            return new Backend.Ok("", "密码重置成功");
        });
        b.auth("account/SignOut", r -> {
            s.tokens.remove(r.token);
            return new Backend.Ok("", "退出成功");
        });
        b.auth("account/ChangePassWord", r -> {
            if (!r.user.pwd.equals(r.s("oldPassWord").toLowerCase(Locale.ROOT))) throw fail("原密码错误");
            r.user.pwd = r.need("newPassWord", "请输入新密码").toLowerCase(Locale.ROOT);
            return new Backend.Ok("", "密码修改成功");
        });
        b.auth("Account/Cancellation", r -> {
            s.removeUser(r.user);
            return new Backend.Ok("", "账号已注销");
        });

        // ------------------------------------------------------------ profile and audit
        b.auth("driver/GetFullInfo", r -> s.userJson(r.user));
        b.auth("V2/Account/Modifyavatar", r -> {
            if (!String.valueOf(r.user.id).equals(r.s("id"))) throw fail("无权修改该用户的头像");
            String avatar = rel(r.s("avatarPath"));
            if (avatar.isEmpty()) throw fail("请上传头像");
            r.user.avatar = avatar;
            r.user.isFace = 1;
            return s.userJson(r.user);
        });
        b.auth("driver/UpdateAuditInfo", r -> {
            User u = r.user;
            if ("1".equals(u.audit)) throw fail("您的资料已通过审核，不能修改");
            String name = r.need("name", "请输入姓名");
            String idCard = r.s("IdCard").toUpperCase(Locale.ROOT);
            if (!idCard.matches("\\d{17}[\\dX]")) throw fail("身份证号码不正确");
            String idCardUrl = rel(r.s("idCardUrl"));
            if (idCardUrl.isEmpty()) throw fail("请上传身份证正面照");
            int type = r.i("userType", u.type);
            if (type == 1 && r.s("CompanyName").isEmpty()) throw fail("请输入公司名称");
            if (type == 0 || type == 1 || type == 4) u.type = type;
            u.name = name;
            u.idCard = idCard;
            u.idCardUrl = idCardUrl;
            u.avatar = rel(r.s("AvatarUrl"));
            u.idCardReverseUrl = rel(r.s("IdCardreverseUrl"));
            u.driverLicenceUrl = rel(r.s("driverLicenceUrl"));
            u.company = r.s("CompanyName");
            u.legalPerson = r.s("LegalPerson");
            u.bizLicenseUrl = rel(r.s("BizLicneseUrl"));
            u.companyAddress = r.s("CompanyAddress");
            u.qualificationsNum = r.s("QualificationsNum");
            u.qualificationsUrl = rel(r.s("qualificationsUrl"));
            u.permitNumberUrl = rel(r.s("PermitNumberUrl"));
            u.audit = "3";
            u.reject = "";
            return new Backend.Ok(s.userJson(u), "提交成功，请等待审核");
        });

        // ------------------------------------------------------------ uploads
        b.auth("file/Upload", r -> {
            String rel = s.saveUpload(r.user, r.s("folder"), r.files.get("picture"));
            return new Backend.Ok(s.fileUrl(rel), "上传成功");
        });
        b.auth("File/GetImageInfos", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : s.uploads) {
                if (f.optLong("UserID") == r.user.id) {
                    out.put(o("Folder", f.optString("Folder"), "Url", s.fileUrl(f.optString("Path")),
                            "CreateTime", f.optString("CreateTime")));
                }
            }
            return out;
        });

        // ------------------------------------------------------------ trucks
        b.auth("driver/AddTruck", r -> {
            String number = r.need("truckNumber", "请输入车牌号").toUpperCase(Locale.ROOT);
            if (r.s("truckType").isEmpty()) throw fail("请选择车型");
            uniqueNumber(s, null, false, number);
            Vehicle v = newVehicle(s, r.user, false);
            v.fields.put("TruckNumber", number);
            v.fields.put("TruckType", r.s("truckType"));
            v.fields.put("EmissionStand", r.s("emissionStand"));
            v.fields.put("Length", r.s("length"));
            v.fields.put("Ton", r.s("ton"));
            v.fields.put("VehicleLicenceUrl", rel(r.s("vehicleLicenceUrl")));
            v.fields.put("CarPicUrl", rel(r.s("carPicUrl")));
            v.fields.put("VehicleReverseUrl", rel(r.s("vehicleReverseUrl")));
            v.fields.put("TransportPermitNum", r.s("transportPermitNum"));
            v.fields.put("TransportPermitUrl", rel(r.s("transportPermitUrl")));
            v.fields.put("AxleNumber", r.s("axleNumber"));
            v.fields.put("DriverName", r.s("driverName").isEmpty() ? r.user.name : r.s("driverName"));
            v.fields.put("DriverMobile", r.s("mobileTel").isEmpty() ? r.user.mobile : r.s("mobileTel"));
            return new Backend.Ok(s.vehicleJson(v), "添加车辆成功");
        });
        b.auth("driver/UpdateTruck", r -> {
            Vehicle v = s.vehicle(r.user, r.s("id"));
            if (v.ship) throw fail("车辆不存在");
            Map<String, String> changes = new LinkedHashMap<>();
            change(changes, "TruckNumber", r.s("truckNumber").toUpperCase(Locale.ROOT), false);
            change(changes, "TruckType", r.s("truckType"), false);
            change(changes, "EmissionStand", r.s("emissionStand"), false);
            change(changes, "Length", r.s("length"), true);
            change(changes, "Ton", r.s("ton"), true);
            change(changes, "VehicleLicenceUrl", rel(r.s("vehicleLicenceUrl")), false);
            change(changes, "CarPicUrl", rel(r.s("carPicUrl")), false);
            change(changes, "VehicleReverseUrl", rel(r.s("vehicleReverseUrl")), false);
            change(changes, "AxleNumber", r.s("axleNumber"), true);
            change(changes, "TransportPermitNum", r.s("transportPermitNum"), false);
            change(changes, "TransportPermitUrl", rel(r.s("transportPermitUrl")), false);
            if (changes.containsKey("TruckNumber")) uniqueNumber(s, v, false, changes.get("TruckNumber"));
            boolean reaudit = false;
            for (Map.Entry<String, String> e : changes.entrySet()) {
                if (!e.getValue().equals(v.fields.get(e.getKey()))) reaudit = true;
                v.fields.put(e.getKey(), e.getValue());
            }
            setDriver(v, r.s("name"), r.s("mobile"));
            if (reaudit) {
                v.audit = 3;
                v.reject = "";
            }
            return new Backend.Ok(s.vehicleJson(v), "修改车辆信息成功");
        });
        b.auth("driver/ChangeDriver", r -> {
            Vehicle v = s.vehicle(r.user, r.s("id"));
            if (v.ship) throw fail("车辆不存在");
            setDriver(v, r.s("driverName"), r.s("mobileTel"));
            return new Backend.Ok(s.vehicleJson(v), "修改随车司机成功");
        });
        b.auth("driver/DeleteTruck", r -> {
            Vehicle v = s.vehicle(r.user, r.s("id"));
            if (v.ship) throw fail("车辆不存在");
            s.vehicles.remove(v.id);
            return new Backend.Ok("", "删除车辆成功");
        });
        b.auth("driver/GetTruck", r -> s.vehicleJson(s.vehicle(r.user, r.s("id"))));
        b.auth("driver/GetTruckList", r -> vehicles(s, r.user, false, "", ""));
        b.auth("Driver/GetTruckLists", r -> {
            List<Object> all = list(vehicles(s, r.user, false, r.s("trucknumber"), r.s("auditstatus")));
            return Store.arr(Store.page(all, r.i("pageindex", 1), r.i("pagesize", 10)));
        });
        b.auth("Driver/GetUserList", r -> {
            Map<String, JSONObject> drivers = new LinkedHashMap<>();
            String audit = r.s("auditstatus");
            User u = r.user;
            if (audit.isEmpty() || audit.equals(u.audit)) {
                drivers.put(u.mobile, o("Name", u.name, "MobileTel", u.mobile, "Registered", true));
            }
            for (Vehicle v : s.vehicles.values()) {
                if (v.owner != u || v.ship || !(audit.isEmpty() || audit.equals(String.valueOf(v.audit)))) continue;
                String mobile = v.fields.getOrDefault("DriverMobile", "");
                if (!mobile.isEmpty() && !drivers.containsKey(mobile)) {
                    drivers.put(mobile, o("Name", v.fields.getOrDefault("DriverName", ""), "MobileTel", mobile,
                            "Registered", s.users.containsKey(mobile)));
                }
            }
            JSONArray out = new JSONArray();
            for (JSONObject d : drivers.values()) if (d.optString("Name").contains(r.s("name"))) out.put(d);
            return out;
        });

        // ------------------------------------------------------------ ships
        b.auth("Driver/AddShip", r -> {
            String number = r.need("ShipNumber", "请输入船号");
            uniqueNumber(s, null, true, number);
            Vehicle v = newVehicle(s, r.user, true);
            for (String k : SHIP_KEYS) v.fields.put(k, r.s(k));
            v.fields.put("CockpitPosition", String.valueOf(r.i("CockpitPosition", 0)));
            v.fields.put("TaxiLicensePic", rel(r.s("TaxiLicenseUrl")));
            v.fields.put("ShipPhotosPic", rel(r.s("ShipPhotos")));
            return new Backend.Ok(s.vehicleJson(v), "添加船只成功");
        });
        b.auth("Driver/UpdateShip", r -> {
            Vehicle v = s.vehicle(r.user, r.s("id"));
            if (!v.ship) throw fail("船只不存在");
            Map<String, String> changes = new LinkedHashMap<>();
            for (String k : SHIP_KEYS) change(changes, k, r.s(k), false);
            changes.put("CockpitPosition", String.valueOf(r.i("CockpitPosition", 0)));
            change(changes, "TaxiLicensePic", rel(r.s("TaxiLicenseUrl")), false);
            change(changes, "ShipPhotosPic", rel(r.s("ShipPhotos")), false);
            if (changes.containsKey("ShipNumber")) uniqueNumber(s, v, true, changes.get("ShipNumber"));
            boolean reaudit = false;
            for (Map.Entry<String, String> e : changes.entrySet()) {
                if (!e.getValue().equals(v.fields.get(e.getKey()))) reaudit = true;
                v.fields.put(e.getKey(), e.getValue());
            }
            if (reaudit) {
                v.audit = 3;
                v.reject = "";
            }
            return new Backend.Ok(s.vehicleJson(v), "修改船只信息成功");
        });
        b.auth("driver/DeleteShip", r -> {
            Vehicle v = s.vehicle(r.user, r.s("id"));
            if (!v.ship) throw fail("船只不存在");
            s.vehicles.remove(v.id);
            return new Backend.Ok("", "删除船只成功");
        });
        b.auth("Driver/GetShipList", r -> vehicles(s, r.user, true, "", ""));

        // ------------------------------------------------------------ often-run cities and routes
        b.auth("driver/GetUserLineList", r -> {
            JSONArray out = new JSONArray();
            for (Line l : s.lines.values()) if (l.user == r.user) out.put(lineJson(s, l));
            return out;
        });
        b.auth("driver/AddUserLine", r -> {
            String sp = r.s("province"), sc = r.s("city"), ep = r.s("eprovince"), ec = r.s("ecity");
            if (sp.isEmpty() && sc.isEmpty()) throw fail("请选择城市");
            for (Line l : s.lines.values()) {
                if (l.user == r.user && l.startProvince.equals(sp) && l.startCity.equals(sc) && l.endProvince.equals(ep) && l.endCity.equals(ec)) {
                    throw fail(ep.isEmpty() && ec.isEmpty() ? "已添加过该城市" : "已添加过该线路");
                }
            }
            Line l = new Line();
            l.id = s.nextLine++;
            l.user = r.user;
            l.startProvince = sp;
            l.startCity = sc;
            l.endProvince = ep;
            l.endCity = ec;
            s.lines.put(l.id, l);
            return new Backend.Ok(lineJson(s, l), "添加成功");
        });
        b.auth("driver/DeleteUserLine", r -> {
            Line l = s.lines.get(r.l("id", 0));
            if (l == null || l.user != r.user) throw fail("线路不存在");
            s.lines.remove(l.id);
            return new Backend.Ok("", "删除成功");
        });

        // ------------------------------------------------------------ messages and feedback
        b.auth("Message/GetMsgInfos", r -> {
            List<Object> mine = new ArrayList<>();
            for (int i = s.msgs.size() - 1; i >= 0; i--) {
                Msg m = s.msgs.get(i);
                if (m.user == r.user && m.box == r.i("type", 0)) mine.add(s.msgJson(m));
            }
            return Store.arr(Store.page(mine, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        b.auth("Message/SetRead", r -> {
            msg(s, r.user, r.s("messageId")).read = true;
            return "";
        });
        b.auth("message/setAllIsReadNew", r -> {
            int n = 0;
            for (Msg m : s.msgs) {
                if (m.user == r.user && m.box == r.i("type", 0) && !m.read) {
                    m.read = true;
                    n++;
                }
            }
            return n;
        });
        b.auth("message/deletemessagebyid", r -> {
            s.msgs.remove(msg(s, r.user, r.s("id")));
            return new Backend.Ok("", "删除成功");
        });
        b.auth("Message/GetUserMsgCount", r -> {
            int n = 0;
            for (Msg m : s.msgs) if (m.user == r.user && !m.read) n++;
            return n;
        });
        b.auth("problem/insertproblem", r -> {
            String content = r.need("feedbackcontent", "请输入反馈意见");
            if (content.length() > 200) throw fail("反馈意见不能超过200字");
            s.feedback.add(o("ID", s.feedback.size() + 1, "UserID", r.user.id, "FeedbackPerson", r.s("feedbackperson"),
                    "FeedbackContent", content, "ProblemType", r.i("problemtype", 0), "CreateTime", Store.now()));
            return new Backend.Ok(s.feedback.size(), "反馈成功");
        });

        // ------------------------------------------------------------ location traces
        b.auth("Trace/Add", r -> {
            JSONObject content = new JSONObject(r.need("ContentType", "位置信息为空"));
            // {"userId":…,"traceInfos":[{longitude, latitude, address, time}, …]}
            JSONArray points = null;
            JSONArray keys = content.names();
            for (int i = 0; keys != null && i < keys.length() && points == null; i++) {
                points = content.optJSONArray(keys.getString(i));
            }
            int n = 0;
            for (int i = 0; points != null && i < points.length(); i++) {
                JSONObject p = points.optJSONObject(i);
                if (p == null) continue;
                double lat = 0, lng = 0;
                String address = "", time = "";
                JSONArray names = p.names();
                for (int k = 0; names != null && k < names.length(); k++) {
                    String key = names.getString(k), low = key.toLowerCase(Locale.ROOT);
                    if (low.contains("lat")) lat = p.optDouble(key, 0);
                    else if (low.contains("lng") || low.contains("lon")) lng = p.optDouble(key, 0);
                    else if (low.contains("addr")) address = p.optString(key);
                    else if (low.contains("time")) time = p.optString(key);
                }
                if (lat == 0 && lng == 0) continue;
                r.user.traces.add(o("Lat", lat, "Lng", lng, "Address", address,
                        "CreateTime", time.isEmpty() ? Store.now() : time.replace(' ', 'T')));
                n++;
            }
            return n;
        });
        b.auth("trace/GetDriverTraces", r -> {
            JSONArray out = new JSONArray();
            for (String mobile : r.s("mobileTels").split(",")) {
                mobile = mobile.trim();
                if (mobile.isEmpty()) continue;
                User d = s.byMobile(mobile);
                String name = d == null ? "" : d.name;
                for (Vehicle v : s.vehicles.values()) {
                    if (name.isEmpty() && v.owner == r.user && mobile.equals(v.fields.get("DriverMobile"))) name = v.fields.get("DriverName");
                }
                out.put(o("Name", name, "MobileTel", mobile, "Traces", s.tracesOf(mobile, "", true, 20)));
            }
            return out;
        });
    }

    static final String[] SHIP_KEYS = {"ShipNumber", "Ton", "ShipType", "Regnumber", "InspectionNubmer", "Length", "Width",
            "Equipment", "Route", "ConstructionTime", "MMSI"};

    private static Backend.Ok login(Store s, User u) {
        String token = s.newToken();
        s.tokens.put(token, u);
        return new Backend.Ok(o("Token", token, "UserID", String.valueOf(u.id), "UserType", u.type,
                "MobileTel", u.mobile, "Name", u.name, "AuditStatus", u.audit), "登录成功");
    }

    private static String mobile(Req r, String key) {
        String m = r.s(key);
        if (!m.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return m;
    }

    private static Vehicle newVehicle(Store s, User u, boolean ship) {
        Vehicle v = new Vehicle();
        v.id = s.nextVehicle++;
        v.owner = u;
        v.ship = ship;
        v.created = Store.now();
        s.vehicles.put(v.id, v);
        return v;
    }

    private static void uniqueNumber(Store s, Vehicle self, boolean ship, String number) {
        String key = ship ? "ShipNumber" : "TruckNumber";
        for (Vehicle v : s.vehicles.values()) {
            if (v != self && v.ship == ship && number.equalsIgnoreCase(v.fields.getOrDefault(key, ""))) {
                throw fail(ship ? "该船号已被添加" : "该车牌号已被添加");
            }
        }
    }

    /** Blank keeps a field; for the numeric fields the app also sends "0" to keep it. */
    private static void change(Map<String, String> changes, String key, String value, boolean zeroKeeps) {
        if (value.isEmpty() || zeroKeeps && Store.num(value) == 0) return;
        changes.put(key, value);
    }

    private static void setDriver(Vehicle v, String name, String mobile) {
        if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) throw fail("手机号码不正确");
        if (!name.isEmpty()) v.fields.put("DriverName", name);
        if (!mobile.isEmpty()) v.fields.put("DriverMobile", mobile);
    }

    private static JSONArray vehicles(Store s, User u, boolean ship, String number, String audit) {
        JSONArray out = new JSONArray();
        for (Vehicle v : s.vehicles.values()) {
            if (v.owner != u || v.ship != ship) continue;
            if (!number.isEmpty() && !v.fields.getOrDefault("TruckNumber", "").contains(number.toUpperCase(Locale.ROOT))) continue;
            if (!audit.isEmpty() && !audit.equals(String.valueOf(v.audit))) continue;
            out.put(s.vehicleJson(v));
        }
        return out;
    }

    private static List<Object> list(JSONArray a) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.opt(i));
        return out;
    }

    private static JSONObject lineJson(Store s, Line l) {
        JSONObject j = o("Id", l.id, "SProvince", s.areaName(l.startProvince), "SCity", s.areaName(l.startCity),
                "EProvince", s.areaName(l.endProvince), "ECity", s.areaName(l.endCity), "IsRoute", !(l.endProvince.isEmpty() && l.endCity.isEmpty()),
                "SProvinceId", l.startProvince, "SCityId", l.startCity, "EProvinceId", l.endProvince, "ECityId", l.endCity);
        if (l.startCity.isEmpty()) put(j, "SCity", "全省");
        return j;
    }

    private static Msg msg(Store s, User u, String id) {
        for (Msg m : s.msgs) if (m.user == u && String.valueOf(m.id).equals(id)) return m;
        throw fail("消息不存在");
    }
}
