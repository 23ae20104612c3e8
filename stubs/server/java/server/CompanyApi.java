// Stand-in for the app's backend: company (fleet) area — company login and token check, the dashboard and car list, plate search, starting a member car's charge and stopping it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static server.Api.FAIL;
import static server.Api.fail;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class CompanyApi {
    /** startUpTerminal of the orders a company starts for its cars. */
    static final String TERMINAL = "企业扫码";

    private CompanyApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/company/login/loginByPassword", CompanyApi::login);
        s.post("/api/company/login/isValid", CompanyApi::isValid);
        s.post("/api/company/index/list", CompanyApi::list);
        s.post("/api/company/index/getChargingOrder", CompanyApi::chargingOrder);
        s.post("/api/company/index/stopCharge", CompanyApi::stopCharge);
        s.post("/api/company/index/stopChargeResult", CompanyApi::stopChargeResult);
        s.post("/api/company/index/likeLicenseNo", CompanyApi::likeLicenseNo);
        s.post("/api/company/index/checkLicenseNo", CompanyApi::checkLicenseNo);
        s.post("/api/company/index/scanStart", CompanyApi::scanStart);
    }

    /** {username, password} -> {companyToken}. */
    static Api.Reply login(Api.Req r) {
        String username = r.str("username");
        if (username.isEmpty()) {
            throw fail(FAIL, "请输入企业账号");
        }
        JsonObject c = r.store.find("companies", "username", username);
        if (c == null) {
            throw fail(FAIL, "企业账号不存在");
        }
        String password = r.str("password");
        if (password.isEmpty()) {
            throw fail(FAIL, "请输入密码");
        }
        if (!text(c, "password").equals(password)) {
            throw fail(FAIL, "密码错误");
        }
        Api.notFrozen(c, true);
        return ok("登录成功", obj("companyToken", r.store.newToken("company", text(c, "companyId"))));
    }

    /** {companyToken}: success while the token is valid. */
    static Api.Reply isValid(Api.Req r) {
        company(r);
        return ok("登录有效", null);
    }

    /** {companyToken, status (1 charging cars, 2 free cars), pageNo}: the dashboard and one page of cars. */
    static Api.Reply list(Api.Req r) {
        JsonObject c = company(r);
        String status = r.str("status");
        if (!"1".equals(status) && !"2".equals(status)) {
            throw fail(FAIL, "车辆状态错误");
        }
        List<JsonObject> cars = cars(r, c);
        List<JsonObject> shown = new ArrayList<>();
        int charging = 0;
        for (JsonObject car : cars) {
            JsonObject running = r.store.running(text(car, "memberId"));
            charging += running == null ? 0 : 1;
            if ((running != null) == "1".equals(status)) {
                shown.add(car);
            }
        }
        JsonObject page = Api.paged(r, shown, car -> row(r, c, car));
        return ok("获取成功", obj("companyName", text(c, "name"), "avatarUrl", r.url(text(c, "avatarUrl")),
                "sumCar", String.valueOf(cars.size()), "balance", text(c, "balance"), "sumOrders", String.valueOf(orders(r, c).size()),
                "chargingCar", String.valueOf(charging), "freeCar", String.valueOf(cars.size() - charging),
                "totalPages", page.get("totalPages"), "carList", page.get("content")));
    }

    /** {companyToken, chargeOrderSn} -> {orderStatus}: the state of an order the company started. */
    static Api.Reply chargingOrder(Api.Req r) {
        JsonObject o = order(r, company(r));
        String s = text(o, "orderStatus");
        return ok("1".equals(s) ? "充电已开始" : "充电已结束", obj("orderStatus", s));
    }

    /** {companyToken, memberId}: stops the car's running order (it goes to "3", settling) -> {isQuery 1, chargeOrderSn}. */
    static Api.Reply stopCharge(Api.Req r) {
        JsonObject car = car(r, company(r), "memberId", r.str("memberId"));
        JsonObject o = r.store.running(text(car, "memberId"));
        if (o == null) {
            throw fail(FAIL, "该车辆未在充电");
        }
        o.addProperty("orderStatus", "3");
        o.addProperty("endDate", Store.now());
        o.addProperty("stopReason", "企业停止充电");
        r.store.find("piles", "pileId", text(o, "pileId")).addProperty("status", "0");
        return ok("停止充电指令已发送", obj("isQuery", 1, "chargeOrderSn", text(o, "chargeOrderSn")));
    }

    /** {companyToken, chargeOrderSn}: a stopped order ("3") is settled from the company balance and becomes "2" -> {orderStatus}. */
    static Api.Reply stopChargeResult(Api.Req r) {
        JsonObject c = company(r);
        JsonObject o = order(r, c);
        if ("1".equals(text(o, "orderStatus"))) {
            throw fail(FAIL, "该订单未停止充电");
        }
        if ("3".equals(text(o, "orderStatus"))) {
            c.addProperty("balance", Api.money(text(c, "balance")).subtract(Api.spend(o)).toPlainString());
            o.addProperty("orderStatus", "2");
            o.addProperty("payStatus", "1");
            o.addProperty("payMethod", "5");
        }
        return ok("充电已停止", obj("orderStatus", text(o, "orderStatus")));
    }

    /** {companyToken, licenseNo}: the company's cars whose plate contains the text -> {carList [{licenseNo, memberId}]}. */
    static Api.Reply likeLicenseNo(Api.Req r) {
        String part = r.str("licenseNo").toUpperCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject car : cars(r, company(r))) {
            if (text(car, "licenseNo").contains(part)) {
                list.add(obj("licenseNo", text(car, "licenseNo"), "memberId", text(car, "memberId")));
            }
        }
        return ok(list.size() == 0 ? "未找到相关车辆" : "获取成功", obj("carList", list));
    }

    /** {companyToken, licenseNo}: the company's car with exactly this plate -> {memberId}. */
    static Api.Reply checkLicenseNo(Api.Req r) {
        JsonObject c = company(r);
        String plate = r.str("licenseNo").toUpperCase(Locale.ROOT);
        if (plate.length() <= 2) {
            throw fail(FAIL, "请输入车牌号");
        }
        JsonObject car = car(r, c, "licenseNo", plate);
        return ok("车辆查找成功", obj("memberId", text(car, "memberId")));
    }

    /** {companyToken, pileSn, memberId}: starts charging the company car on the pile -> {pileId, chargeOrderSn}. */
    static Api.Reply scanStart(Api.Req r) {
        JsonObject c = company(r);
        if (r.str("memberId").isEmpty()) {
            throw fail(FAIL, "请先选择车辆");
        }
        JsonObject car = car(r, c, "memberId", r.str("memberId"));
        JsonObject pile = r.store.find("piles", "pileSn", r.str("pileSn"));
        if (pile == null) {
            throw fail(FAIL, "终端编号不存在");
        }
        if ("2".equals(text(pile, "status"))) {
            throw fail(FAIL, "该终端暂不可用");
        }
        if ("1".equals(text(pile, "status"))) {
            throw fail(FAIL, "该终端正在充电中");
        }
        if (r.store.running(text(car, "memberId")) != null) {
            throw fail(FAIL, "该车辆正在充电中");
        }
        if (Double.parseDouble(text(c, "balance")) <= 0) {
            throw fail(FAIL, "企业账户余额不足，请充值");
        }
        JsonObject o = r.store.newChargeOrder(text(car, "memberId"), text(car, "licenseNo"), pile, TERMINAL);
        return ok("启动充电指令已发送", obj("pileId", text(pile, "pileId"), "chargeOrderSn", text(o, "chargeOrderSn")));
    }

    /** The company of the body's companyToken (Api.account). */
    static JsonObject company(Api.Req r) {
        return Api.account(r.store, r.str("companyToken"), "company");
    }

    private static List<JsonObject> cars(Api.Req r, JsonObject c) {
        List<JsonObject> cars = new ArrayList<>();
        for (JsonObject car : r.store.list("cars")) {
            if (text(car, "companyId").equals(text(c, "companyId"))) {
                cars.add(car);
            }
        }
        return cars;
    }

    private static JsonObject car(Api.Req r, JsonObject c, String key, String value) {
        for (JsonObject car : cars(r, c)) {
            if (text(car, key).equals(value)) {
                return car;
            }
        }
        throw fail(FAIL, "licenseNo".equals(key) ? "本企业没有该车牌号的车辆" : "该车辆不属于本企业");
    }

    /** The orders the company started for its cars. */
    private static List<JsonObject> orders(Api.Req r, JsonObject c) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject car : cars(r, c)) {
            for (JsonObject o : r.store.orders(text(car, "memberId"))) {
                if (text(o, "licenseNo").equals(text(car, "licenseNo")) && TERMINAL.equals(text(o, "startUpTerminal"))) {
                    orders.add(o);
                }
            }
        }
        return orders;
    }

    /** The body's chargeOrderSn among the company's orders. */
    private static JsonObject order(Api.Req r, JsonObject c) {
        for (JsonObject o : orders(r, c)) {
            if (text(o, "chargeOrderSn").equals(r.str("chargeOrderSn"))) {
                return o;
            }
        }
        throw fail(FAIL, "订单不存在");
    }

    /** A car-list row: its charging order, else the latest order the company started for it, else an idle car. */
    private static JsonObject row(Api.Req r, JsonObject c, JsonObject car) {
        JsonObject o = r.store.running(text(car, "memberId"));
        boolean charging = o != null;
        if (o == null) {
            for (JsonObject x : orders(r, c)) {
                if (text(x, "licenseNo").equals(text(car, "licenseNo"))
                        && (o == null || text(x, "startDate").compareTo(text(o, "startDate")) > 0)) {
                    o = x;
                }
            }
        }
        JsonObject row = obj("isStop", charging ? "1" : "0", "memberId", text(car, "memberId"), "licenseNo", text(car, "licenseNo"),
                "createDate", "", "pileName", "", "bms", "", "status", "空闲", "ssVoltage", "0", "ssCurrent", "0", "ssPower", "0",
                "power", "0.00", "orders", "");
        if (o != null) {
            JsonObject pile = r.store.find("piles", "pileId", text(o, "pileId"));
            String s = text(o, "orderStatus");
            row.addProperty("createDate", text(o, "startDate"));
            row.addProperty("pileName", r.store.pileName(pile));
            row.addProperty("bms", Math.round(Double.parseDouble(text(o, "soc")) * 100) + "%");
            row.addProperty("status", charging ? "充电中" : "2".equals(s) ? "已完成" : "核算中");
            row.addProperty("power", text(o, "chargePower"));
            row.addProperty("orders", text(o, "chargeOrderSn"));
            if (charging) {
                double kw = Double.parseDouble(text(pile, "power")), volts = Double.parseDouble(text(pile, "voltage"));
                row.addProperty("ssVoltage", text(pile, "voltage"));
                row.addProperty("ssCurrent", String.format(Locale.ROOT, "%.1f", kw * 1000 / volts));
                row.addProperty("ssPower", text(pile, "power"));
            }
        }
        return row;
    }
}
