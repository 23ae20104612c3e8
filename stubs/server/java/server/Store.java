// Stand-in for the app's backend: its in-memory data, seeded from /server-data.json, with tokens and SMS codes (logged, never sent) and the look-ups the areas share (stations, piles, tariffs, coupons, charge orders).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** The whole data file; areas read and change it in place (each request runs while holding this Store's lock). */
    public final JsonObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static final class Session {
        public final String token, kind, id;
        public final long expiresAt;

        Session(String token, String kind, String id, long expiresAt) {
            this.token = token;
            this.kind = kind;
            this.id = id;
            this.expiresAt = expiresAt;
        }

        public boolean expired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    public Store(JsonObject data) {
        this.data = data;
        for (JsonObject t : list("tokens")) {
            sessions.put(Api.text(t, "token"), new Session(Api.text(t, "token"), Api.text(t, "kind"), Api.text(t, "id"), time(Api.text(t, "expiresAt"))));
        }
    }

    /** A fresh store from the data file on the class path. */
    public static Store load() {
        InputStream in = Store.class.getResourceAsStream("/server-data.json");
        if (in == null) {
            throw new IllegalStateException("/server-data.json is not on the class path");
        }
        return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public JsonObject obj(String name) {
        return data.getAsJsonObject(name);
    }

    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The rows of a list (live objects: changing one changes the store). */
    public List<JsonObject> list(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(name)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonObject o : list(list)) {
            if (Api.text(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** One more than the largest numeric id in the list, as text. */
    public String nextId(String list, String key) {
        long max = 0;
        for (JsonObject o : list(list)) {
            max = Math.max(max, Long.parseLong(Api.text(o, key)));
        }
        return String.valueOf(max + 1);
    }

    public String setting(String name) {
        return Api.text(obj("settings"), name);
    }

    // ---- stations and piles ----

    public JsonObject station(JsonObject pile) {
        return find("stations", "stationId", Api.text(pile, "stationId"));
    }

    /** "<station name> <pindex>号桩". */
    public String pileName(JsonObject pile) {
        return Api.text(station(pile), "name") + " " + Api.text(pile, "pindex") + "号桩";
    }

    /** [name, colour] of a pile status ("0" free, "1" charging, "2" out of order). */
    public JsonArray pileStatus(String status) {
        return obj("charging").getAsJsonObject("pileStatus").getAsJsonArray(status);
    }

    /** A pile terminal type {name, pileName, mode} by terminalTypeId ("1" DC, "2" AC). */
    public JsonObject terminalType(String id) {
        return obj("charging").getAsJsonObject("terminalTypes").getAsJsonObject(id);
    }

    /** The station's own tariff when it has one, else the common one. */
    public JsonArray tariff(JsonObject station) {
        return station.has("chargeStandards") ? station.getAsJsonArray("chargeStandards") : array("chargeStandards");
    }

    /** The period of the station's tariff whose time ranges ("HH:mm-HH:mm") hold this moment. */
    public JsonObject band(JsonObject station, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        for (JsonElement e : tariff(station)) {
            for (JsonElement range : e.getAsJsonObject().getAsJsonArray("times")) {
                String[] p = range.getAsString().split("[-:]");
                if (minute >= Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) && minute < Integer.parseInt(p[2]) * 60 + Integer.parseInt(p[3])) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new IllegalStateException("no tariff period at minute " + minute + " for station " + Api.text(station, "stationId"));
    }

    // ---- coupons ----

    /** The member's coupons not used and still valid today (valid through validDate), in list order (live objects). */
    public List<JsonObject> validCoupons(String memberId) {
        String today = now().substring(0, 10);
        List<JsonObject> rows = list("coupons");
        rows.removeIf(c -> !Api.text(c, "memberId").equals(memberId) || c.get("used").getAsBoolean() || Api.text(c, "validDate").compareTo(today) < 0);
        return rows;
    }

    // ---- charge orders ----

    /** The member's charge orders, in list order (live objects). */
    public List<JsonObject> orders(String memberId) {
        List<JsonObject> mine = list("chargeOrders");
        mine.removeIf(o -> !Api.text(o, "memberId").equals(memberId));
        return mine;
    }

    /** The member's running order ("1"), or null. */
    public JsonObject running(String memberId) {
        for (JsonObject o : orders(memberId)) {
            if ("1".equals(Api.text(o, "orderStatus"))) {
                return o;
            }
        }
        return null;
    }

    /** Opens a running order on the pile (which then charges) for the member's car; started by startUpTerminal. */
    public JsonObject newChargeOrder(String memberId, String licenseNo, JsonObject pile, String startUpTerminal) {
        long seq = 0;
        for (JsonObject o : list("chargeOrders")) {
            String sn = Api.text(o, "chargeOrderSn");
            seq = Math.max(seq, Long.parseLong(sn.substring(sn.length() - 4)));
        }
        long now = System.currentTimeMillis();
        JsonObject o = Api.obj("chargeOrderSn", "CD" + new SimpleDateFormat("yyyyMMddHH").format(new Date(now)) + String.format("%04d", seq + 1),
                "memberId", memberId, "pileId", Api.text(pile, "pileId"), "licenseNo", licenseNo, "orderStatus", "1", "payStatus", "0",
                "startDate", format(now), "endDate", "", "chargePower", "0.00", "powerMoney", "0.00", "serviceMoney", "0.00",
                "timeoutMinutes", 0, "timeoutFee", "0.00", "couponId", "", "couponPrice", "0.00", "payMethod", "", "stopReason", "",
                "startUpTerminal", startUpTerminal, "soc", String.format("%.2f", obj("charging").get("startSoc").getAsDouble()), "billed", false);
        array("chargeOrders").add(o);
        pile.addProperty("status", "1");
        return o;
    }

    // ---- tokens ----

    public String newToken(String kind, String id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long days = obj("settings").get("tokenDays").getAsLong();
        sessions.put(token, new Session(token, kind, id, System.currentTimeMillis() + days * 24 * 3600 * 1000));
        return token;
    }

    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public void dropToken(String token) {
        sessions.remove(token);
    }

    // ---- SMS codes: kept per mobile and type, written to the log ----

    public String newCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        long minutes = obj("settings").get("smsCodeMinutes").getAsLong();
        codes.put(mobile + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis() + minutes * 60000)});
        StandInServer.log("SMS to " + mobile + " (type " + type + "): 验证码 " + code + "，" + minutes + "分钟内有效");
        return code;
    }

    /** The last code sent to this mobile for this type (for tests), or null. */
    public String lastCode(String mobile, String type) {
        String[] c = codes.get(mobile + "|" + type);
        return c == null ? null : c[0];
    }

    /** Checks and uses up the code; fails with a message the app shows. */
    public void useCode(String mobile, String type, String code) {
        String[] c = codes.get(mobile + "|" + type);
        if (code.isEmpty()) {
            throw Api.fail(Api.FAIL, "请输入验证码");
        }
        if (c == null) {
            throw Api.fail(Api.FAIL, "请先获取验证码");
        }
        if (System.currentTimeMillis() > Long.parseLong(c[1])) {
            codes.remove(mobile + "|" + type);
            throw Api.fail(Api.FAIL, "验证码已过期，请重新获取");
        }
        if (!c[0].equals(code)) {
            throw Api.fail(Api.FAIL, "验证码错误");
        }
        codes.remove(mobile + "|" + type);
    }

    // ---- dates ----

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Millis of "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"). */
    public static long time(String date) {
        try {
            return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in data: " + date);
        }
    }
}
