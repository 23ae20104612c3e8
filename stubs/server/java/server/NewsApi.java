// Stand-in for the app's backend: news area — the article list and the member's push messages, paged.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class NewsApi {
    /** Rows per page of every list this area serves. */
    static final int PAGE_SIZE = 10;

    private NewsApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/article/listPage", NewsApi::articles);
        s.post("/api/pushMsg/listPage", NewsApi::pushMessages);
    }

    /** {pageNo}: the articles, newest first; each links to its page /article/<id>.html. */
    static Api.Reply articles(Api.Req r) {
        List<JsonObject> rows = r.store.list("articles");
        rows.sort(Comparator.comparing((JsonObject a) -> text(a, "createDate")).reversed());
        int pageNo = pageNo(r);
        JsonArray content = new JsonArray();
        for (JsonObject a : page(rows, pageNo)) {
            content.add(obj("url", r.url("/article/" + text(a, "id") + ".html"), "title", text(a, "title"),
                    "createDate", text(a, "createDate"), "showImageUrl", r.url(text(a, "showImageUrl"))));
        }
        return ok("获取成功", paged(content, rows.size(), pageNo));
    }

    /** {token, pageNo}: the member's messages, newest first; the ones listed count as read. */
    static Api.Reply pushMessages(Api.Req r) {
        JsonObject m = Api.member(r);
        List<JsonObject> rows = r.store.list("pushMessages");
        rows.removeIf(msg -> !text(msg, "memberId").equals(text(m, "memberId")));
        rows.sort(Comparator.comparing((JsonObject msg) -> text(msg, "createDate")).reversed());
        int pageNo = pageNo(r);
        JsonArray content = new JsonArray();
        for (JsonObject msg : page(rows, pageNo)) {
            msg.addProperty("read", true);
            content.add(obj("title", text(msg, "title"), "content", text(msg, "content"), "createDate", text(msg, "createDate")));
        }
        return ok("获取成功", paged(content, rows.size(), pageNo));
    }

    /** The body's "pageNo" (text, from 1); missing means 1. */
    static int pageNo(Api.Req r) {
        String p = r.str("pageNo");
        if (p.isEmpty()) {
            return 1;
        }
        try {
            int n = Integer.parseInt(p);
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw Api.fail(Api.FAIL, "页码错误");
    }

    /** The rows of page pageNo; none past the last page. */
    static <T> List<T> page(List<T> rows, int pageNo) {
        int from = Math.min(rows.size(), (pageNo - 1) * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    /** {content, totalPages, pageNo} for a list of total rows. */
    static JsonObject paged(JsonArray content, int total, int pageNo) {
        return obj("content", content, "totalPages", (total + PAGE_SIZE - 1) / PAGE_SIZE, "pageNo", pageNo);
    }
}
