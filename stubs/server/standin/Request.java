/*
 * Stand-in server (tests and the start): one HTTP exchange with its parameters, cookies and reply helpers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Request {
    public final HttpExchange exchange;
    public final byte[] body;
    private final Map<String, String> params = new HashMap<String, String>();

    public Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        body = bytes.toByteArray();
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(text());
    }

    private void parse(String query) throws IOException {
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    public String text() throws IOException {
        return new String(body, "utf-8");
    }

    /** The user of a Basic Authorization header, or null. */
    public String basicUser() throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic "))
            return null;
        return new String(Base64.getDecoder().decode(header.substring(6).trim()), "utf-8");
    }

    /** The session id of the cookie "SID", made and set on first use. */
    public String session() {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String cookie : cookies.split(";\\s*"))
                if (cookie.startsWith("SID="))
                    return cookie.substring(4);
        String id = UUID.randomUUID().toString();
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + id + "; Path=/");
        return id;
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public void sendJson(Object value) throws IOException {
        send(200, "application/json; charset=utf-8", StandInServer.toJson(value).getBytes("utf-8"));
    }

    public void sendHtml(String html) throws IOException {
        send(200, "text/html; charset=utf-8", html.getBytes("utf-8"));
    }
}
