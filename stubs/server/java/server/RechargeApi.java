// Stand-in for the app's backend: recharge area — items, pay methods, recharge orders, the payment notice, records by month.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.Api.FAIL;
import static server.Api.fail;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class RechargeApi {

    private RechargeApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/recharge/getItems", RechargeApi::items);
        s.post("/api/recharge/getRechargeItems", RechargeApi::methods);
        s.post("/api/recharge/submit", RechargeApi::submit);
        s.post("/api/recharge/listPage", RechargeApi::listPage);
        // The pay providers' notice that an order was paid (the stand-in server plays their backends).
        s.route("POST", "/pay/notify/*", false, RechargeApi::notice);
    }

    /** {token}: the recharge amounts on offer. */
    static Api.Reply items(Api.Req r) {
        Api.member(r);
        JsonArray list = new JsonArray();
        for (JsonObject i : r.store.list("rechargeItems")) {
            list.add(obj("id", text(i, "id"), "name", text(i, "name")));
        }
        return ok("获取成功", list);
    }

    /** {token}: which pay methods are open. */
    static Api.Reply methods(Api.Req r) {
        Api.member(r);
        return ok("获取成功", obj("aliPay", enabled(r, "1"), "weChatPay", enabled(r, "2"), "unionPay", enabled(r, "3")));
    }

    static boolean enabled(Api.Req r, String id) {
        JsonObject m = r.store.find("payMethods", "id", id);
        return m != null && m.get("enabled").getAsBoolean();
    }

    /** {token, payMethod, rechargeTypeId, terminal}: an unpaid order, answered as the chosen provider's SDK takes it. */
    static Api.Reply submit(Api.Req r) {
        JsonObject m = Api.member(r);
        JsonObject pm = r.str("payMethod").isEmpty() ? null : r.store.find("payMethods", "code", r.str("payMethod"));
        if (pm == null) {
            throw fail(FAIL, "请选择充值方式");
        }
        String method = text(pm, "id");
        if (!enabled(r, method)) {
            throw fail(FAIL, "该支付方式暂不可用");
        }
        JsonObject item = r.store.find("rechargeItems", "id", r.str("rechargeTypeId"));
        if (item == null) {
            throw fail(FAIL, "充值金额不存在");
        }
        String sn = "CZ" + System.currentTimeMillis() + r.store.list("rechargeOrders").size();
        String amount = text(item, "amount");
        r.store.array("rechargeOrders").add(obj("orderSn", sn, "memberId", text(m, "memberId"), "amount", amount,
                "payMethod", method, "paid", false));
        // Each provider reports a paid order at this address.
        String notify = r.url("/pay/notify/" + sn);
        if ("2".equals(method)) {
            return ok("下单成功", Api.wechatPrepay(r, notify));
        }
        if ("1".equals(method)) {
            // Alipay's app SDK expects a signed order string; this one has no app_id or sign
            // field.
            return ok("下单成功", obj("body", "out_trade_no=" + sn + "&total_amount=" + amount + "&subject="
                    + enc("账户充值" + text(item, "name")) + "&notify_url=" + enc(notify)));
        }
        // UnionPay's SDK expects a transaction number that UnionPay issues; here tn is only this
        // order's notice URL.
        return ok("下单成功", obj("tn", notify));
    }

    /** The provider's notice: the order is paid; a recharge credits the balance once. */
    static Api.Reply notice(Api.Req r) {
        // Any POST to this path marks the order paid and credits the balance. Real Alipay and
        // WeChat Pay notices carry a signature that the receiver verifies, but this code checks no
        // signature or amount.
        JsonObject o = r.store.find("rechargeOrders", "orderSn", r.rest);
        if (o == null) {
            return Api.Reply.notFound("订单 " + r.rest);
        }
        if (o.get("paid").getAsBoolean()) {
            return ok("订单已支付", null);
        }
        o.addProperty("paid", true);
        JsonObject m = r.store.find("members", "memberId", text(o, "memberId"));
        BigDecimal balance = new BigDecimal(text(m, "balance")).add(new BigDecimal(text(o, "amount")));
        m.addProperty("balance", balance.setScale(2).toPlainString());
        r.store.array("rechargeRecords").add(obj("id", r.store.nextId("rechargeRecords", "id"), "memberId", text(m, "memberId"),
                "amount", text(o, "amount"), "payMethod", text(o, "payMethod"), "payDate", Store.now()));
        return ok("充值成功", null);
    }

    /** {token, pageNo}: the member's recharges, newest first, with year and month for the month headers. */
    static Api.Reply listPage(Api.Req r) {
        JsonObject m = Api.member(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject rec : r.store.list("rechargeRecords")) {
            if (text(rec, "memberId").equals(text(m, "memberId"))) {
                mine.add(rec);
            }
        }
        mine.sort(Comparator.comparing((JsonObject rec) -> text(rec, "payDate")).reversed());
        return ok("获取成功", Api.paged(r, mine, rec -> {
            String date = text(rec, "payDate");
            JsonObject pm = r.store.find("payMethods", "id", text(rec, "payMethod"));
            return obj("year", date.substring(0, 4), "month", String.valueOf(Integer.parseInt(date.substring(5, 7))),
                    "payMethodIcon", r.url(text(pm, "icon")), "payMethodName", text(pm, "name"),
                    "payDate", date, "amount", "+" + text(rec, "amount") + "元");
        }));
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
