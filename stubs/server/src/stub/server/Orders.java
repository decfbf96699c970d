// Stands in for the app's backend: the order hall (shippers' orders from the seed), quotes, grabs and waybills with their status flow.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stub.server.Backend.Req;
import stub.server.Store.Line;
import stub.server.Store.Order;
import stub.server.Store.Quote;
import stub.server.Store.User;
import stub.server.Store.Vehicle;
import stub.server.Store.Waybill;

import static stub.server.Backend.fail;
import static stub.server.Store.ARRIVED;
import static stub.server.Store.ASSIGNED;
import static stub.server.Store.CANCEL;
import static stub.server.Store.DEALED;
import static stub.server.Store.LOADED;
import static stub.server.Store.PAID;
import static stub.server.Store.PRESENCE;
import static stub.server.Store.SIGNED;
import static stub.server.Store.o;
import static stub.server.Store.put;

final class Orders {

    private Orders() {
    }

    static final List<String> IN_PROGRESS = Arrays.asList(DEALED, ASSIGNED, PRESENCE, LOADED, ARRIVED, SIGNED);

    static void register(Backend b) {
        Store s = b.store;

        // ------------------------------------------------------------ order hall
        b.auth("order/GetAll", r -> hall(s, r, ""));
        b.auth("order/GetPriceTypeAll", r -> hall(s, r, r.s("priceType")));
        b.auth("order/GetRecommendOrders", r -> {
            List<Object> out = new ArrayList<>();
            boolean anyLine = false;
            for (Line l : s.lines.values()) anyLine |= l.user == r.user;
            for (Order o : newestOrders(s)) {
                if (!s.open(o)) continue;
                boolean fits = !anyLine;
                for (Line l : s.lines.values()) fits |= l.user == r.user && onLine(s, l, o);
                if (fits) out.add(s.orderJson(o, r.user));
            }
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        b.auth("Order/GetCustomerOrderInfo", r -> s.orderJson(s.order(r.s("orderid")), r.user));
        b.auth("order/GetLogisticAddress", r -> {
            Order o = s.orders.get((long) Store.num(r.s("orderId")));
            if (o == null) o = s.waybill(r.user, r.s("orderId")).order;
            JSONArray list = o.data.optJSONArray("LogisticOrderAddressInfoList");
            if (list != null) return list;
            JSONArray one = new JSONArray();
            one.put(o("DProvince", o.data.optString("DProvince"), "DCity", o.data.optString("DCity"),
                    "DCaton", o.data.optString("DCaton"), "Address", o.data.optString("DAddress")));
            return one;
        });
        b.auth("Driver/InsertClickRecord", r -> {
            s.clicks.add(o("LogisticId", r.need("logisticId", "货源编号为空"), "UserID", r.user.id, "Name", r.user.name,
                    "MobileTel", r.user.mobile, "CreateTime", Store.now()));
            return "";
        });
        b.auth("Driver/GetClickRecords", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : s.clicks) if (c.optString("LogisticId").equals(r.s("logisticId"))) out.put(c);
            return out;
        });

        // ------------------------------------------------------------ quotes and grabs
        b.auth("order/TruckOrder", r -> {
            eligible(s, r.user);
            Order o = s.order(r.s("orderId"));
            if (o.data.optInt("PriceType") != 0) throw fail("一口价货源请直接抢单");
            if (!s.open(o)) throw fail("该货源已成交");
            double price = r.d("preCost", 0);
            if (price <= 0) throw fail("请输入正确的报价");
            if (o.quotes.containsKey(r.user.id)) throw fail("您已报价，请勿重复报价");
            Quote q = new Quote();
            q.user = r.user;
            q.price = Store.money(price);
            q.time = Store.now();
            o.quotes.put(r.user.id, q);
            return new Backend.Ok(s.orderJson(o, r.user), "报价成功");
        });
        b.auth("order/ReTruckOrder", r -> {
            Order o = s.order(r.s("orderId"));
            Quote q = o.quotes.get(r.user.id);
            if (q == null) throw fail("您还没有报价");
            if (!s.open(o)) throw fail("该货源已成交");
            double price = r.d("preCost", 0);
            if (price <= 0) throw fail("请输入正确的报价");
            q.price = Store.money(price);
            q.time = Store.now();
            return new Backend.Ok(s.orderJson(o, r.user), "重新报价成功");
        });
        b.auth("order/CancelTruckOrder", r -> {
            Order o = s.order(r.s("orderId"));
            if (o.quotes.remove(r.user.id) == null) throw fail("您还没有报价");
            return new Backend.Ok(s.orderJson(o, r.user), "取消报价成功");
        });
        b.auth("order/TruckOrderPriceType", r -> {
            eligible(s, r.user);
            if (r.user.bondStatus != 1) throw fail(r.user.bondStatus == 2 ? "您的退款正在处理中，需取消退款即可抢一口价货源" : "您尚未充值诚信金");
            Order o = s.order(r.s("orderId"));
            if (o.data.optInt("PriceType") != 1) throw fail("竞价货源请先报价");
            for (Waybill w : s.live(o)) if (w.owner == r.user) throw fail("您已抢到该货源");
            if (!s.open(o)) throw fail("该货源已被抢完");
            Waybill w = s.newWaybill(o, r.user, o.data.optDouble("PreCost", 0));
            s.msg(r.user, 0, "11", "抢单成功", "您已抢到货源" + o.id + "，运单号" + w.id + "，请尽快派车", String.valueOf(w.id));
            return new Backend.Ok(s.waybillJson(w, false), "抢单成功");
        });
        b.auth("order/GetTruckOrders", r -> {
            List<Object> out = new ArrayList<>();
            for (Order o : newestOrders(s)) {
                boolean mine = o.quotes.containsKey(r.user.id);
                for (Waybill w : s.waybills.values()) mine |= w.order == o && w.owner == r.user;
                if (!mine) continue;
                // IsOwned (QuoteT's badge): 0 waiting for the shipper, 1 won, 2 taken by others.
                String owned = s.open(o) ? "0" : "2";
                for (Waybill w : s.live(o)) if (w.owner == r.user) owned = "1";
                JSONObject j = s.orderJson(o, r.user);
                j.optJSONArray("ExtInfos").put(o("Name", "IsOwned", "Value", owned));
                out.add(j);
            }
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });

        // ------------------------------------------------------------ waybill status flow
        b.auth("order/TruckAssign", r -> {
            JSONObject infos = new JSONObject(r.need("truckInfos", "请选择司机和车辆"));
            Waybill w = s.waybill(r.user, infos.optString("orderId"));
            if (w.owner != r.user) throw fail("只有承运人可以派车");
            if (!DEALED.equals(w.status) && !ASSIGNED.equals(w.status)) throw fail("该运单当前状态不能派车");
            JSONArray list = infos.optJSONArray("truckInfos");
            if (list == null) list = infos.optJSONArray("traceInfo");
            JSONObject t = list == null ? null : list.optJSONObject(0);
            if (t == null) throw fail("请选择司机和车辆");
            String number = t.optString("truckNumber"), name = t.optString("driverName"), mobile = t.optString("driverMobile");
            if (name.isEmpty() || !mobile.matches("1\\d{10}")) throw fail("选择接单司机");
            Vehicle truck = null;
            for (Vehicle v : s.vehicles.values()) {
                if (v.owner == r.user && number.equalsIgnoreCase(v.fields.getOrDefault(v.ship ? "ShipNumber" : "TruckNumber", ""))) truck = v;
            }
            if (truck == null) throw fail("选择运输车辆");
            if (truck.audit != 1) throw fail("该车辆尚未通过审核");
            boolean again = ASSIGNED.equals(w.status);
            w.truckNumber = number;
            w.driverName = name;
            w.driverMobile = mobile;
            w.dispatchId = s.nextDispatch++;
            w.dispatched = Store.now();
            w.status = ASSIGNED;
            s.log(w, (again ? "转派：" : "派车：") + number + " " + name);
            User driver = s.byMobile(mobile);
            if (driver != null && driver != r.user) {
                s.msg(driver, 0, "11", "新运单", "您有新的运单" + w.id + "，车辆" + number + "，请按时到达提货点签到", String.valueOf(w.id));
            }
            return new Backend.Ok(s.waybillJson(w, false), again ? "转派成功" : "派车成功");
        });
        b.auth("Order/ChangeOrderStatus", r -> {
            Waybill w = s.waybill(r.user, r.s("logisticId"));
            if (!PRESENCE.equals(r.s("orderStatus"))) throw fail("不支持的运单状态");
            if (!ASSIGNED.equals(w.status)) throw fail("运单当前状态不能签到");
            w.status = PRESENCE;
            s.log(w, "签到");
            return new Backend.Ok(s.waybillJson(w, false), "签到成功");
        });
        b.auth("Order/OrderStatusLoaded", r -> {
            Waybill w = s.waybill(r.user, r.s("subOrderID"));
            if (!PRESENCE.equals(w.status)) throw fail("运单当前状态不能提货");
            loadingSheet(w, r);
            w.status = LOADED;
            s.log(w, "提货，净重" + w.net);
            return new Backend.Ok(s.waybillJson(w, false), "运单提货成功");
        });
        b.auth("Order/UpdateOrderStatusLoaded", r -> {
            Waybill w = s.waybill(r.user, r.s("logisticid"));
            if (w.loading != 3) throw fail("提货磅单未被驳回，不能修改");
            loadingSheet(w, r);
            w.loadingReason = "";
            s.log(w, "修改提货磅单，净重" + w.net);
            return new Backend.Ok(s.waybillJson(w, false), "提货磅单修改成功");
        });
        b.auth("Order/OrderStatusArrived", r -> {
            Waybill w = s.waybill(r.user, r.s("subOrderID"));
            boolean resubmit = ARRIVED.equals(w.status) && w.unloading == 3;
            if (!LOADED.equals(w.status) && !resubmit) throw fail("运单当前状态不能送达");
            String net = r.s("UnLoadingNetWeight");
            if (Store.num(net) <= 0) throw fail("请输入实收净重");
            List<String> pics = Store.rels(r.s("materialUrl"));
            if (w.order.data.optBoolean("IsNeedSignPic") && pics.isEmpty()) throw fail("此运单需要上传卸货单");
            w.unGross = r.s("UnLoadingGrossWeight");
            w.unNet = net;
            w.unTare = r.s("UnTareWeight");
            w.signPics = pics;
            w.unloading = 1;
            w.unloadingReason = "";
            w.status = ARRIVED;
            s.log(w, (resubmit ? "修改送达磅单，实收净重" : "送达，实收净重") + net);
            return new Backend.Ok(s.waybillJson(w, false), resubmit ? "送达磅单修改成功" : "运单送达成功");
        });
        b.auth("Order/CancelLogisticOrder", r -> {
            Waybill w = s.waybill(r.user, r.s("logisticId"));
            if (w.owner != r.user) throw fail("只有承运人可以取消运单");
            if (!DEALED.equals(w.status) && !ASSIGNED.equals(w.status) && !PRESENCE.equals(w.status)) {
                throw fail("运单当前状态不能取消");
            }
            w.status = CANCEL;
            w.cancelReason = r.s("cancelreason");
            s.log(w, "取消：" + w.cancelReason);
            return new Backend.Ok(s.waybillJson(w, false), "运单取消成功");
        });
        // The older order screens (TaskOrderLT, PickUpGoods, TaskQianShouT) on the same waybills.
        b.auth("order/ChangeStatus", r -> {
            Waybill w = s.waybill(r.user, r.s("subOrderId"));
            if (!LOADED.equals(r.s("orderStatus"))) throw fail("不支持的运单状态");
            if (!ASSIGNED.equals(w.status) && !PRESENCE.equals(w.status)) throw fail("运单当前状态不能提货");
            List<String> pics = Store.rels(r.s("LoadedPic"));
            if (w.order.data.optBoolean("IsNeedLoadPic") && pics.isEmpty()) throw fail("此运单需要上传提货单");
            w.loadedPics = pics;
            w.loading = 1;
            w.status = LOADED;
            s.log(w, "提货");
            return new Backend.Ok(s.waybillJson(w, true), "运单提货成功");
        });
        b.auth("order/SubOrderSign", r -> {
            Waybill w = s.waybill(r.user, r.s("subOrderId"));
            if (!LOADED.equals(w.status)) throw fail("运单当前状态不能签收");
            List<String> pics = Store.rels(r.s("materialUrl"));
            if (w.order.data.optBoolean("IsNeedSignPic") && pics.isEmpty()) throw fail("此运单需要上传签收单");
            w.signPics = pics;
            w.signRemark = r.s("remark");
            w.unloading = 1;
            w.status = ARRIVED;
            s.log(w, "上传签收单");
            return new Backend.Ok(s.waybillJson(w, true), "签收单上传成功");
        });

        // ------------------------------------------------------------ waybill views
        b.auth("Order/GetLogisticDetail", r -> s.waybillJson(s.waybill(r.user, r.s("orderId")), false));
        b.auth("order/GetDetail", r -> s.waybillJson(s.waybill(r.user, r.s("orderId")), true));
        b.auth("order/GetLogisticBills", r -> s.waybillJson(s.waybill(r.user, r.s("logisticId")), true));
        b.auth("trace/GetTraces", r -> s.waybillJson(s.waybill(r.user, r.s("orderid")), true));
        b.auth("Order/GetLogisticStatCount", r -> {
            int going = 0, done = 0;
            for (Waybill w : mine(s, r.user)) {
                if (IN_PROGRESS.contains(w.status)) going++;
                else done++;
            }
            return o("DeliveryingCount", going, "PaidCount", done);
        });
        b.auth("order/GetLogisticStat", r -> {
            JSONObject counts = new JSONObject();
            for (String st : Arrays.asList(DEALED, ASSIGNED, PRESENCE, LOADED, ARRIVED, SIGNED, PAID, CANCEL)) put(counts, st, 0);
            for (Waybill w : mine(s, r.user)) put(counts, w.status, counts.optInt(w.status) + 1);
            return counts;
        });
        b.auth("Order/GetJxzAppList", r -> {
            String st = r.s("status");
            List<Object> out = new ArrayList<>();
            for (Waybill w : mine(s, r.user)) {
                if (!IN_PROGRESS.contains(w.status)) continue;
                boolean hit = st.isEmpty() || st.equals(w.status)
                        || "LoadingR".equals(st) && w.loading == 3 || "UnloadingR".equals(st) && w.unloading == 3;
                if (hit) out.add(s.waybillJson(w, false));
            }
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 5)));
        });
        b.auth("Order/GetYwcAppList", r -> {
            String st = r.s("status");
            List<Object> out = new ArrayList<>();
            for (Waybill w : mine(s, r.user)) {
                if (IN_PROGRESS.contains(w.status)) continue;
                if (st.isEmpty() || st.equals(w.status)) out.add(s.waybillJson(w, false));
            }
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 5)));
        });
        b.auth("order/Get", r -> {
            String signed = r.s("isSigned").toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (Waybill w : mine(s, r.user)) {
                if (CANCEL.equals(w.status)) continue;
                boolean isSigned = SIGNED.equals(w.status) || PAID.equals(w.status);
                if (signed.isEmpty() || Boolean.parseBoolean(signed) == isSigned) out.add(oldRow(s, w));
            }
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        b.auth("order/GetUnAssignedOrders", r -> {
            List<Object> out = new ArrayList<>();
            for (Waybill w : mine(s, r.user)) if (DEALED.equals(w.status)) out.add(oldRow(s, w));
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        b.auth("Order/GetDriverPayOrders", r -> payOrders(s, r, ""));
        b.auth("Order/GetDriverPayOrdersList", r ->
                payOrders(s, r, String.format(Locale.ROOT, "%04d-%02d", r.i("year", 0), r.i("month", 0))));
    }

    private static void eligible(Store s, User u) {
        if (!"1".equals(u.audit)) throw fail("您的资料尚未通过审核");
        for (Vehicle v : s.vehicles.values()) if (v.owner == u) return;
        throw fail("您还没有添加车辆");
    }

    private static void loadingSheet(Waybill w, Req r) {
        String net = r.s("NetWeight");
        if (Store.num(net) <= 0) throw fail("请输入提货净重");
        List<String> pics = Store.rels(r.s("LoadedPic"));
        if (w.order.data.optBoolean("IsNeedLoadPic") && pics.isEmpty()) throw fail("此运单需要上传提货单");
        w.gross = r.s("GrossWeight");
        w.net = net;
        w.tare = r.s("TareWeight");
        w.loadedPics = pics;
        w.loading = 1;
    }

    private static List<Order> newestOrders(Store s) {
        List<Order> list = new ArrayList<>(s.orders.values());
        list.sort((a, b) -> b.data.optString("CreateTime").compareTo(a.data.optString("CreateTime")));
        return list;
    }

    /** The caller's waybills (as carrier or as the dispatched driver), newest first. */
    private static List<Waybill> mine(Store s, User u) {
        List<Waybill> out = new ArrayList<>();
        for (Waybill w : s.waybills.values()) if (Store.visible(w, u)) out.add(0, w);
        return out;
    }

    private static boolean onLine(Store s, Line l, Order o) {
        boolean start = s.placeMatches(l.startProvince, o.data.optString("SProvince")) && s.placeMatches(l.startCity, o.data.optString("SCity"));
        if (l.endProvince.isEmpty() && l.endCity.isEmpty()) {
            return start || s.placeMatches(l.startProvince, o.data.optString("DProvince")) && s.placeMatches(l.startCity, o.data.optString("DCity"));
        }
        return start && s.placeMatches(l.endProvince, o.data.optString("DProvince")) && s.placeMatches(l.endCity, o.data.optString("DCity"));
    }

    private static JSONArray hall(Store s, Req r, String priceType) {
        List<Object> out = new ArrayList<>();
        boolean route = Boolean.parseBoolean(r.s("route"));
        for (Order o : newestOrders(s)) {
            JSONObject d = o.data;
            if (!s.placeMatches(r.s("spro"), d.optString("SProvince")) || !s.placeMatches(r.s("scity"), d.optString("SCity"))
                    || !s.placeMatches(r.s("scaton"), d.optString("SCaton")) || !s.placeMatches(r.s("dpro"), d.optString("DProvince"))
                    || !s.placeMatches(r.s("dcity"), d.optString("DCity")) || !s.placeMatches(r.s("dcaton"), d.optString("DCaton"))) {
                continue;
            }
            if (!priceType.isEmpty() && !priceType.equals(d.optString("PriceType"))) continue;
            if (route) {
                boolean fits = false;
                for (Line l : s.lines.values()) fits |= l.user == r.user && onLine(s, l, o);
                if (!fits) continue;
            }
            out.add(s.orderJson(o, r.user));
        }
        return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
    }

    private static JSONObject oldRow(Store s, Waybill w) {
        JSONObject j = s.waybillJson(w, true);
        put(j, "Num", j.opt("PreNum"));
        return j;
    }

    private static JSONArray payOrders(Store s, Req r, String month) {
        List<Waybill> paid = new ArrayList<>();
        for (Waybill w : mine(s, r.user)) if (PAID.equals(w.status) && w.payTime.startsWith(month)) paid.add(w);
        paid.sort((a, b) -> b.payTime.compareTo(a.payTime));
        List<Object> out = new ArrayList<>();
        for (Waybill w : paid) out.add(s.waybillJson(w, false));
        return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 15)));
    }
}
