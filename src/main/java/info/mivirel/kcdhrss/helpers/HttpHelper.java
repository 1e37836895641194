/*
 * Sends requests with HttpURLConnection and turns the raw response body into either a String in
 * the requested charset or a decoded Bitmap. Every public call funnels into the private request
 * method, and the ByThread variants run the same call on a fresh thread and post the result
 * through answer. Failures of any kind (bad URL, timeout, status 400 or above, unknown charset)
 * come back as null rather than as exceptions.
 */
package info.mivirel.kcdhrss.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP for the whole app. One cookie store serves every call, so the web sites keep their session.
 * A request made "ByThread" runs on a worker thread and answers handler.obtainMessage(what, body):
 * the body (String or Bitmap), or null on failure. The handler may be null.
 * isPost sends data as a POST body (JSON text as application/json, else a form); the other flags
 * are the callers' own markers and change nothing here.
 */
public class HttpHelper {

    /**
     * Installs a new CookieManager as the process-wide default that HttpURLConnection consults;
     * constructing another HttpHelper replaces it, and the cookies held by the previous one are no
     * longer used.
     */
    public HttpHelper() {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    public String getHtml(String url) {
        return getHtml(url, "", null, "GET", false, false, "utf-8");
    }

    public String getHtml(String url, String data, boolean isPost, boolean isServer, String charset) {
        return getHtml(url, data, null, isPost ? "POST" : "GET", isServer, false, charset);
    }

    /**
     * The charset decodes the response bytes: null or empty means UTF-8, and an unknown name makes
     * the decode throw, which returns null.
     */
    public String getHtml(String url, String data, Map<String, String> headers, String method, boolean isServer, boolean isSync, String charset) {
        byte[] body = request(url, data, headers, method, charset);
        try {
            return body == null ? null : new String(body, charset == null || "".equals(charset) ? "utf-8" : charset);
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getBitmap(String url) {
        byte[] body = request(url, "", null, "GET", "utf-8");
        // decodeByteArray gives null when the bytes are not an image, so callers get null both for
        // a network failure and for non-image content.
        return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
    }

    public void getBitmapByThread(final String url, final Handler handler, final int what) {
        // Each call starts its own thread, so concurrent requests may finish and answer in any
        // order; callers tell them apart by what.
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(handler, what, getBitmap(url));
            }
        }).start();
    }

    public void getHtmlByThread(String url, Handler handler, int what) {
        getHtmlByThread(url, "", null, "GET", false, false, "utf-8", handler, what);
    }

    public void getHtmlByThread(String url, String data, boolean isPost, boolean isServer, String charset, Handler handler, int what) {
        getHtmlByThread(url, data, null, isPost ? "POST" : "GET", isServer, false, charset, handler, what);
    }

    public void getHtmlByThread(String url, String data, boolean isPost, boolean isServer, boolean isSync, String charset, Handler handler, int what) {
        getHtmlByThread(url, data, null, isPost ? "POST" : "GET", isServer, isSync, charset, handler, what);
    }

    public void getHtmlByThread(String url, String data, Map<String, String> headers, boolean isPost, boolean isServer, boolean isSync, String charset, Handler handler, int what) {
        getHtmlByThread(url, data, headers, isPost ? "POST" : "GET", isServer, isSync, charset, handler, what);
    }

    public void getHtmlByThread(final String url, final String data, final Map<String, String> headers, final String method, final boolean isServer, final boolean isSync, final String charset, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(handler, what, getHtml(url, data, headers, method, isServer, isSync, charset));
            }
        }).start();
    }

    private static void answer(Handler handler, int what, Object body) {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(what, body));
    }

    private static byte[] request(String url, String data, Map<String, String> headers, String method, String charset) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect waits at most 15 seconds and each read at most 30; after that the
            // exception path returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Any method other than GET writes a body, even when data is empty.
            if (!"GET".equals(method)) {
                String text = data == null ? "" : data.trim();
                // For example, " {\"a\":1}" trims to JSON and is sent as application/json, while
                // "a=1&b=2" is sent as a form.
                boolean json = text.startsWith("{") || text.startsWith("[");
                // Set after the caller's headers, so it replaces any Content-Type they passed.
                connection.setRequestProperty("Content-Type", (json ? "application/json" : "application/x-www-form-urlencoded") + "; charset=" + charset);
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(text.getBytes(charset == null || "".equals(charset) ? "utf-8" : charset));
                out.close();
            }
            // Status 400 and above yields null without reading the error body; HttpURLConnection
            // follows redirects itself.
            if (connection.getResponseCode() >= 400)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnect runs on success and on failure alike.
            if (connection != null)
                connection.disconnect();
        }
    }
}
