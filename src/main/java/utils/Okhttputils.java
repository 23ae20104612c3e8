/*
 * Sends requests through one lazily created OkHttpClient. poststring and getnet each build a
 * request and hand it to enqueue. enqueue runs it asynchronously and reports either the I/O
 * failure or the response together with its body read as text.
 */
package utils;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One OkHttp client for the app. Requests run asynchronously and the listener is called on
 * OkHttp's thread; callers post their UI work to a Handler.
 */
public class Okhttputils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static Okhttputils instance;
    private final OkHttpClient client;

    private Okhttputils() {
        client = new OkHttpClient();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Okhttputils Instanse() {
        if (instance == null) {
            instance = new Okhttputils();
        }
        return instance;
    }

    /** POSTs the json text as application/json. */
    public void poststring(String url, String json, OkutListener listener) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        enqueue(request, listener);
    }

    /** GETs the url. */
    public void getnet(Context context, String url, OkutListener listener) {
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, listener);
    }

    private void enqueue(Request request, final OkutListener listener) {
        client.newCall(request).enqueue(new Callback() {
            // Only transport failures such as timeouts, cancellation or no connection land here;
            // HTTP error statuses still arrive through suseff.
            @Override
            public void onFailure(Call call, IOException e) {
                listener.error(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it, so listeners get the text and must not read
                // response.body() again; a missing body becomes an empty string.
                String body = response.body() == null ? "" : response.body().string();
                listener.suseff(call, response, body);
            }
        });
    }

    public interface OkutListener {
        void error(Call call, IOException e);

        void suseff(Call call, Response response, String json);
    }
}
