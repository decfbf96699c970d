/*
 * Builds and sends the app's server calls. Each static method fills a new map with the named
 * fields that one endpoint expects. It hands the endpoint path, that map and three boolean flags
 * to a helper inherited from HttpRequest, then passes the returned string to
 * HttpResult.createWith. The methods keep no state of their own; the only shared value read here
 * is the session token from App, in loginOut and setallisread. Most calls use request with a
 * relative path, while requestMd5, requestUnlike, requestFace, match and idcard serve the
 * verification-code, absolute-address and image calls.
 */
package com.wt.here.core;

import com.wt.here.App;
import com.wt.here.http.HttpRequest;
import com.wt.here.http.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and calls the HttpRequest helpers unqualified through inheritance;
 * nothing here creates an instance, and each call builds its own map, so calls share no mutable
 * data.
 */
public class HttpService extends HttpRequest {
    /**
     * 获取app字典类型
     */
    public static HttpResult getAppDictType(String dictionaryName) {
        // The dictionary name string is sent unchanged under the single key codes, so any grouping
        // of several names has to be done by the caller before this point.
        Map<String, Object> params = new HashMap<>();
        params.put("codes", dictionaryName);
        return HttpResult.createWith(request("Dictionary/Get", false, params, true, false));
    }

    /**
     * The type key is the fixed value 0, the same value register sends. The fourth flag is false
     * here, as in getBackPassword, loginCode, checkVersion and findCityCode, while most other
     * endpoints in this class pass true.
     */
    public static HttpResult login(String mobileTel, String passWord) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("passWord", passWord);
        params.put("type", 0);
        return HttpResult.createWith(request("account/SignIn", false, params, false, false));
    }

    /**
     * 注销登录
     */
    public static HttpResult loginOut() {
        // The token is read from App when this runs and is sent as a form field, so the value that
        // goes out is whatever App holds at that moment; calling this after the stored token is
        // replaced changes what is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("Token", App.getToken());
        return HttpResult.createWith(request("account/SignOut", false, params, true, false));
    }

    /**
     * 修改密码
     */
    public static HttpResult changePassWord(String oldPassWord, String newPassWord) {
        // Both passwords go out exactly as given; nothing here compares them, trims them or
        // rejects empty input, so those checks belong to the caller or the server reply.
        Map<String, Object> params = new HashMap<>();
        params.put("oldPassWord", oldPassWord);
        params.put("newPassWord", newPassWord);
        return HttpResult.createWith(request("account/ChangePassWord", false, params, true, false));
    }

    /**
     * 获取验证码
     */
    public static HttpResult getVerificationCode(String mobileTel, String type) {
        // This goes through requestMd5 rather than the plain request helper. The type comes from
        // the caller, and a userType key is always present with a fixed value, unlike
        // getVerificationLoginCode, which sends no userType.
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("type", type);
        params.put("userType", "");
        return HttpResult.createWith(requestMd5("account/GetVerificationCode", false, params, true, false));
    }

    /**
     * 找回密码
     */
    public static HttpResult getBackPassword(String mobileTel, String vc, String newpwd) {
        // No old password is needed here: the mobile number and vc travel with the new password,
        // and the fourth flag is false, matching login.
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        params.put("newPassWord", newpwd);
        return HttpResult.createWith(request("account/GetBackPassword", false, params, false, false));
    }

    /**
     * 资质认证
     */
    public static HttpResult updateAuditInfo(String AvatarUrl, String name, String IdCard,
                                             String idCardUrl, String IdCardreverseUrl, String driverLicenceUrl,
                                             int userType, String CompanyName, String LegalPerson, String BizLicneseUrl,
                                             String CompanyAddress, String QualificationsNum, String qualificationsUrl,
                                             String PermitNumberUrl
    ) {
        // The fourteen arguments are copied one to one; only userType is an int, and the rest are
        // strings. The key strings are the wire names, with their own case and spelling (for
        // example BizLicneseUrl), so renaming a Java parameter is harmless, but editing a key
        // string changes what the server receives.
        Map<String, Object> params = new HashMap<>();

        params.put("AvatarUrl", AvatarUrl);
        params.put("name", name);
        params.put("IdCard", IdCard);
        params.put("idCardUrl", idCardUrl);
        params.put("IdCardreverseUrl", IdCardreverseUrl);
        params.put("driverLicenceUrl", driverLicenceUrl);
        params.put("userType", userType);
        params.put("CompanyName", CompanyName);
        params.put("LegalPerson", LegalPerson);
        params.put("BizLicneseUrl", BizLicneseUrl);
        params.put("CompanyAddress", CompanyAddress);
        params.put("QualificationsNum", QualificationsNum);
        params.put("qualificationsUrl", qualificationsUrl);
        params.put("PermitNumberUrl", PermitNumberUrl);


        return HttpResult.createWith(request("driver/UpdateAuditInfo", false, params, true, false));

    }


    /**
     * 上传图片
     */
    public static HttpResult uploadImg(String type, File path) {
        // The File object itself is stored under picture, not its path text; the fifth flag is
        // true here, which the plain string-field calls such as addTruck leave false.
        HashMap<String, Object> params = new HashMap<>();
        params.put("picture", path);

        // The folder value is concatenated into the path as it stands. For example, type "head"
        // gives file/Upload?folder=head, and characters such as & or spaces in type are passed
        // into the query unchanged.
        String s = request("file/Upload?folder=" + type, true, params, true, true);
        return HttpResult.createWith(s);
    }

    /**
     * 司机：添加车辆
     */
    public static HttpResult addTruck(
            String truckNumber, String typeId, String emissionStand,
            String length, String ton, String vehicleLicenceUrl,
            String carPicUrl, String driverName, String mobileTel,

            String AxleNumber, String TransportPermitNum, String TransportPermitUrl, String vehicleReverseUrl
    ) {
        // The typeId argument is sent under the key truckType, and the four later fields use keys
        // starting in lower case (axleNumber, transportPermitNum and so on) even though their Java
        // parameters start in upper case.
        HashMap<String, Object> params = new HashMap<>();
        params.put("truckNumber", truckNumber);
        params.put("truckType", typeId);
        params.put("emissionStand", emissionStand);
        params.put("length", length);
        params.put("ton", ton);
        params.put("vehicleLicenceUrl", vehicleLicenceUrl);
        params.put("carPicUrl", carPicUrl);
        params.put("driverName", driverName);
        // Driver name and phone go under driverName and mobileTel here, the same keys that
        // changeDriver uses, whereas updateTruck sends them as name and mobile.
        params.put("mobileTel", mobileTel);

        params.put("axleNumber", AxleNumber);
        params.put("transportPermitNum", TransportPermitNum);
        params.put("transportPermitUrl", TransportPermitUrl);
        params.put("vehicleReverseUrl", vehicleReverseUrl);
        return HttpResult.createWith(request("driver/AddTruck", false, params, true, false));
    }

    public static HttpResult addShip(String ShipNumber, String ton, String ShipType, String Regnumber,
                                     String InspectionNubmer, String Length, String Width, int CockpitPosition,
                                     String Equipment, String Route, String ConstructionTime, String TaxiLicenseUrl,
                                     String ShipPhotos, String MMSI) {
        // The keys match the parameter names as spelled, including InspectionNubmer. Length,
        // Width, ton and ConstructionTime are plain strings, so any number or date formatting
        // happens in the caller; CockpitPosition is the only int.
        HashMap<String, Object> params = new HashMap<>();

        params.put("ShipNumber", ShipNumber);
        params.put("ton", ton);
        params.put("ShipType", ShipType);
        params.put("Regnumber", Regnumber);
        params.put("InspectionNubmer", InspectionNubmer);
        params.put("Length", Length);
        params.put("Width", Width);
        params.put("CockpitPosition", CockpitPosition);
        params.put("Equipment", Equipment);
        params.put("Route", Route);
        params.put("ConstructionTime", ConstructionTime);
        params.put("TaxiLicenseUrl", TaxiLicenseUrl);
        params.put("ShipPhotos", ShipPhotos);
        params.put("MMSI", MMSI);
        return HttpResult.createWith(request("Driver/AddShip", false, params, true, false));

    }

    public static HttpResult updateShip(
            String id, String ShipNumber, String ton, String ShipType, String Regnumber,
            String InspectionNubmer, String Length, String Width, int CockpitPosition,
            String Equipment, String Route, String ConstructionTime, String TaxiLicenseUrl,
            String ShipPhotos, String MMSI) {
        // This carries the same keys as addShip plus id and posts to a different endpoint, so a
        // field added to one of the pair needs adding to the other to keep create and edit in
        // step.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("ShipNumber", ShipNumber);
        params.put("ton", ton);
        params.put("ShipType", ShipType);
        params.put("Regnumber", Regnumber);
        params.put("InspectionNubmer", InspectionNubmer);
        params.put("Length", Length);
        params.put("Width", Width);
        params.put("CockpitPosition", CockpitPosition);
        params.put("Equipment", Equipment);
        params.put("Route", Route);

        params.put("ConstructionTime", ConstructionTime);
        params.put("TaxiLicenseUrl", TaxiLicenseUrl);
        params.put("ShipPhotos", ShipPhotos);
        params.put("MMSI", MMSI);
        return HttpResult.createWith(request("Driver/UpdateShip", false, params, true, false));
    }

    /**
     * The map stays empty: no paging or filter fields are added on this side, unlike
     * getTruckOrders and the other page-based lists.
     */
    public static HttpResult getShipList() {
        HashMap<String, Object> params = new HashMap<>();
        return HttpResult.createWith(request("Driver/GetShipList", false, params, true, false));
    }

    /**
     * 司机：获取资质信息
     */
    public static HttpResult getFullInfo() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, so the endpoint path alone decides what the reply holds.
        return HttpResult.createWith(request("driver/GetFullInfo", false, params, true, false));
    }

    /**
     * 司机：获取车列表
     */
    public static HttpResult getTruckList() {
        HashMap<String, Object> params = new HashMap<>();
        // This uses the same empty map as getShipList, but its fifth flag is true where
        // getShipList passes false.
        return HttpResult.createWith(request("driver/GetTruckList", false, params, true, true));
    }

    /**
     * 司机UserLine列表
     */
    public static HttpResult getUserLineList() {
        HashMap<String, Object> params = new HashMap<>();
        return HttpResult.createWith(request("driver/GetUserLineList", false, params, true, true));
    }

    /**
     * 司机 新增路线
     */
    public static HttpResult addUserLine(String province, String city, String eprovince, String ecity) {
        // A route is described by two province and city pairs: province and city for the start,
        // and eprovince and ecity for the end, each sent as the caller's string.
        HashMap<String, Object> params = new HashMap<>();
        params.put("province", province);
        params.put("city", city);
        params.put("eprovince", eprovince);
        params.put("ecity", ecity);
        return HttpResult.createWith(request("driver/AddUserLine", false, params, true, false));
    }

    /**
     * 司机 删除路线
     */
    public static HttpResult deleteUserLine(String id) {
        HashMap<String, Object> params = new HashMap<>();
        // The id is sent as a string and is not checked here, so an empty or unknown id reaches
        // the server unchanged.
        params.put("id", id);
        return HttpResult.createWith(request("driver/DeleteUserLine", false, params, true, false));
    }

    /**
     * 获取车信息
     */
    public static HttpResult getTruck(String id) {
        HashMap<String, Object> params = new HashMap<>();
        // This is a single-record read by id; the reply comes back through HttpResult like every
        // other call.
        params.put("id", id);
        return HttpResult.createWith(request("driver/GetTruck", false, params, true, false));
    }

    /**
     * 修改车辆信息
     */
    public static HttpResult updateTruck(String truckNumber, String typeId, String emissionStand,
                                         String length, String ton, String vehicleLicenceUrl,
                                         String carPicUrl, String id, String driverName, String phone,
                                         String AxleNumber, String TransportPermitNum, String TransportPermitUrl, String vehicleReverseUrl
    ) {

        // The parameter order differs from addTruck: here id follows carPicUrl, and driverName and
        // phone come after it. Positional callers must therefore match this signature, because
        // mixing the two orders would not be caught, since every argument is a String.
        HashMap<String, Object> params = new HashMap<>();
        params.put("truckNumber", truckNumber);
        params.put("truckType", typeId);
        params.put("emissionStand", emissionStand);
        params.put("length", length);
        params.put("ton", ton);
        params.put("vehicleLicenceUrl", vehicleLicenceUrl);
        params.put("carPicUrl", carPicUrl);
        params.put("id", id);

        params.put("axleNumber", AxleNumber);
        params.put("transportPermitNum", TransportPermitNum);
        params.put("transportPermitUrl", TransportPermitUrl);
        // The driver name and phone go under name and mobile, not the driverName and mobileTel
        // keys that addTruck and changeDriver use.
        params.put("name", driverName);
        params.put("mobile", phone);
        params.put("vehicleReverseUrl", vehicleReverseUrl);

        return HttpResult.createWith(request("driver/UpdateTruck", false, params, true, false));
    }

    /**
     * 变更司机/手机号码
     * 请求参数
     * id   车Id
     * driverName  司机
     * mobileTel  手机号码
     */
    public static HttpResult changeDriver(String id, String driverName, String phoneNumber) {

        HashMap<String, Object> params = new HashMap<>();
        // The phoneNumber argument is sent under mobileTel, and id identifies the vehicle whose
        // driver is replaced.
        params.put("id", id);
        params.put("driverName", driverName);
        params.put("mobileTel", phoneNumber);
        return HttpResult.createWith(request("driver/ChangeDriver", false, params, true, false));
    }

    /**
     * 删除车辆
     */
    public static HttpResult deleteTruck(String id) {
        HashMap<String, Object> params = new HashMap<>();
        // The truck is removed by the id string alone; there is no check here that the id came
        // from getTruckList.
        params.put("id", id);
        return HttpResult.createWith(request("driver/DeleteTruck", false, params, true, false));
    }

    /**
     * 删除船舶
     */
    public static HttpResult deleteShip(String id) {
        HashMap<String, Object> params = new HashMap<>();
        // This mirrors deleteTruck with only the endpoint changed, and the id goes under the same
        // key.
        params.put("id", id);

        return HttpResult.createWith(request("driver/DeleteShip", false, params, true, false));
    }

    /**
     * 车辆配货单列表
     */
    public static HttpResult getTruckOrders(int pageNum) {
        HashMap<String, Object> params = new HashMap<>();
        // The page size is fixed at 10. For example, getTruckOrders(2) sends pageIndex 2 and
        // pageSize 10, and whether the first page is numbered 0 or 1 is fixed by the caller's
        // convention.
        params.put("pageIndex", pageNum);
        params.put("pageSize", 10);
        return
                HttpResult.createWith(request("order/GetTruckOrders", false, params, true, false));
    }

    /**
     * 司机物流单列表
     */
    public static HttpResult get(int pageNum, boolean isFinish) {
        HashMap<String, Object> params = new HashMap<>();
        // This sends isSigned as a Java boolean, so true and false select between the two kinds of
        // list on the same endpoint.
        params.put("pageIndex", pageNum);
        params.put("pageSize", 10);
        params.put("isSigned", isFinish);
        return
                HttpResult.createWith(request("order/Get", false, params, true, false));
    }

    /**
     * 司机物流单列表（不限结算状态）
     */
    public static HttpResult get(int pageNum) {
        HashMap<String, Object> params = new HashMap<>();
        // This uses the same endpoint and page size as the boolean overload, but isSigned carries
        // a String value instead of a boolean. Java picks between the two overloads by argument
        // count, so get(3) and get(3, false) put different values under isSigned.
        params.put("pageIndex", pageNum);
        params.put("pageSize", 10);
        params.put("isSigned", "");
        return
                HttpResult.createWith(request("order/Get", false, params, true, false));
    }

    /**
     * 司机: 配货
     */
    public static HttpResult truckAssign(String orderId, String truckInfos) {
        HashMap<String, Object> params = new HashMap<>();
        // The map holds only truckInfos, a string the caller has already formatted; the second
        // flag is true here, as in the other order-changing calls such as changeStatus and
        // truckOrder.
        params.put("truckInfos", truckInfos);
        return HttpResult.createWith(request("order/TruckAssign", true, params, true, false));
    }

    /**
     * 订单详情
     */
    public static HttpResult getDetail(String orderId) {
        HashMap<String, Object> params = new HashMap<>();

        // The order id goes under orderId as a string; the same key appears in cancelTruckOrder
        // and reTruckOrder, where it is a long.
        params.put("orderId", orderId);
        return HttpResult.createWith(request("order/GetDetail", false, params, true, false));

    }

    /**
     * 更改订单状态
     */
    public static HttpResult changeStatus(String subOrderId, String orderStatus, String path) {
        HashMap<String, Object> params = new HashMap<>();
        // The path argument is a String sent under LoadedPic, unlike uploadImg, where a File
        // object is placed in the map.
        params.put("subOrderId", subOrderId);
        params.put("orderStatus", orderStatus);
        params.put("LoadedPic", path);

        return
                HttpResult.createWith(request("order/ChangeStatus", true, params, true, true));

    }


    /**
     * 收货单上传
     */
    public static HttpResult subOrderSign(String subOrderId, String paths, String text) {
        HashMap<String, Object> params = new HashMap<>();
        // The paths argument is sent under materialUrl and the free text under remark; both are
        // single strings taken as given.
        params.put("subOrderId", subOrderId);
        params.put("materialUrl", paths);
        params.put("remark", text);
        return
                HttpResult.createWith(request("order/SubOrderSign", true, params, true, true));
    }

    /*消息中心*/
    public static HttpResult message(int pageNum, int type) {
        HashMap<String, Object> params = new HashMap<>();
        // The page size is fixed at 10, and type is an int sent as given to choose which messages
        // are listed; deleteMessageByid and setRead act on single entries.
        params.put("pageIndex", pageNum);
        params.put("pageSize", 10);
        params.put("type", type);
        return
                HttpResult.createWith(request("Message/GetMsgInfos", false, params, true, false));
    }

    /**
     * 已读
     */
    public static HttpResult setRead(String messageId) {
        HashMap<String, Object> params = new HashMap<>();
        // Marks one message by its id. The second and fifth flags are true here, while the similar
        // setallisread passes false and false.
        params.put("messageId", messageId);
        return
                HttpResult.createWith(request("Message/SetRead", true, params, true, true));
    }

    /**
     * 上传位置
     */
    public static HttpResult uploadLocation(String content) {
        Map<String, Object> params = new HashMap<>();
        // The whole content string travels as a form field whose key is ContentType, so callers
        // must have built the full location payload into it before calling.
        params.put("ContentType", content);

        return
                HttpResult.createWith(request("Trace/Add", true, params, true, false));

    }


    /**
     * 获取版本信息
     */

    public static HttpResult checkVersion() {
        Map<String, Object> params = new HashMap<>();
        // The VersionType value is a fixed string, so every check from this app asks about the
        // same version track, and the fourth flag is false, as in login.
        params.put("VersionType", "android_hc");
        return HttpResult.createWith(request("Version/GetVersionInfoByVersionType", false, params, false, true));
    }

    /**
     * 获取网点配货单
     */
    public static HttpResult getUnAssignedOrders(int pageNum) {
        Map<String, Object> params = new HashMap<>();
        // The page size is fixed at 10, like the other order lists, and pageNum is sent as given.
        params.put("pageIndex", pageNum);
        params.put("pageSize", 10);
        return HttpResult.createWith(request("order/GetUnAssignedOrders", false, params, true, false));
    }

    /**
     * 删除消息
     */
    public static HttpResult deleteMessageByid(String id) {
        Map<String, Object> params = new HashMap<>();
        // The endpoint path is written in lower case here, unlike the Message/ prefix used by
        // message and setRead; the path string is passed exactly as written.
        params.put("id", id);
        return HttpResult.createWith(request("message/deletemessagebyid", false, params, true, false));
    }

    /**
     * 消息已读
     */
    public static HttpResult setallisread(int type) {
        Map<String, Object> params = new HashMap<>();
        // The current token is put into the map by hand, as in loginOut, and type picks the group
        // of messages that all get marked.
        params.put("token", App.getToken());
        params.put("type", type);
        return HttpResult.createWith(request("message/setAllIsReadNew", false, params, true, false));
    }

    /**
     * 提交意见
     */
    public static HttpResult insertproblem(String feedbackperson, String feedbackcontent) {
        Map<String, Object> params = new HashMap<>();
        params.put("feedbackperson", feedbackperson);
        params.put("feedbackcontent", feedbackcontent);
        // The problemtype key is always the fixed value 0, so callers can only choose the person
        // and the content.
        params.put("problemtype", 0);
        return HttpResult.createWith(request("problem/insertproblem", false, params, true, false));
    }

    /**
     * 验证注册验证码
     */

    public static HttpResult checkVC(String mobileTel, String vc) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        // The type is the fixed string ZC, whereas getVerificationCode takes its type from the
        // caller. The path carries a V2 prefix, like register and modifyavatar.
        params.put("type", "ZC");
        return HttpResult.createWith(request("V2/Account/CheckVC", false, params, true, false));
    }

    /**
     * 注册
     */
    public static HttpResult register(String mobileTel, String passWord, int typenew) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("passWord", passWord);
        // The type is fixed at 0, as in login, and registerApp is the fixed value 1; only typenew
        // varies with the caller.
        params.put("type", 0);
        params.put("typenew", typenew);
        params.put("registerApp", 1);
        return HttpResult.createWith(request("V2/Account/Register1", false, params, true, false));
    }

    /**
     * 修改头像
     */
    public static HttpResult modifyavatar(String id, String AvatarUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // The avatar address goes under avatarPath here, while updateAuditInfo sends its avatar
        // under AvatarUrl.
        params.put("avatarPath", AvatarUrl);
        return HttpResult.createWith(request("V2/Account/Modifyavatar", false, params, true, false));
    }

    /**
     * 订单轨迹
     */
    public static HttpResult getTraces(String orderid) {

        Map<String, Object> params = new HashMap<>();
        // The key is the all-lower-case orderid, not the orderId used by getDetail; the second and
        // fifth flags are both true.
        params.put("orderid", orderid);
        return HttpResult.createWith(request("trace/GetTraces", true, params, true, true));
    }

    /**
     * 余额记录
     */
    public static HttpResult tranDetails(int page, String tranType) {
        Map<String, Object> params = new HashMap<>();
        // This shares its keys and page size of 10 with tranDetails(String, int), but its path
        // starts with Wallet rather than wallet. Java picks between the two overloads by argument
        // order, so (1, "x") and ("x", 1) reach different path strings.
        params.put("pageIndex", page);
        params.put("pageSize", 10);
        params.put("tranType", tranType);
        return HttpResult.createWith(request("Wallet/TranDetails", false, params, true, true));
    }

    /**
     * 账户余额
     */
    public static HttpResult details() {
        Map<String, Object> params = new HashMap<>();
        // This is an empty-map call to Wallet/Detail; detail() sends the same empty map to
        // wallet/Detail with the same flags.
        return HttpResult.createWith(request("Wallet/Detail", false, params, true, true));
    }

    /**
     * 订单收款记录
     */
    public static HttpResult getDriverPayOrders(int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        // The page size is 15 here, not the 10 used by most lists, so page numbers from other
        // screens do not line up with this one.
        params.put("pageSize", 15);

        return HttpResult.createWith(request("Order/GetDriverPayOrders", false, params, true, true));
    }

    /**
     * 司机订单收费列表
     */
    public static HttpResult getDriverPayOrdersList(int page, int year, int month) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", page);
        params.put("pageSize", 15);
        params.put("year", year);
        params.put("month", month);
        // The year and month are ints sent as given, with no range check here, so month 0 or month
        // 13 goes out unchanged.
        return HttpResult.createWith(request("Order/GetDriverPayOrdersList", false, params, true, true));
    }

    /**
     * 获取银行卡信息
     */
    public static HttpResult getBank(String cardnum) {
        Map<String, Object> params = new HashMap<>();
        params.put("cardnum", cardnum);
        // This uses requestUnlike with a full absolute address instead of a relative path, and
        // only the card number is sent.
        return HttpResult.createWith(requestUnlike("http://apis.baidu.com/3023/bank/bin", false, params, true, true));
    }

    /**
     * 添加银行卡
     */
    public static HttpResult getBankCardBound(String IdCard, String bankName, String userName) {
        Map<String, Object> params = new HashMap<>();
        params.put("IdCard", IdCard);
        params.put("bankName", bankName);
        params.put("userName", userName);
        // The card-holder name and ID number go under userName and IdCard; no card number key is
        // set in this call, unlike bankCardBoundNew's accountNo.
        return HttpResult.createWith(request("wallet/BankCardBound", false, params, true, true));
    }

    /**
     * 获取推荐运货单
     */
    public static HttpResult getRecommendOrders(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", page);
        // The page size is fixed at 10, and page is sent as given.
        params.put("pageSize", 10);

        return HttpResult.createWith(request("order/GetRecommendOrders", false, params, true, true));
    }

    /**
     * 大货 获取运单
     */
    public static HttpResult getLogisticBills(long orderId) {
        Map<String, Object> params = new HashMap<>();
        // The long argument named orderId is sent under the key logisticId.
        params.put("logisticId", orderId);
        return HttpResult.createWith(request("order/GetLogisticBills", false, params, true, true));
    }

    /**
     * 取消配货
     */
    public static HttpResult cancelTruckOrder(long orderId) {
        Map<String, Object> params = new HashMap<>();
        // The order id is a long here; truckOrder sends the same key as a String.
        params.put("orderId", orderId);
        return HttpResult.createWith(request("order/CancelTruckOrder", true, params, true, true));
    }

    /**
     * 重新配货
     */
    public static HttpResult reTruckOrder(long orderId, Float preCost) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // The Float preCost is boxed, so it may be null; HashMap accepts a null value, and what
        // goes out for it is then decided inside request.
        params.put("preCost", preCost);
        return HttpResult.createWith(request("order/ReTruckOrder", true, params, true, true));
    }

    /**
     * 自动配货
     */
    public static HttpResult truckOrder(String orderID, Float preCost) {
        HashMap<String, Object> params = new HashMap<>();
        // This sends the same two keys as reTruckOrder to a different endpoint, but orderID is a
        // String here, not a long.
        params.put("orderId", orderID);
        params.put("preCost", preCost);
        return HttpResult.createWith(request("order/TruckOrder", true, params, true, true));
    }


    /**
     * 获取数量统计
     */
    public static HttpResult getLogisticStat() {
        HashMap<String, Object> params = new HashMap<>();
        // This is an empty-map statistics call; getLogisticStatCount targets a different path and
        // passes a false fifth flag where this one passes true.
        return HttpResult.createWith(request("order/GetLogisticStat", false, params, true, true));
    }


    /**
     * 获取司机位置
     */
    public static HttpResult getDriverTraces(String mobileTels) {
        HashMap<String, Object> params = new HashMap<>();
        // All phone numbers travel in the one mobileTels string value; this method does not split
        // or join them.
        params.put("mobileTels", mobileTels);
        return HttpResult.createWith(request("trace/GetDriverTraces", false, params, true, true));
    }

    /**
     * 余额记录
     */
    public static HttpResult tranDetails(String tranType, int pageIndex) {
        HashMap<String, Object> params = new HashMap<>();
        // This is the String-first overload; see the other tranDetails for how it differs.
        params.put("tranType", tranType);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        return HttpResult.createWith(request("wallet/TranDetails", false, params, true, true));
    }

    /**
     * 我的账户
     */
    public static HttpResult detail() {
        HashMap<String, Object> params = new HashMap<>();
        // This is an empty-map account read on the lower-case wallet/Detail path.
        return HttpResult.createWith(request("wallet/Detail", false, params, true, true));
    }

    /**
     * 添加银行卡
     */
    public static HttpResult bankCardBoundNew(String accountNo, String bankName, String userName, String IdCard, String Bank) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        params.put("bankName", bankName);
        params.put("userName", userName);
        params.put("IdCard", IdCard);
        params.put("Bank", Bank);
        // The account fields are sent as given; the final argument goes under the capitalised key
        // Bank, separate from bankName.
        return HttpResult.createWith(request("wallet/BankCardBoundNew", false, params, true, true));
    }


    /**
     * 添加公对公
     */

    public static HttpResult companyCardBoundBankCode(String accountNo, String bankName, String userName, String IdCard,
                                                      String bank, String bankCode, String city) {
        // This is like bankCardBoundNew but uses a lower-case bank key and adds bankCode and city,
        // all sent under their own names.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        params.put("bankName", bankName);
        params.put("userName", userName);
        params.put("IdCard", IdCard);
        params.put("bank", bank);
        params.put("bankCode", bankCode);
        params.put("city", city);

        return HttpResult.createWith(request("wallet/CompanyCardBoundBankCode", false, params, true, true));
    }

    /**
     * 获取银行卡List
     */
    public static HttpResult betAccountBankName() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, so the reply depends only on the path.
        return HttpResult.createWith(request("wallet/GetAccountBankName", false, params, true, true));
    }

    /**
     * 获取开户地城市ID
     */
    public static HttpResult getCityId(String city) {
        HashMap<String, Object> params = new HashMap<>();
        // The city name string is sent as given; getAccountBankCode later takes a city id under
        // the same key city.
        params.put("city", city);
        return HttpResult.createWith(request("wallet/GetCityId", false, params, true, true));
    }

    /**
     * 根据银行编码.开户行地和检索获取开户行名称
     */
    public static HttpResult getAccountBank(int pageIndex, int pageSize, String code, String wd) {
        HashMap<String, Object> params = new HashMap<>();
        // Only this list takes its page size from the caller; the other paged calls fix it at 5,
        // 10, 15 or 20.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("code", code);
        params.put("wd", wd);
        return HttpResult.createWith(request("wallet/GetAccountBank", false, params, true, true));
    }

    /**
     * 根据城市ID获取支行
     */
    public static HttpResult getAccountBankCode(int page, String bankName, String cityId, String wd) {
        HashMap<String, Object> params = new HashMap<>();
        // The cityId argument goes under the key city, and the page size is fixed at 20, the
        // largest in this class.
        params.put("bankName", bankName);
        params.put("city", cityId);
        params.put("wd", wd);
        params.put("pageIndex", page);
        params.put("pageSize", 20);
        return HttpResult.createWith(request("wallet/GetAccountBankCode", false, params, true, true));
    }

    /**
     * 修改独立支付密码
     */
    public static HttpResult changeThePassWord(String oldPassWord, String newPassWord) {
        HashMap<String, Object> params = new HashMap<>();
        // Both values go out exactly as given; nothing here checks that they differ.
        params.put("oldPassWord", oldPassWord);
        params.put("newPassWord", newPassWord);
        return HttpResult.createWith(request("wallet/ChangeThePassWord", false, params, true, true));
    }

    /**
     * 设置独立支付密码
     */
    public static HttpResult changeSetPassWord(String oldPassWord) {
        HashMap<String, Object> params = new HashMap<>();
        // The single argument is sent under the key oldPassWord, even though this is the set call.
        params.put("oldPassWord", oldPassWord);
        return HttpResult.createWith(request("wallet/ChangeSetPassWord", false, params, true, true));
    }

    /**
     * 找回支付密码
     */
    public static HttpResult getBackThePassword(String accountNo, String userName, String mobileTel, String vc) {
        HashMap<String, Object> params = new HashMap<>();
        // The account number, holder name, phone and code are all plain strings, and none of them
        // is checked here.
        params.put("accountNo", accountNo);
        params.put("userName", userName);
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        params.put("newPassWord", "");
        return HttpResult.createWith(request("wallet/GetBackThePassword", false, params, true, true));
    }

    /**
     * 验证独立支付密码
     */
    public static HttpResult checkThePassWord(String passWord) {
        HashMap<String, Object> params = new HashMap<>();
        // The password is sent as given in the form field passWord, and the outcome is read from
        // the HttpResult.
        params.put("passWord", passWord);
        return HttpResult.createWith(request("wallet/CheckThePassWord", false, params, true, true));
    }

    /**
     * 判断是否设置密码
     */
    public static HttpResult getThePassWord() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty; the reply is what tells whether a password exists.
        return HttpResult.createWith(request("wallet/GetThePassWord", false, params, true, true));
    }

    /**
     * 创建支付流水
     */
    public static HttpResult createPayTransactionAdo(double amout, String sn) {
        HashMap<String, Object> params = new HashMap<>();
        // The double amount is boxed into the map unchanged, and sn is sent under the key id.
        params.put("amount", amout);
        params.put("id", sn);
        return HttpResult.createWith(request("wallet/CreatePayTransactionAdo", false, params, true, true));
    }

    /**
     * 钱包支付
     */
    public static HttpResult transactionWallerPay(double amount, String sn, int companyid) {
        HashMap<String, Object> params = new HashMap<>();
        // This shares its path and keys with TransactionWallerPay, but takes the id as a String
        // and passes true as the fifth flag, where that method passes false.
        params.put("amount", amount);
        params.put("id", sn);
        params.put("companyid", companyid);
        return HttpResult.createWith(request("Wallet/TransactionWallerPay", false, params, true, true));
    }

    /**
     * 获取账户名称
     */
    public static HttpResult getAccountNo() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty; only the path selects the reply.
        return HttpResult.createWith(request("wallet/GetAccountNo", false, params, true, true));

    }

    /**
     * 我的银行卡列表
     */
    public static HttpResult getAccountBoundList() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty; the account list comes back in the reply.
        return HttpResult.createWith(request("wallet/GetAccountBoundList", false, params, true, true));
    }

    public static HttpResult removeBoundByCUPNo(String accountNo) {
        // One bound account is removed, identified by the accountNo string alone.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        return HttpResult.createWith(request("wallet/RemoveBoundByCUPNo", false, params, true, true));
    }

    public static HttpResult removeThePassWord() {
        // This sends an empty map, so nothing identifies the password beyond the path.
        HashMap<String, Object> params = new HashMap<>();
        return HttpResult.createWith(request("wallet/RemoveThePassWord", false, params, true, true));
    }

    public static HttpResult getDateTimes() {
        // The map is empty; the reply comes from the path alone.
        HashMap<String, Object> params = new HashMap<>();
        return HttpResult.createWith(request("wallet/GetDateTimes", false, params, true, true));
    }

    /**
     * 登录验证码
     */
    public static HttpResult getVerificationLoginCode(String mobileTel, String type) {
        HashMap<String, Object> params = new HashMap<>();
        // This goes through requestMd5 like getVerificationCode, but sends only mobileTel and
        // type, with no userType key.
        params.put("mobileTel", mobileTel);
        params.put("type", type);
        return HttpResult.createWith(requestMd5("Account/GetVerificationLoginCode", false, params, true, false));
    }

    /**
     * 登录验证码登录
     */
    public static HttpResult loginCode(String mobileTel, String vc) {
        HashMap<String, Object> params = new HashMap<>();
        // The mobile number and code replace the password of login, and the fourth flag is false,
        // matching login.
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        return HttpResult.createWith(request("Account/LoginCode", false, params, false, false));
    }


    /**
     * 司机支付宝充值
     */
    public static HttpResult aliBondTradeCreate(String money) {
        HashMap<String, Object> params = new HashMap<>();
        // The amount is a String here, so its formatting is the caller's job; it is not converted
        // to a number.
        params.put("money", money);
        return HttpResult.createWith(request("Pay/AliBondTradeCreate", false, params, true, false));
    }

    /**
     * 保证金 提现
     */
    public static HttpResult boundOut() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, but the second flag is true, as in the other calls that change wallet
        // or order state.
        return HttpResult.createWith(request("wallet/BondOut", true, params, true, false));
    }

    /**
     * 保证金 退回
     */
    public static HttpResult boundOutCancel() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty and the flags match boundOut; only the path differs.
        return HttpResult.createWith(request("wallet/bondOutCancel", true, params, true, false));
    }

    /**
     * 获取司机保证金
     */
    public static HttpResult getBondAmount() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, and the amount comes back in the reply.
        return HttpResult.createWith(request("wallet/GetBondAmount", false, params, true, false));
    }


    /**
     * 获取F类网点单
     */
    public static HttpResult getAll(int page, String province, String area, String city,
                                    String endProvince, String endArea, String endCity, boolean isBack
    ) {
        HashMap<String, Object> params = new HashMap<>();

        // The start fields use the keys spro, scity and scaton, and the end fields use dpro, dcity
        // and dcaton; the argument named area goes under scity and the one named city goes under
        // scaton.
        params.put("spro", province);
        params.put("scity", area);
        params.put("scaton", city);
        params.put("dpro", endProvince);
        params.put("dcity", endArea);
        params.put("dcaton", endCity);
        params.put("pageIndex", page);
        params.put("pageSize", 10);
        // The isBack boolean is sent under route, and the page size is fixed at 10.
        params.put("route", isBack);
        return HttpResult.createWith(request("order/GetAll", false, params, true, false));
    }

    /**
     * 获取F类网点单
     */
    public static HttpResult getPriceTypeAll(int page, String province, String area, String city,
                                             String endProvince, String endArea, String endCity, boolean isBack, Integer priceType
    ) {
        HashMap<String, Object> params = new HashMap<>();

        // This has the same start, end, paging and route mapping as getAll.
        params.put("spro", province);
        params.put("scity", area);
        params.put("scaton", city);
        params.put("dpro", endProvince);
        params.put("dcity", endArea);
        params.put("dcaton", endCity);
        params.put("pageIndex", page);
        params.put("pageSize", 10);
        params.put("route", isBack);
        // The priceType argument is a boxed Integer and may be null; only this key separates the
        // call from getAll besides the path.
        params.put("priceType", priceType);
        return HttpResult.createWith(request("order/GetPriceTypeAll", false, params, true, false));
    }


    /**
     * 改变订单状态
     */
    public static HttpResult changeOrderStatus(String orderId, String type) {
        HashMap<String, Object> params = new HashMap<>();

        // The orderId argument is sent as logisticId, and type is sent as orderStatus.
        params.put("logisticId", orderId);
        params.put("orderStatus", type);

        return HttpResult.createWith(request("order/ChangeOrderStatus", false, params, true, true));
    }

    /**
     * 获取发货地
     */
    public static HttpResult getLogisticAddress(String type) {
        HashMap<String, Object> params = new HashMap<>();
        // The argument named type is sent under the key orderId.
        params.put("orderId", type);
        return HttpResult.createWith(request("order/GetLogisticAddress", false, params, true, true));
    }

    /**
     * 获取配货单方式
     */
    public static HttpResult truckOrderPriceType(String type) {
        HashMap<String, Object> params = new HashMap<>();
        // As in getLogisticAddress, the argument named type is sent under orderId.
        params.put("orderId", type);
        return HttpResult.createWith(request("order/TruckOrderPriceType", false, params, true, true));

    }

    /**
     * 获取图片信息
     */
    public static HttpResult getImageInfos() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, and the reply carries the image details.
        return HttpResult.createWith(request("File/GetImageInfos", false, params, true, true));
    }

    /**
     * 人脸匹配
     */
    public static HttpResult faceCompare(File image1, File image2, String accessToken) {
        // No map is built here: both image files and the access token go straight to the inherited
        // match helper, and its string result is wrapped like every other reply.
        return HttpResult.createWith(match(image1, image2, accessToken));
    }

    /**
     * 用 AK SK 获取 access token
     */
    public static HttpResult initAccessTokenWithAkSk(String client_id, String client_secret) {
        HashMap<String, Object> params = new HashMap<>();
        // grant_type is fixed to client_credentials, the OAuth 2.0 client-credentials grant, so
        // only the id and secret vary; this call uses requestFace with an absolute address, a true
        // second flag and a false fourth flag.
        params.put("grant_type", "client_credentials");
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        return HttpResult.createWith(requestFace("https://aip.baidubce.com/oauth/2.0/token", true, params, false, true));
    }

    /**
     * 身份证识别
     */
    public static HttpResult ocrIdcard(File image, String accessToken, String type) {
        // The file, token and type pass straight to the inherited idcard helper; the type string
        // is not checked here.
        return HttpResult.createWith(idcard(image, accessToken, type));
    }

    /**
     * 获取消息是否有未读
     */
    public static HttpResult getUserMsgCount() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty; the reply carries the unread count.
        return HttpResult.createWith(request("Message/GetUserMsgCount", false, params, true, true));
    }


    /**
     * 获取点击记录
     */
    public static HttpResult getClickRecords(String logisticId) {
        HashMap<String, Object> params = new HashMap<>();
        // This reads records for one logisticId; insertClickRecord writes to the same key on a
        // different path.
        params.put("logisticId", logisticId);
        return HttpResult.createWith(request("Driver/GetClickRecords", false, params, true, true));
    }

    /**
     * 记录点击
     */
    public static HttpResult insertClickRecord(String logisticId) {
        HashMap<String, Object> params = new HashMap<>();
        // This adds one record for the given logisticId, using the same flags as getClickRecords.
        params.put("logisticId", logisticId);
        return HttpResult.createWith(request("Driver/InsertClickRecord", false, params, true, true));
    }

    /**
     * 获取城市代码
     */
    public static HttpResult findCityCode(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        // This uses requestUnlike with a full absolute address and a false fourth flag; only the
        // code string is sent.
        return HttpResult.createWith(requestUnlike("http://api.cargo-service.example/Open/Order/FindCityCode", false, params, false, true));
    }

    /**
     * 我的账户注销
     */
    public static HttpResult cancellation() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, so the account is identified only by whatever request attaches.
        return HttpResult.createWith(request("Account/Cancellation", false, params, true, true));
    }

    /**
     * 司机支付信息结合接口
     */
    public static HttpResult getCustomerOrderInfo(String orderid) {
        HashMap<String, Object> params = new HashMap<>();
        // The key is the all-lower-case orderid, as in getTraces.
        params.put("orderid", orderid);
        return HttpResult.createWith(request("Order/GetCustomerOrderInfo", false, params, true, false));
    }

    /**
     * 司机大货端，运单列表统计
     */
    public static HttpResult getLogisticStatCount() {
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, and the fifth flag is false, unlike getLogisticStat.
        return HttpResult.createWith(request("Order/GetLogisticStatCount", false, params, true, false));
    }

    /**
     * 获取大货端干线运单列表
     */
    public static HttpResult getJxzAppList(int pageIndex, String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        // The page size is fixed at 5, and status carries the caller's type string unchanged.
        params.put("pageSize", 5);
        params.put("status", type);
        return HttpResult.createWith(request("Order/GetJxzAppList", false, params, true, false));
    }

    /**
     * 获取大货端运单列表
     */
    public static HttpResult getYwcAppList(int pageIndex, String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        // This sends the same keys and page size as getJxzAppList, and only the endpoint differs.
        params.put("pageSize", 5);
        params.put("status", type);
        return HttpResult.createWith(request("Order/GetYwcAppList", false, params, true, false));
    }


    /**
     * 大货端： 装货确认
     */
    public static HttpResult orderStatusLoaded(String subOrderID, String loadedPic,
                                               String grossWeight, String netWeigth, String tareWeight) {

        // The netWeigth argument is sent under NetWeight. The weights stay strings, so their
        // number format is set by the caller.
        HashMap<String, Object> params = new HashMap<>();
        params.put("subOrderID", subOrderID);
        params.put("LoadedPic", loadedPic);
        params.put("GrossWeight", grossWeight);
        params.put("NetWeight", netWeigth);
        params.put("TareWeight", tareWeight);
        return HttpResult.createWith(request("Order/OrderStatusLoaded", false, params, true, false));
    }

    /**
     * 大货端： 卸货确认
     */
    public static HttpResult orderStatusArrived(String subOrderID, String loadedPic,
                                                String grossWeight, String netWeigth, String tareWeight) {

        // The unloading photo goes under materialUrl, and the weights go under the UnLoading keys
        // and UnTareWeight, not the Loaded-side keys.
        HashMap<String, Object> params = new HashMap<>();
        params.put("subOrderID", subOrderID);
        params.put("materialUrl", loadedPic);
        params.put("UnLoadingGrossWeight", grossWeight);
        params.put("UnLoadingNetWeight", netWeigth);
        params.put("UnTareWeight", tareWeight);
        return HttpResult.createWith(request("Order/OrderStatusArrived", false, params, true, false));
    }

    /**
     * 司机子订单中分，装货确认
     */
    public static HttpResult updateOrderStatusLoaded(String subOrderID, String loadedPic,
                                                     String grossWeight, String netWeigth, String tareWeight) {

        // The keys match orderStatusLoaded except that the id goes under logisticid instead of
        // subOrderID, and the call targets a different path.
        HashMap<String, Object> params = new HashMap<>();
        params.put("logisticid", subOrderID);
        params.put("LoadedPic", loadedPic);
        params.put("GrossWeight", grossWeight);
        params.put("NetWeight", netWeigth);
        params.put("TareWeight", tareWeight);
        return HttpResult.createWith(request("Order/UpdateOrderStatusLoaded", false, params, true, false));
    }

    /**
     * 大货端： 卸货确认
     */
    public static HttpResult OrderStatusArrived(String subOrderID, String loadedPic,
                                                String grossWeight, String netWeigth, String tareWeight) {

        // This body is the same as orderStatusArrived; Java keeps both because method names are
        // case-sensitive, so either spelling sends the same request.
        HashMap<String, Object> params = new HashMap<>();
        params.put("subOrderID", subOrderID);
        params.put("materialUrl", loadedPic);
        params.put("UnLoadingGrossWeight", grossWeight);
        params.put("UnLoadingNetWeight", netWeigth);
        params.put("UnTareWeight", tareWeight);
        return HttpResult.createWith(request("Order/OrderStatusArrived", false, params, true, false));
    }


    /**
     * 大货端： 获取大货运单详情
     */
    public static HttpResult OrderStatusArrived(String orderId) {
        // This one-argument overload shares its name with the five-argument unloading call, yet it
        // reads GetLogisticDetail; Java chooses between them by argument count alone.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return HttpResult.createWith(request("Order/GetLogisticDetail", false, params, true, false));
    }


    /**
     * 运单变为在场
     */
    public static HttpResult wayBillChangeOrderStatus(String logisticId, String orderStatus) {
        HashMap<String, Object> params = new HashMap<>();
        // This posts to the same endpoint as changeOrderStatus, but with a true second flag and
        // the status key set to the fixed value Presence.
        params.put("logisticId", logisticId);
        params.put("orderStatus", "Presence");
        return HttpResult.createWith(request("Order/ChangeOrderStatus", true, params, true, true));
    }

    /**
     * 点击取消配货
     */
    public static HttpResult cncelLogisticOrder(String logisticId, String cancelreason) {
        HashMap<String, Object> params = new HashMap<>();
        // The reason text is sent as given under cancelreason.
        params.put("logisticId", logisticId);
        params.put("cancelreason", cancelreason);
        return HttpResult.createWith(request("Order/CancelLogisticOrder", false, params, true, false));
    }

    /**
     * 获取用户下的司机信息
     */
    public static HttpResult getUserList(String name, int auditStatus) {
        HashMap<String, Object> params = new HashMap<>();
        // The key auditstatus is all lower case here, and the int is sent unchanged.
        params.put("name", name);
        params.put("auditstatus", auditStatus);
        return HttpResult.createWith(request("Driver/GetUserList", false, params, true, false));
    }

    /**
     * 获取用户下的可同步车辆信息
     */
    public static HttpResult getTruckLists(String truckNumber, int auditStatus, int pageIndex) {
        HashMap<String, Object> params = new HashMap<>();
        // The keys here are all lower case (trucknumber, pageindex, pagesize), unlike the
        // mixed-case pageIndex and pageSize used elsewhere, and the page size is 10.
        params.put("trucknumber", truckNumber);
        params.put("auditstatus", auditStatus);
        params.put("pageindex", pageIndex);
        params.put("pagesize", 10);
        return HttpResult.createWith(request("Driver/GetTruckLists", false, params, true, false));
    }

    /**
     * 获取用户钱包三大提现账户流水信息
     */
    public static HttpResult GetAccountList() {
        // The map is empty, and the list comes back in the reply.
        HashMap<String, Object> params = new HashMap<>();
        return HttpResult.createWith(request("Wallet/GetAccountList", false, params, true, false));
    }

    /**
     * 获取用户指定账户流水情况（入账，出款，冻结）
     */
    public static HttpResult GetAccountDetails(String tranType, String sTime, String eTime,
                                               int companyid, int pageIndex) {
        HashMap<String, Object> params = new HashMap<>();
        // sTime and eTime are passed as strings, exactly as given. The page size is fixed at 5.
        params.put("tranType", tranType);
        params.put("sTime", sTime);
        params.put("eTime", eTime);
        params.put("companyid", companyid);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 5);
        return HttpResult.createWith(request("Wallet/GetAccountDetails", false, params, true, false));
    }

    /**
     * WalletPay
     */
    public static HttpResult TransactionWallerPay(double amount, int id, int companyid) {
        // This has the same path and keys as transactionWallerPay, but id is an int here and the
        // fifth flag is false.
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("id", id);
        params.put("companyid", companyid);
        return HttpResult.createWith(request("Wallet/TransactionWallerPay", false, params, true, false));
    }


}
