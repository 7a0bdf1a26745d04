/*
 * Sends a JSON POST on a new background thread for each call and reports back through a
 * StringCallback on the main thread. The body is written as UTF-8, and any status outside 200 to
 * 299 counts as an error. A successful answer is read fully by read. Both onSuccess and onFailure
 * are posted to a Handler on the main looper, so callbacks never run on the worker thread.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests made off the main thread; the answer is handed back on the main thread.
 */
public class HttpUtils {
    /**
     * Applies separately to connecting and to reading, so a slow server can take up to 15 s for
     * each.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs the request's JSON body to url. The body of a 2xx answer goes to onSuccess; any other
     * status or an exception goes to onFailure. The tag names the request in the log.
     */
    public void post(final String tag, final String url, final HttpRequest request, final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // A non-2xx status becomes an IOException so it takes the same catch path as
                // network errors; for example, a 404 reaches onFailure with "HTTP 404 from "
                // followed by the url.
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status + " from " + url);
                }
                final String body = read(connection.getInputStream());
                connection.disconnect();
                mainHandler.post(() -> callback.onSuccess(body));
            } catch (final Exception e) {
                LogUtils.E("post " + tag + " " + url + " failed: " + e);
                mainHandler.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after all have been read, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
