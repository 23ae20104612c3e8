// Stand-in for the app's backend: home area — the home page data, the unpaid-order check, the update info and file, the HTML pages and images.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class HomeApi {
    private HomeApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/index/index", HomeApi::index);
        s.post("/api/charge/unpaid", HomeApi::unpaid);
        s.get("/app/version.json", HomeApi::version);
        s.get(text(s.store().obj("app"), "apkPath"), HomeApi::apk);
        for (String name : s.store().obj("pages").keySet()) {
            s.get("/" + name + ".html", HomeApi::page);
        }
        s.get("/article/*", HomeApi::article);
        s.get("/img/*", HomeApi::image);
    }

    /** {token, lat, lng} (all optional): the home page; unread count for the token's member, charging piles near the position. */
    static Api.Reply index(Api.Req r) {
        Store st = r.store;
        JsonObject home = st.obj("home");
        JsonObject m = Api.memberOrNull(r);

        List<JsonObject> articles = st.list("articles");
        articles.sort(Comparator.comparing((JsonObject a) -> text(a, "createDate")).reversed());
        JsonArray titles = new JsonArray();
        for (JsonObject a : articles.subList(0, Math.min(articles.size(), home.get("articleCount").getAsInt()))) {
            titles.add(text(a, "title"));
        }

        int unread = 0;
        if (m != null) {
            for (JsonObject msg : st.list("pushMessages")) {
                if (text(msg, "memberId").equals(text(m, "memberId")) && !msg.get("read").getAsBoolean()) {
                    unread++;
                }
            }
        }

        JsonArray top = new JsonArray();
        for (JsonObject b : st.list("banners")) {
            top.add(link(r, b));
        }
        JsonObject tiles = home.getAsJsonObject("tiles");
        JsonObject imageList = obj("top", top, "downleft", link(r, tiles.getAsJsonObject("downleft")),
                "downmiddle", link(r, tiles.getAsJsonObject("downmiddle")), "downright", link(r, tiles.getAsJsonObject("downright")));

        return ok("获取成功", obj("title", text(home, "title"), "articleList", titles, "unread", unread,
                "customerService", text(home, "customerService"), "imageList", imageList,
                "pileListName", text(home, "pileListName"), "pileList", Api.chargingPiles(r, false), "pileListTips", text(home, "pileListTips")));
    }

    /** {token}: the member's running order ("1"), else a finished unpaid one ("2", payStatus "0"), and the licence plate. */
    static Api.Reply unpaid(Api.Req r) {
        JsonObject m = Api.member(r);
        JsonObject order = null;
        for (JsonObject o : r.store.orders(text(m, "memberId"))) {
            if ("1".equals(text(o, "orderStatus"))) {
                order = o;
                break;
            }
            if (order == null && "2".equals(text(o, "orderStatus")) && "0".equals(text(o, "payStatus"))) {
                order = o;
            }
        }
        String plate = text(m, "licenseNo");
        return ok(order == null ? "没有未完成的订单" : "有未完成的订单", obj(
                "chargeOrderSn", order == null ? "" : text(order, "chargeOrderSn"),
                "orderStatus", order == null ? "" : text(order, "orderStatus"),
                "licenseNo", plate, "licenseNoTips", plate.isEmpty() ? text(r.store.obj("home"), "licenseNoTips") : ""));
    }

    /** GET: the release the data file names (no envelope). */
    static Api.Reply version(Api.Req r) {
        JsonObject app = r.store.obj("app");
        return Api.Reply.json(obj("androidVersion", String.valueOf(app.get("androidVersion").getAsInt()),
                "androidDownloadUrl", r.url(text(app, "apkPath")), "androidViewVersion", text(app, "androidViewVersion"),
                "androidSize", String.format(Locale.ROOT, "%.1f MB", app.get("apkBytes").getAsLong() / 1048576.0),
                "androidUpdateTime", text(app, "androidUpdateTime"), "androidUpdateContent", text(app, "androidUpdateContent")));
    }

    /** GET: the update file, app.apkBytes long. */
    static Api.Reply apk(Api.Req r) {
        JsonObject app = r.store.obj("app");
        // The body is this version line repeated until it is app.apkBytes bytes long, so its size
        // matches what /app/version.json announces, but it is not a ZIP-based Android package, and
        // an Android installer refuses it.
        byte[] mark = ("stand-in package, version " + text(app, "androidViewVersion") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[app.get("apkBytes").getAsInt()];
        for (int i = 0; i < body.length; i++) {
            body[i] = mark[i % mark.length];
        }
        return Api.Reply.bytes("application/vnd.android.package-archive", body);
    }

    /** GET /<name>.html for each entry of "pages". */
    static Api.Reply page(Api.Req r) {
        JsonObject p = r.store.obj("pages").getAsJsonObject(r.path.substring(1, r.path.length() - 5));
        return Api.Reply.html(Api.page(text(p, "title"), "", "", p.getAsJsonArray("paragraphs")));
    }

    /** GET /article/<id>.html from the stored article. */
    static Api.Reply article(Api.Req r) {
        JsonObject a = r.rest.endsWith(".html") ? r.store.find("articles", "id", r.rest.substring(0, r.rest.length() - 5)) : null;
        if (a == null) {
            return Api.Reply.notFound(r.path);
        }
        return Api.Reply.html(Api.page(text(a, "title"), text(a, "createDate"), r.url(text(a, "showImageUrl")), a.getAsJsonArray("content")));
    }

    /** GET /img/<name>.png: a plain picture of the size and colour "images" names. */
    static Api.Reply image(Api.Req r) throws IOException {
        JsonElement e = r.rest.endsWith(".png") ? r.store.obj("images").get(r.rest.substring(0, r.rest.length() - 4)) : null;
        if (e == null) {
            return Api.Reply.notFound(r.path);
        }
        JsonObject spec = e.getAsJsonObject();
        BufferedImage img = new BufferedImage(spec.get("width").getAsInt(), spec.get("height").getAsInt(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(text(spec, "color")));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Api.Reply.bytes("image/png", out.toByteArray());
    }

    private static JsonObject link(Api.Req r, JsonObject item) {
        return obj("imageUrl", r.url(text(item, "imageUrl")), "link", r.url(text(item, "link")));
    }
}
