// Stand-in for the app's backend: invoice area — the invoiceable amount, the orders to invoice, the check, the two submits, the history.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.Api.FAIL;
import static server.Api.fail;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.spend;
import static server.Api.text;

public final class BillApi {
    private BillApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/bill/chargeOrderInfo", BillApi::info);
        s.post("/api/bill/listChargeOrderPage", BillApi::orderPage);
        s.post("/api/bill/chargeOrderCheck", BillApi::check);
        s.post("/api/bill/chargeOrderSubmit", BillApi::chargeOrderSubmit);
        s.post("/api/bill/submit", BillApi::paperSubmit);
        s.post("/api/bill/listPage", BillApi::billPage);
    }

    /** {token}: the sum of the member's paid, not yet invoiced orders. */
    static Api.Reply info(Api.Req r) {
        BigDecimal sum = Api.money("");
        for (JsonObject o : invoiceable(r, Api.member(r))) {
            sum = sum.add(spend(o));
        }
        return ok("获取成功", obj("invoiceAmount", sum.toPlainString()));
    }

    /** {token, pageNo}: those orders, newest first. */
    static Api.Reply orderPage(Api.Req r) {
        List<JsonObject> orders = invoiceable(r, Api.member(r));
        orders.sort(Comparator.comparing((JsonObject o) -> text(o, "endDate")).reversed());
        return ok("获取成功", Api.paged(r, orders, o -> obj("chargeOrderSn", text(o, "chargeOrderSn"), "orderDate", text(o, "endDate"), "parkMoney", "0.00",
                    "powerMoney", text(o, "powerMoney"), "serviceMoney", text(o, "serviceMoney"),
                "pileTimeoutSumFee", text(o, "timeoutFee"), "spendMoney", spend(o).toPlainString())));
    }

    /** {chargeOrderSn:[..], amount, token}: the orders can be invoiced for this amount; kept for the paper submit. */
    static Api.Reply check(Api.Req r) {
        JsonObject m = Api.member(r);
        JsonArray sns = orders(r, m);
        JsonArray checks = r.store.array("billChecks");
        JsonObject old = r.store.find("billChecks", "memberId", text(m, "memberId"));
        if (old != null) {
            checks.remove(old);
        }
        checks.add(obj("memberId", text(m, "memberId"), "chargeOrderSn", sns));
        return ok("校验通过", null);
    }

    /** BillcheckP/C: the invoice for the orders named in the body. */
    static Api.Reply chargeOrderSubmit(Api.Req r) {
        JsonObject m = Api.member(r);
        JsonObject bill = bill(r, m, orders(r, m));
        bill.addProperty("status", "待开票");
        return save(r, bill);
    }

    /** BillsubmitP/C: a paper invoice for the orders of the member's last check, mailed to the address in the body. */
    static Api.Reply paperSubmit(Api.Req r) {
        JsonObject m = Api.member(r);
        JsonObject checked = r.store.find("billChecks", "memberId", text(m, "memberId"));
        if (checked == null) {
            throw fail(FAIL, "请先选择开票订单");
        }
        r.json().add("chargeOrderSn", checked.get("chargeOrderSn"));
        JsonArray sns = orders(r, m);
        for (String f : new String[]{"receiver", "mobile", "area", "address"}) {
            if (r.str(f).isEmpty()) {
                throw fail(FAIL, "请填写完整的邮寄地址");
            }
        }
        if (!Api.isMobile(r.str("mobile"))) {
            throw fail(FAIL, "收件人手机号格式错误");
        }
        JsonObject bill = bill(r, m, sns);
        for (String f : new String[]{"receiver", "mobile", "area", "address", "postcode"}) {
            bill.addProperty(f, r.str(f));
        }
        bill.addProperty("status", "待寄出");
        r.store.array("billChecks").remove(checked);
        return save(r, bill);
    }

    /** {token, pageNo}: the member's invoices, newest first. */
    static Api.Reply billPage(Api.Req r) {
        JsonObject m = Api.member(r);
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject b : r.store.list("bills")) {
            if (text(b, "memberId").equals(text(m, "memberId"))) {
                bills.add(b);
            }
        }
        bills.sort(Comparator.comparing((JsonObject b) -> text(b, "createDate")).thenComparing(b -> Long.parseLong(text(b, "id"))).reversed());
        return ok("获取成功", Api.paged(r, bills, b -> {
            JsonObject row = obj("billNo", text(b, "billNo"), "bileTypeName",
                    ("0".equals(text(b, "bileType")) ? "个人" : "企业") + ("1".equals(text(b, "type")) ? "增值税专用发票" : "普通发票"));
            for (String f : new String[]{"bileType", "type", "companyName", "amount", "createDate", "status", "taxRegistryNumber",
                    "bank", "bankAccount", "registeredAddress", "registeredMobile"}) {
                row.addProperty(f, text(b, f));
            }
            return row;
        }));
    }

    /** The member's orders that are finished, paid and not yet invoiced. */
    static List<JsonObject> invoiceable(Api.Req r, JsonObject m) {
        List<JsonObject> out = r.store.orders(text(m, "memberId"));
        out.removeIf(o -> !"1".equals(text(o, "payStatus")) || o.get("billed").getAsBoolean());
        return out;
    }

    /** The body's chargeOrderSn: at least one, each an invoiceable order of the member, together worth the body's amount. */
    static JsonArray orders(Api.Req r, JsonObject m) {
        JsonElement e = r.json().get("chargeOrderSn");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            throw fail(FAIL, "请选择开票订单");
        }
        List<JsonObject> open = invoiceable(r, m);
        BigDecimal sum = BigDecimal.ZERO;
        List<String> seen = new ArrayList<>();
        for (JsonElement sn : e.getAsJsonArray()) {
            JsonObject o = r.store.find("chargeOrders", "chargeOrderSn", sn.getAsString());
            if (o == null || !open.contains(o) || seen.contains(sn.getAsString())) {
                throw fail(FAIL, "订单" + sn.getAsString() + "不可开票");
            }
            seen.add(sn.getAsString());
            sum = sum.add(spend(o));
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.str("amount"));
        } catch (NumberFormatException x) {
            throw fail(FAIL, "开票金额错误");
        }
        if (amount.subtract(sum).abs().compareTo(new BigDecimal("0.005")) >= 0) {
            throw fail(FAIL, "开票金额与订单金额不符");
        }
        return e.getAsJsonArray();
    }

    /** The invoice of the body's title fields; a company needs its tax number, a special invoice also the bank and registration. */
    static JsonObject bill(Api.Req r, JsonObject m, JsonArray sns) {
        String bileType = r.str("bileType"), type = r.str("type");
        if (!"0".equals(bileType) && !"1".equals(bileType) || !"0".equals(type) && !"1".equals(type) || "0".equals(bileType) && "1".equals(type)) {
            throw fail(FAIL, "发票类型错误");
        }
        if (r.str("companyName").isEmpty()) {
            throw fail(FAIL, "0".equals(bileType) ? "请填写个人姓名" : "请填写公司名称");
        }
        JsonObject bill = obj("id", r.store.nextId("bills", "id"), "memberId", text(m, "memberId"), "bileType", bileType, "type", type,
                "companyName", r.str("companyName"), "amount", sum(sns, r).toPlainString(), "chargeOrderSn", sns);
        if ("1".equals(bileType)) {
            String[] fields = "1".equals(type) ? new String[]{"taxRegistryNumber", "bank", "bankAccount", "registeredAddress", "registeredMobile"}
                    : new String[]{"taxRegistryNumber"};
            for (String f : fields) {
                if (r.str(f).isEmpty()) {
                    throw fail(FAIL, "taxRegistryNumber".equals(f) ? "请填写纳税人识别号" : "请填写完整的专票信息");
                }
                bill.addProperty(f, r.str(f));
            }
        }
        return bill;
    }

    static BigDecimal sum(JsonArray sns, Api.Req r) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement sn : sns) {
            sum = sum.add(spend(r.store.find("chargeOrders", "chargeOrderSn", sn.getAsString())));
        }
        return sum;
    }

    /** Stores the invoice with its number and date and marks its orders invoiced. */
    static Api.Reply save(Api.Req r, JsonObject bill) {
        String now = Store.now();
        bill.addProperty("billNo", "FP" + now.replaceAll("\\D", "").substring(0, 8) + String.format("%04d", Integer.parseInt(text(bill, "id"))));
        bill.addProperty("createDate", now);
        for (JsonElement sn : bill.getAsJsonArray("chargeOrderSn")) {
            r.store.find("chargeOrders", "chargeOrderSn", sn.getAsString()).addProperty("billed", true);
        }
        r.store.array("bills").add(bill);
        return ok("提交成功", null);
    }
}
