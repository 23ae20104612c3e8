// Stand-in for the app's backend: feedback area — photo uploads (multipart, kept in memory and served back) and the feedback submit.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import static server.Api.FAIL;
import static server.Api.fail;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class FeedbackApi {
    static final int MAX_IMAGES = 9;

    private FeedbackApi() {
    }

    public static void register(StandInServer s) {
        s.route("POST", "/api/feedback/uploadImage", false, FeedbackApi::upload);
        s.post("/api/feedback/submit", FeedbackApi::submit);
        s.get("/upload/feedback/*", FeedbackApi::image);
    }

    /** ?token=, multipart part "file": stores the image and answers its URL. */
    static Api.Reply upload(Api.Req r) {
        JsonObject m = Api.account(r.store, r.query.get("token"), "member");
        byte[] file = filePart(r);
        if (file == null || file.length == 0) {
            throw fail(FAIL, "请选择图片");
        }
        if (!isImage(file)) {
            throw fail(FAIL, "只能上传图片");
        }
        String id = r.store.nextId("uploads", "id");
        String url = r.url("/upload/feedback/" + id + ".jpg");
        r.store.array("uploads").add(obj("id", id, "memberId", text(m, "memberId"), "url", url,
                "bytes", Base64.getEncoder().encodeToString(file)));
        return ok("上传成功", obj("imageUrl", url));
    }

    static Api.Reply image(Api.Req r) {
        JsonObject u = r.store.find("uploads", "id", r.rest.replace(".jpg", ""));
        return u == null ? Api.Reply.notFound(r.path) : Api.Reply.bytes("image/jpeg", Base64.getDecoder().decode(text(u, "bytes")));
    }

    /** {token, contact, content, images}: images must be this member's uploads. */
    static Api.Reply submit(Api.Req r) {
        JsonObject m = Api.member(r);
        if (r.str("content").isEmpty()) {
            throw fail(FAIL, "请填写您的意见");
        }
        JsonArray images = r.json().has("images") && r.json().get("images").isJsonArray() ? r.json().getAsJsonArray("images") : new JsonArray();
        if (images.size() > MAX_IMAGES) {
            throw fail(FAIL, "最多上传" + MAX_IMAGES + "张图片");
        }
        for (JsonElement e : images) {
            JsonObject u = r.store.find("uploads", "url", e.getAsString());
            if (u == null || !text(u, "memberId").equals(text(m, "memberId"))) {
                throw fail(FAIL, "图片不存在，请重新上传");
            }
        }
        r.store.array("feedbacks").add(obj("id", r.store.nextId("feedbacks", "id"), "memberId", text(m, "memberId"),
                "content", r.str("content"), "contact", r.str("contact"), "images", images, "createDate", Store.now()));
        return ok("提交成功，感谢您的反馈", null);
    }

    /** The bytes of the multipart part named "file", or null. */
    static byte[] filePart(Api.Req r) {
        String type = r.contentType == null ? "" : r.contentType;
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) {
            return null;
        }
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = r.raw;
        for (int start = indexOf(raw, delim, 0); start >= 0; ) {
            int next = indexOf(raw, delim, start + delim.length);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                if (head.contains("name=\"file\"")) {
                    return Arrays.copyOfRange(raw, headEnd + 4, next - 2);
                }
            }
            start = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** JPEG, PNG, GIF, BMP or WebP by their first bytes. */
    static boolean isImage(byte[] f) {
        String head = new String(f, 0, Math.min(12, f.length), StandardCharsets.ISO_8859_1);
        return (f.length > 2 && (f[0] & 0xff) == 0xFF && (f[1] & 0xff) == 0xD8) || head.startsWith("\u0089PNG")
                || head.startsWith("GIF8") || head.startsWith("BM") || (head.startsWith("RIFF") && head.contains("WEBP"));
    }
}
