/*
 * Stand-in server for tests and the start command (not part of the app). One in-process HTTP
 * server on 127.0.0.1 replaces every outside address the app talks to:
 *   /api              the app's back end (form or query "method=Kcdhrss.X.Y&...")
 *   /kf5/apiv2/...    the KF5 help-desk REST API          /cdn/...   the CDN (HomeADList.txt, files)
 *   / (POST)          Qiniu's upload endpoint              /si, /hf   the social-insurance and housing-fund sites
 *   /pages/...        plain web pages
 * Its state lives in memory, seeded from the JSON files under stubs/data/standin/.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** A back-end method: its return value is the reply's Data; a Fault gives Data null and its Message. */
    public interface Method {
        Object call(Request request) throws Fault;
    }

    /** A raw HTTP route under a path prefix. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    public static class Fault extends Exception {
        public Fault(String message) {
            super(message);
        }
    }

    private static StandInServer shared;

    public final Store store = new Store();
    private final Map<String, Method> methods = new LinkedHashMap<String, Method>();
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private HttpServer server;

    /** The one server of this JVM, started on a free port at first use. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer();
            shared.start(0);
        }
        return shared;
    }

    public StandInServer() {
        for (Area area : Area.ALL)
            area.register(this);
    }

    public void method(String name, Method method) {
        methods.put(name, method);
    }

    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(new Request(exchange));
                } catch (Exception e) {
                    e.printStackTrace();
                    byte[] text = String.valueOf(e).getBytes("utf-8");
                    exchange.sendResponseHeaders(500, text.length);
                    exchange.getResponseBody().write(text);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port (no trailing slash) */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    private void dispatch(Request request) throws IOException {
        String path = request.path();
        if (path.equals("/api")) {
            backEnd(request);
            return;
        }
        String best = null;
        for (String prefix : routes.keySet())
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
                best = prefix;
        if (best == null)
            request.send(404, "text/plain", "not found".getBytes("utf-8"));
        else
            routes.get(best).handle(request);
    }

    private void backEnd(Request request) throws IOException {
        String name = request.param("method");
        Method method = methods.get(name);
        Object data = null;
        String message = "";
        if (method == null) {
            message = "unknown method " + name;
        } else {
            try {
                data = method.call(request);
            } catch (Fault fault) {
                message = fault.getMessage();
            }
        }
        if ("0".equals(request.param("wrapped"))) {
            request.send(200, "text/plain; charset=utf-8", (data instanceof String ? (String) data : JSON.toJSONString(data)).getBytes("utf-8"));
            return;
        }
        JSONObject reply = new JSONObject(true);
        reply.put("Data", data);
        reply.put("Message", message);
        request.sendJson(reply);
    }

    /** Encodes a value as the back end does (dates as "yyyy-MM-dd HH:mm:ss"). */
    public static String toJson(Object value) {
        return JSON.toJSONStringWithDateFormat(value, "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteMapNullValue);
    }
}
