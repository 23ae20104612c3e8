// Stand-in for the app's backend: stations and piles — the station list and detail, the AC/DC pile grids, the idle piles and the piles charging near a position.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.Api.FAIL;
import static server.Api.fail;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class StationApi {
    private StationApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/station/listPage", StationApi::listPage);
        s.post("/api/station/detail", StationApi::detail);
        s.post("/api/pile/list", StationApi::pileList);
        s.post("/api/pile/availablelist", StationApi::availableList);
        s.post("/api/pile/chargingList", StationApi::chargingList);
    }

    /**
     * {token, lat, lng, stationName, sortType, pageNo}: stations whose name holds stationName, with the distance from
     * the position (BD-09, like the stations) when one is sent. sortType "priceAsc" (current price, then distance),
     * "distanceAsc" or "" (nearest first; station order without a position). A guest may list; a token sent must be valid.
     */
    static Api.Reply listPage(Api.Req r) {
        guestOrMember(r);
        String sort = r.str("sortType");
        if (!sort.isEmpty() && !"priceAsc".equals(sort) && !"distanceAsc".equals(sort)) {
            throw fail(FAIL, "排序方式错误");
        }
        double[] pos = Api.position(r);
        String name = r.str("stationName");
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject st : r.store.list("stations")) {
            if (text(st, "name").contains(name)) {
                double km = pos == null ? 0 : Api.km(pos[0], pos[1], st.get("lat").getAsDouble(), st.get("lng").getAsDouble());
                rows.add(new Object[]{st, km, fee(r.store, st)});
            }
        }
        Comparator<Object[]> byDistance = Comparator.comparing(a -> (Double) a[1]);
        if ("priceAsc".equals(sort)) {
            rows.sort(Comparator.comparing((Object[] a) -> (Double) a[2]).thenComparing(byDistance));
        } else {
            rows.sort(byDistance);
        }
        return ok("获取成功", Api.paged(r, rows, row -> {
            JsonObject st = (JsonObject) row[0];
            int[] dc = count(r.store, st, "1"), ac = count(r.store, st, "2");
            JsonArray tags = new JsonArray();
            String hours = text(st, "businessHours");
            tags.add("00:00-24:00".equals(hours) ? "24小时营业" : "营业时间 " + hours);
            tags.add(text(st, "parkFee"));
            return obj("stationId", text(st, "stationId"), "name", text(st, "name"), "lat", text(st, "lat"), "lng", text(st, "lng"),
                    "address", text(st, "address"), "acCount", String.valueOf(ac[0]), "dcCount", String.valueOf(dc[0]),
                    "acSumCount", String.valueOf(ac[1]), "dcSumCount", String.valueOf(dc[1]), "fee", Api.money(String.valueOf(row[2])).toPlainString(),
                    "dcPile", dc[0] + "/" + dc[1], "acPile", ac[0] + "/" + ac[1], "distance", pos == null ? "" : distance((Double) row[1]),
                    "showUrl", r.url(text(st, "bannerUrl")), "tags", tags);
        }));
    }

    /**
     * {token, stationId}: the station with its pile counts and tariff. Without stationId, the member's park: the station
     * of the member's latest charge, or the first station for a member who never charged (a login is needed then).
     */
    static Api.Reply detail(Api.Req r) {
        JsonObject st;
        if (r.str("stationId").isEmpty()) {
            JsonObject m = Api.member(r);
            JsonObject last = null;
            for (JsonObject o : r.store.orders(text(m, "memberId"))) {
                if ((last == null || text(o, "startDate").compareTo(text(last, "startDate")) > 0)) {
                    last = o;
                }
            }
            JsonObject pile = last == null ? null : r.store.find("piles", "pileId", text(last, "pileId"));
            st = pile == null ? r.store.list("stations").get(0) : r.store.find("stations", "stationId", text(pile, "stationId"));
        } else {
            guestOrMember(r);
            st = station(r);
        }
        int[] dc = count(r.store, st, "1"), ac = count(r.store, st, "2");
        int minPower = Integer.MAX_VALUE, maxPower = 0;
        for (JsonObject p : piles(r.store, st)) {
            minPower = Math.min(minPower, Integer.parseInt(text(p, "power")));
            maxPower = Math.max(maxPower, Integer.parseInt(text(p, "power")));
        }
        List<String> types = new ArrayList<>();
        for (String type : new String[]{"1", "2"}) {
            if (count(r.store, st, type)[1] > 0) {
                types.add(text(r.store.terminalType(type), "name"));
            }
        }
        JsonArray standards = new JsonArray();
        for (JsonElement e : r.store.tariff(st)) {
            JsonObject t = e.getAsJsonObject();
            JsonArray times = new JsonArray();
            for (JsonElement time : t.getAsJsonArray("times")) {
                times.add(obj("time", time.getAsString(), "powerUnitPrice", text(t, "powerUnitPrice")));
            }
            standards.add(obj("times", times, "color", text(t, "color"), "title", text(t, "title"), "serviceName", "服务费",
                    "serviceUnitPrice", text(t, "serviceUnitPrice") + "元/度", "serviceUnitPriceBefore", text(t, "serviceUnitPriceBefore") + "元/度"));
        }
        return ok("获取成功", obj("stationId", text(st, "stationId"), "name", text(st, "name"), "bannerUrl", r.url(text(st, "bannerUrl")),
                "freeNum", String.valueOf(dc[0] + ac[0]), "sumNum", String.valueOf(dc[1] + ac[1]), "terminalType", String.join("/", types),
                "powerUnit", (minPower == maxPower ? "" : minPower + "-") + maxPower + "kW", "lat", text(st, "lat"), "lng", text(st, "lng"),
                "address", text(st, "address"), "chargeStandards", standards));
    }

    /** {stationId}: the station's DC and AC piles with their status, for the grids. */
    static Api.Reply pileList(Api.Req r) {
        JsonObject st = station(r);
        JsonArray dc = new JsonArray(), ac = new JsonArray();
        for (JsonObject p : piles(r.store, st)) {
            ("1".equals(text(p, "terminalTypeId")) ? dc : ac).add(obj("pindex", text(p, "pindex"), "status", text(p, "status")));
        }
        return ok("获取成功", obj("title", text(st, "name"), "dcList", dc, "acList", ac));
    }

    /** {stationId, type, keyword}: the station's free piles whose number or pindex holds the keyword (the app always sends type "0"). */
    static Api.Reply availableList(Api.Req r) {
        JsonObject st = station(r);
        String keyword = r.str("keyword");
        JsonArray list = new JsonArray();
        for (JsonObject p : piles(r.store, st)) {
            JsonArray status = r.store.pileStatus(text(p, "status"));
            if ("0".equals(text(p, "status")) && (text(p, "pileSn").contains(keyword) || text(p, "pindex").contains(keyword))) {
                list.add(obj("pileId", text(p, "pileId"), "pindex", text(p, "pindex"), "chargeInterfaceName", text(p, "chargeInterface"),
                        "terminalTypeName", text(r.store.terminalType(text(p, "terminalTypeId")), "name"), "terminalTypeId", text(p, "terminalTypeId"),
                        "statusName", status.get(0).getAsString(), "color", status.get(1).getAsString()));
            }
        }
        return ok("获取成功", obj("pileList", list));
    }

    /** {lat, lng}: piles with a running order near the position (Api.chargingPiles). */
    static Api.Reply chargingList(Api.Req r) {
        return ok("获取成功", obj("pileListName", text(r.store.obj("home"), "pileListName"), "pileList", Api.chargingPiles(r, true)));
    }

    /** Power plus service price per kWh of the station's tariff period now. */
    static double fee(Store store, JsonObject station) {
        JsonObject t = store.band(station, System.currentTimeMillis());
        return Double.parseDouble(text(t, "powerUnitPrice")) + Double.parseDouble(text(t, "serviceUnitPrice"));
    }

    private static JsonObject station(Api.Req r) {
        JsonObject st = r.store.find("stations", "stationId", r.str("stationId"));
        if (st == null) {
            throw fail(FAIL, "充电站不存在");
        }
        return st;
    }

    private static List<JsonObject> piles(Store store, JsonObject station) {
        List<JsonObject> piles = new ArrayList<>();
        for (JsonObject p : store.list("piles")) {
            if (text(p, "stationId").equals(text(station, "stationId"))) {
                piles.add(p);
            }
        }
        return piles;
    }

    /** {free, total} piles of the station with this terminal type ("1" DC, "2" AC). */
    private static int[] count(Store store, JsonObject station, String type) {
        int[] n = new int[2];
        for (JsonObject p : piles(store, station)) {
            if (type.equals(text(p, "terminalTypeId"))) {
                n[1]++;
                if ("0".equals(text(p, "status"))) {
                    n[0]++;
                }
            }
        }
        return n;
    }

    /** A token that is sent must be valid (the errors of Api.member); none is a guest. */
    private static void guestOrMember(Api.Req r) {
        if (!r.str("token").isEmpty()) {
            Api.member(r);
        }
    }

    private static String distance(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km);
    }
}
