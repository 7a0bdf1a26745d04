// Stand-in for the purchase-validation server at https://iapreport.example. After start(), a POST
// to /google/purchases/verify is answered in-process (a URL handler installed once per JVM) from
// the Play Billing stand-in's records: {"data":"{\"purchaseStatus\":0}"} for a token that the
// store holds as paid, -1 otherwise; a test may make it answer another status or fail (HTTP 500).
// Without start(), or after stop(), the host does not resolve, as offline. Its settings are JVM-wide:
// a test that sets them calls stop() after.
package example.iapreport;

import android.util.Log;

import com.android.billingclient.api.PlayStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public final class ValidationServer {
    private static final String TAG = "ValidationServer";
    private static final String HOST = "iapreport.example";
    private static final String VERIFY_PATH = "/google/purchases/verify";

    private static boolean installed;
    private static volatile boolean running;
    private static volatile Integer status;
    private static volatile boolean failing;

    /** Answers from the store's records from now on. */
    public static synchronized void start() throws IOException {
        if (!installed) {
            // made before the factory, so it keeps the JVM's own https handler for every other host
            final URL jvmHttps = new URL("https://" + HOST + "/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(jvmHttps) : null);
            installed = true;
        }
        running = true;
    }

    /** Answers this purchaseStatus to every token. */
    public static void answer(int purchaseStatus) {
        status = purchaseStatus;
    }

    /** Answers HTTP 500. */
    public static void fail() {
        failing = true;
    }

    /** Back to no setting: the host does not resolve. */
    public static void stop() {
        running = false;
        status = null;
        failing = false;
    }

    private static final class Handler extends URLStreamHandler {
        private final URL jvmHttps;

        Handler(URL jvmHttps) {
            this.jvmHttps = jvmHttps;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOST.equals(url.getHost())) {
                return new URL(jvmHttps, url.toExternalForm()).openConnection();
            }
            if (!running) {
                throw new UnknownHostException(HOST);
            }
            return new Connection(url);
        }
    }

    private static final class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
        private byte[] answer;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return requestBody;
        }

        @Override
        public int getResponseCode() {
            answer();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            answer();
            if (responseCode >= 400) {
                throw new IOException("HTTP " + responseCode + " for " + url);
            }
            return new ByteArrayInputStream(answer);
        }

        private synchronized void answer() {
            if (answer != null) {
                return;
            }
            String body = new String(requestBody.toByteArray(), StandardCharsets.UTF_8);
            String text = "";
            if (failing) {
                responseCode = 500;
            } else if (!"POST".equals(method) || !VERIFY_PATH.equals(url.getPath())) {
                responseCode = 404;
            } else {
                try {
                    String token = new JSONObject(body).optString("purchaseToken");
                    int purchaseStatus = status != null ? status : PlayStore.holds(token) ? 0 : -1;
                    text = new JSONObject().put("data", new JSONObject().put("purchaseStatus", purchaseStatus).toString()).toString();
                    responseCode = 200;
                } catch (JSONException e) {
                    responseCode = 400;
                }
            }
            Log.i(TAG, method + " " + url + " " + body + " -> " + responseCode + " " + text);
            answer = text.getBytes(StandardCharsets.UTF_8);
        }
    }
}
