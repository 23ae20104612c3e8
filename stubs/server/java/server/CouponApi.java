// Stand-in for the app's backend: coupon area — the member's coupons, paged, with the count of those expiring soon.
package server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class CouponApi {
    /** A coupon expires soon when its last valid day is at most this many days away. */
    static final int SOON_DAYS = 7;

    private CouponApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/coupon/listPage", CouponApi::listPage);
    }

    /** {token, pageNo}: the member's unused coupons still valid today (valid through validDate), soonest first. */
    static Api.Reply listPage(Api.Req r) {
        JsonObject m = Api.member(r);
        String today = Store.now().substring(0, 10);
        String soon = Store.format(Store.time(today) + SOON_DAYS * 24L * 3600 * 1000).substring(0, 10);
        List<JsonObject> rows = r.store.validCoupons(text(m, "memberId"));
        rows.sort(Comparator.comparing((JsonObject c) -> text(c, "validDate")).thenComparing(c -> Integer.parseInt(text(c, "id"))));
        int soonExpire = 0;
        for (JsonObject c : rows) {
            if (text(c, "validDate").compareTo(soon) <= 0) {
                soonExpire++;
            }
        }
        JsonObject data = Api.paged(r, rows, c -> obj("amount", text(c, "amount"), "validDate", text(c, "validDate"), "name", text(c, "name"),
                "tips", text(c, "tips"), "fullCut", text(c, "fullCut")));
        data.addProperty("soonExpireNum", soonExpire);
        return ok("获取成功", data);
    }
}
