// Stand-in for the app's backend: news area — the article list and the member's push messages, paged.
package server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class NewsApi {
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
        return ok("获取成功", Api.paged(r, rows, a -> obj("url", r.url("/article/" + text(a, "id") + ".html"), "title", text(a, "title"),
                "createDate", text(a, "createDate"), "showImageUrl", r.url(text(a, "showImageUrl")))));
    }

    /** {token, pageNo}: the member's messages, newest first; the ones listed count as read. */
    static Api.Reply pushMessages(Api.Req r) {
        JsonObject m = Api.member(r);
        List<JsonObject> rows = r.store.list("pushMessages");
        rows.removeIf(msg -> !text(msg, "memberId").equals(text(m, "memberId")));
        rows.sort(Comparator.comparing((JsonObject msg) -> text(msg, "createDate")).reversed());
        return ok("获取成功", Api.paged(r, rows, msg -> {
            msg.addProperty("read", true);
            return obj("title", text(msg, "title"), "content", text(msg, "content"), "createDate", text(msg, "createDate"));
        }));
    }
}
