// Stand-in for the app's backend: charging area — scan check, pile detail, start, live order, stop, order detail and history, usable coupons, paying an order.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static server.Api.FAIL;
import static server.Api.fail;
import static server.Api.member;
import static server.Api.money;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;
import static server.Api.total;

public final class ChargeApi {
    /** The payMethods id of paying from the balance. */
    static final String BALANCE = "4";

    private ChargeApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/scan/check", ChargeApi::scanCheck);
        s.post("/api/pile/detail", ChargeApi::pileDetail);
        s.post("/api/pile/startCharge", ChargeApi::startCharge);
        s.post("/api/pile/getChargingOrder", ChargeApi::chargingOrder);
        s.post("/api/pile/stopCharge", ChargeApi::stopCharge);
        s.post("/api/charge/detail", ChargeApi::detail);
        s.post("/api/coupon/usablelist", ChargeApi::usableList);
        s.post("/api/charge/pay", ChargeApi::pay);
        s.post("/api/charge/listPage", ChargeApi::listPage);
    }

    /** {token, pileSn}: the pile with this terminal number (the QR code's text or the typed number). */
    static Api.Reply scanCheck(Api.Req r) {
        member(r);
        JsonObject pile = r.store.find("piles", "pileSn", r.str("pileSn"));
        if (pile == null) {
            throw fail(FAIL, "未找到该充电桩，请核对终端编号");
        }
        return ok("查询成功", obj("pileId", text(pile, "pileId")));
    }

    /** {token, pileId}: the pile, its state, the member's balance and the tariff, one row per time range. */
    static Api.Reply pileDetail(Api.Req r) {
        JsonObject m = member(r);
        JsonObject pile = pile(r, r.str("pileId"));
        String status = text(pile, "status");
        JsonArray state = r.store.pileStatus(text(pile, "status"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : r.store.tariff(r.store.station(pile))) {
            JsonObject cs = e.getAsJsonObject();
            for (JsonElement t : cs.getAsJsonArray("times")) {
                rows.add(obj("time", t.getAsString(), "serviceUnitPrice", text(cs, "serviceUnitPrice"), "powerUnitPrice", text(cs, "powerUnitPrice")));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> text(o, "time")));
        JsonArray standards = new JsonArray();
        rows.forEach(standards::add);
        return ok("获取成功", obj("chargeStatus", "0".equals(status) ? "0" : "1", "pindex", text(pile, "pindex"),
                "terminalType", text(r.store.terminalType(text(pile, "terminalTypeId")), "pileName"), "chargeInterface", text(pile, "chargeInterface"),
                "power", text(pile, "power") + "kW", "voltage", text(pile, "voltage") + "V", "assistPowerType", text(pile, "assistPowerType"),
                "balance", text(m, "balance") + "元", "statusName", state.get(0).getAsString(), "statusColor", state.get(1).getAsString(),
                "chargeStandards", standards));
    }

    /** {token, pileId}: opens an order on an idle pile; refused while the member has an order not yet paid. */
    static Api.Reply startCharge(Api.Req r) {
        JsonObject m = member(r);
        JsonObject pile = pile(r, r.str("pileId"));
        for (JsonObject o : r.store.orders(text(m, "memberId"))) {
            if ("0".equals(text(o, "payStatus"))) {
                throw fail(FAIL, "您有未完成的充电订单，请先处理");
            }
        }
        if (!"0".equals(text(pile, "status"))) {
            throw fail(FAIL, "该充电桩" + r.store.pileStatus(text(pile, "status")).get(0).getAsString() + "，暂不能充电");
        }
        JsonObject o = r.store.newChargeOrder(text(m, "memberId"), text(m, "licenseNo"), pile, "APP扫码");
        return ok("启动成功", obj("chargeOrderSn", text(o, "chargeOrderSn")));
    }

    /** {token, pileId, chargeOrderSn}: the order as it stands now (a running one has charged up to this moment). */
    static Api.Reply chargingOrder(Api.Req r) {
        JsonObject o = order(r, member(r));
        JsonObject pile = r.store.find("piles", "pileId", text(o, "pileId"));
        long fullAt = advance(r, o);
        boolean running = "1".equals(text(o, "orderStatus"));
        long now = running ? System.currentTimeMillis() : Store.time(text(o, "endDate"));
        double kw = Double.parseDouble(text(pile, "power"));
        long amps = running && now < fullAt ? Math.round(kw * 1000 / Double.parseDouble(text(pile, "voltage"))) : 0;
        return ok("获取成功", obj("orderStatus", text(o, "orderStatus"), "chargeOrder", obj("chargeOrderSn", text(o, "chargeOrderSn"), "title", r.store.pileName(pile),
                        "chargePercentage", Double.parseDouble(text(o, "soc")), "chargedAmount", text(o, "chargePower") + "度",
                        "electricCurrent", amps + "A", "voltage", text(pile, "voltage") + "V", "startTime", text(o, "startDate"),
                        "expectedTime", new SimpleDateFormat("MM-dd HH:mm").format(new Date(fullAt)),
                        "surplusTime", duration(now, Math.max(now, fullAt)))));
    }

    /** {token, pileId, chargeOrderSn}: ends a running order; it then waits for payment. */
    static Api.Reply stopCharge(Api.Req r) {
        JsonObject o = order(r, member(r));
        if (!"1".equals(text(o, "orderStatus"))) {
            throw fail(FAIL, "该订单已结束充电");
        }
        advance(r, o);
        o.addProperty("orderStatus", "2");
        o.addProperty("endDate", Store.now());
        o.addProperty("stopReason", "用户手动停止");
        r.store.find("piles", "pileId", text(o, "pileId")).addProperty("status", "0");
        return ok("已停止充电", null);
    }

    /** {token, chargeOrderSn, couponId}: the order's bill; an unpaid one with the chosen coupon when it may be used. */
    static Api.Reply detail(Api.Req r) {
        JsonObject m = member(r);
        JsonObject o = order(r, m);
        advance(r, o);
        boolean paid = "1".equals(text(o, "payStatus"));
        BigDecimal total = total(o);
        JsonObject coupon = paid ? r.store.find("coupons", "id", text(o, "couponId")) : usable(r, m, total, r.str("couponId"));
        BigDecimal off = paid ? money(text(o, "couponPrice")) : coupon == null ? BigDecimal.ZERO : money(text(coupon, "amount"));
        JsonObject pile = r.store.find("piles", "pileId", text(o, "pileId"));
        String end = text(o, "endDate");
        return ok("获取成功", obj("chargeOrderSn", text(o, "chargeOrderSn"), "orderStatus", text(o, "orderStatus"),
                "stationName", station(r, pile), "pindex", text(pile, "pindex"), "parkPlace", text(pile, "parkPlace"), "chargingMode", text(r.store.terminalType(text(pile, "terminalTypeId")), "mode"),
                "payStatus", text(o, "payStatus"), "payStatusName", paid ? "已支付" : "未支付",
                "payMethodName", paid ? text(r.store.find("payMethods", "id", text(o, "payMethod")), "name") : "",
                "startDate", text(o, "startDate"), "endDate", end, "stopReason", text(o, "stopReason"), "startUpTerminal", text(o, "startUpTerminal"),
                "chargeTime", duration(Store.time(text(o, "startDate")), end.isEmpty() ? System.currentTimeMillis() : Store.time(end)),
                "chargePower", text(o, "chargePower") + "度", "sumPowerMoney", yuan(money(text(o, "powerMoney"))),
                "serviceMoney", yuan(money(text(o, "serviceMoney"))),
                "pileTimeoutTime", o.get("timeoutMinutes").getAsInt() + "分钟", "pileTimeoutSumFee", yuan(money(text(o, "timeoutFee"))),
                "isCoupon", coupon == null ? "0" : "1", "couponPrice", yuan(off),
                "favourableText", coupon == null ? "无" : text(coupon, "name"),
                "usableCouponCount", paid ? "0张可用" : usableCoupons(r, m, total).size() + "张可用",
                "spendMoney", yuan(total.subtract(off))));
    }

    /** {token, chargeOrderSn}: the member's coupons that may be used on this order. */
    static Api.Reply usableList(Api.Req r) {
        JsonObject m = member(r);
        JsonArray content = new JsonArray();
        for (JsonObject c : usableCoupons(r, m, total(order(r, m)))) {
            content.add(obj("id", text(c, "id"), "amount", text(c, "amount"), "validDate", text(c, "validDate"), "name", text(c, "name"),
                    "tips", text(c, "tips"), "fullCut", text(c, "fullCut")));
        }
        return ok("获取成功", obj("content", content));
    }

    /** {token, couponId, chargeOrderSn}: pays a finished order from the balance, less the coupon. */
    static Api.Reply pay(Api.Req r) {
        JsonObject m = member(r);
        JsonObject o = payable(r, m);
        BigDecimal total = total(o);
        JsonObject coupon = coupon(r, m, total);
        BigDecimal amount = total.subtract(coupon == null ? BigDecimal.ZERO : money(text(coupon, "amount")));
        BigDecimal balance = money(text(m, "balance"));
        if (balance.compareTo(amount) < 0) {
            throw fail(FAIL, "账户余额不足，请先充值");
        }
        m.addProperty("balance", balance.subtract(amount).toPlainString());
        o.addProperty("payStatus", "1");
        o.addProperty("payMethod", BALANCE);
        o.addProperty("couponId", coupon == null ? "" : text(coupon, "id"));
        o.addProperty("couponPrice", coupon == null ? "0.00" : money(text(coupon, "amount")).toPlainString());
        if (coupon != null) {
            coupon.addProperty("used", true);
        }
        JsonObject pile = r.store.find("piles", "pileId", text(o, "pileId"));
        return ok("支付成功", obj("payAmount", yuan(amount), "stationName", station(r, pile),
                "chargeTime", duration(Store.time(text(o, "startDate")), Store.time(text(o, "endDate")))));
    }

    /** {token, pageNo}: the member's orders, newest first, settings.pageSize a page. */
    static Api.Reply listPage(Api.Req r) {
        JsonObject m = member(r);
        List<JsonObject> mine = r.store.orders(text(m, "memberId"));
        mine.forEach(o -> advance(r, o));
        mine.sort(Comparator.comparing((JsonObject o) -> text(o, "startDate")).reversed());
        return ok("获取成功", Api.paged(r, mine, o -> {
            String end = text(o, "endDate");
            return obj("chargeOrderSn", text(o, "chargeOrderSn"), "orderStatus", text(o, "orderStatus"), "orderDate", text(o, "startDate"),
                    "stationName", station(r, r.store.find("piles", "pileId", text(o, "pileId"))),
                    "chargeTime", duration(Store.time(text(o, "startDate")), end.isEmpty() ? System.currentTimeMillis() : Store.time(end)),
                    "chargePower", text(o, "chargePower") + "度", "spendMoney", Api.spend(o).toPlainString(),
                    "payStatusName", "1".equals(text(o, "payStatus")) ? "已支付" : "未支付");
        }));
    }

    /**
     * A running order charges at its pile's power, minute by minute at the tariff of that minute, from its start time
     * until now or until the battery (charging.batteryKwh, from charging.startSoc) is full; energy, money and soc are
     * written back. Returns when the battery is (or was expected to be) full.
     */
    static long advance(Api.Req r, JsonObject o) {
        JsonObject pile = r.store.find("piles", "pileId", text(o, "pileId"));
        double kw = Double.parseDouble(text(pile, "power"));
        double battery = setting(r, "batteryKwh").getAsDouble(), startSoc = setting(r, "startSoc").getAsDouble();
        double need = (1 - startSoc) * battery;
        long start = Store.time(text(o, "startDate"));
        long fullAt = start + (long) (need / kw * 3600000);
        if (!"1".equals(text(o, "orderStatus"))) {
            return fullAt;
        }
        long now = System.currentTimeMillis();
        double kwh = 0, powerMoney = 0, serviceMoney = 0;
        for (long t = start; t < now && kwh < need; t += 60000) {
            double step = Math.min(kw * Math.min(60000, now - t) / 3600000, need - kwh);
            JsonObject band = r.store.band(r.store.station(pile), t);
            kwh += step;
            powerMoney += step * Double.parseDouble(text(band, "powerUnitPrice"));
            serviceMoney += step * Double.parseDouble(text(band, "serviceUnitPrice"));
        }
        o.addProperty("chargePower", String.format("%.2f", kwh));
        o.addProperty("powerMoney", String.format("%.2f", powerMoney));
        o.addProperty("serviceMoney", String.format("%.2f", serviceMoney));
        o.addProperty("soc", String.format("%.2f", startSoc + kwh / battery));
        return fullAt;
    }

    /** The member's coupon for the request's couponId, if any; one that may not be used fails. */
    private static JsonObject coupon(Api.Req r, JsonObject m, BigDecimal total) {
        String id = r.str("couponId");
        JsonObject c = usable(r, m, total, id);
        if (!id.isEmpty() && c == null) {
            throw fail(FAIL, "该优惠券不可用");
        }
        return c;
    }

    private static JsonObject usable(Api.Req r, JsonObject m, BigDecimal total, String id) {
        for (JsonObject c : usableCoupons(r, m, total)) {
            if (text(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The member's unused coupons, valid today, whose threshold (fullCut) the total reaches; largest first. */
    private static List<JsonObject> usableCoupons(Api.Req r, JsonObject m, BigDecimal total) {
        List<JsonObject> out = r.store.validCoupons(text(m, "memberId"));
        out.removeIf(c -> total.compareTo(money(text(c, "fullCut"))) < 0);
        out.sort(Comparator.comparing((JsonObject c) -> money(text(c, "amount"))).reversed());
        return out;
    }

    /** The member's order of the request's chargeOrderSn that may be paid now. */
    private static JsonObject payable(Api.Req r, JsonObject m) {
        JsonObject o = order(r, m);
        if ("1".equals(text(o, "payStatus"))) {
            throw fail(FAIL, "该订单已支付");
        }
        if (!"2".equals(text(o, "orderStatus"))) {
            throw fail(FAIL, "订单未结束，暂不能支付");
        }
        return o;
    }

    private static JsonObject order(Api.Req r, JsonObject m) {
        JsonObject o = r.store.find("chargeOrders", "chargeOrderSn", r.str("chargeOrderSn"));
        if (o == null || !text(o, "memberId").equals(text(m, "memberId"))) {
            throw fail(FAIL, "订单不存在");
        }
        return o;
    }

    private static JsonObject pile(Api.Req r, String id) {
        JsonObject pile = r.store.find("piles", "pileId", id);
        if (pile == null) {
            throw fail(FAIL, "充电桩不存在");
        }
        return pile;
    }

    private static JsonElement setting(Api.Req r, String name) {
        return r.store.obj("charging").get(name);
    }

    private static String station(Api.Req r, JsonObject pile) {
        return text(r.store.station(pile), "name");
    }

    private static String yuan(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元";
    }

    private static String duration(long from, long to) {
        long min = Math.max(0, to - from) / 60000;
        return (min >= 60 ? min / 60 + "小时" : "") + min % 60 + "分钟";
    }
}
