/*
 * Stand-in server (tests and the start): the KF5 help-desk API under /kf5/apiv2/ (tables
 * "kf5users", "kf5requests", "kf5comments", "kf5attachments"). The Basic-auth user "<e-mail>/token:<API token>"
 * tells the caller; the office's admin sees every ticket, others their own requests. Custom fields
 * arrive as {name, value} and leave as {id, value}.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KF5Area implements Area {
    static final String ADMIN = "admin@hr-service.example";
    static final String TOKEN = "/token:kcdhrss-kf5-api-token";
    private static final Pattern TICKET = Pattern.compile("(requests|tickets)/(\\d+)(/comments)?\\.json");

    @Override
    public void register(final StandInServer server) {
        server.route("/kf5/apiv2/", new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                String user = request.basicUser();
                if (user == null || !user.endsWith(TOKEN)) {
                    request.send(401, "text/plain", new byte[0]);
                    return;
                }
                Object reply = answer(server, request, user.substring(0, user.length() - TOKEN.length()), request.path().substring(11));
                if (reply == null)
                    request.send(404, "text/plain", new byte[0]);
                else
                    request.sendJson(reply);
            }
        });
    }

    private static Object answer(StandInServer server, Request request, String who, String path) throws IOException {
        Store store = server.store;
        boolean post = "POST".equals(request.method());
        if (path.equals("attachments.json") && post) {
            JSONObject attachment = new JSONObject(true);
            attachment.put("token", UUID.randomUUID().toString().replace("-", ""));
            attachment.put("name", request.param("filename"));
            String key = "kf5/" + attachment.getString("token") + "/" + request.param("filename");
            store.files.put(key, request.body);
            attachment.put("content_url", server.base() + "/cdn/" + key);
            return one("attachment", store.insert("kf5attachments", "id", attachment));
        }
        if (path.equals("users.json") && ADMIN.equals(who)) {
            List<Object> users = new ArrayList<Object>();
            for (Object user : store.table("kf5users"))
                if (("," + request.param("role") + ",").contains("," + ((JSONObject) user).getString("role") + ","))
                    users.add(user);
            return one("users", page(users, request));
        }
        if (path.equals("requests.json") && post)
            return one("request", add(store, who, JSON.parseObject(request.text()).getJSONObject("request")));
        if (path.equals("requests.json") || path.equals("requests/search.json")) {
            String value = request.param("fieldvalue");
            List<Object> requests = new ArrayList<Object>();
            for (JSONObject row : store.find("kf5requests", "requester", who)) {
                boolean match = value == null;
                for (Object field : row.getJSONArray("custom_fields"))
                    match = match || value.equals(((JSONObject) field).getString("value"));
                if (match)
                    requests.add(0, row);
            }
            return one("requests", page(requests, request));
        }
        Matcher m = TICKET.matcher(path);
        JSONObject ticket = m.matches() ? store.first("kf5requests", "id", m.group(2)) : null;
        if (ticket == null || !(ADMIN.equals(who) || who.equals(ticket.getString("requester"))))
            return null;
        if (m.group(3) != null) {
            List<Object> comments = new ArrayList<Object>();
            for (JSONObject comment : store.find("kf5comments", "ticket_id", ticket.get("id")))
                comments.add("desc".equals(request.param("sort_order")) ? 0 : comments.size(), comment);
            return one("comments", page(comments, request));
        }
        if (m.group(1).equals("tickets"))
            return one("ticket", ticket);
        if (!"PUT".equals(request.method()) || "closed".equals(ticket.getString("status")))
            return null;
        comment(store, who, ticket, JSON.parseObject(request.text()).getJSONObject("request").getJSONObject("comment"));
        return one("request", ticket);
    }

    /** A new request of the caller (status new); one carrying a service item also makes its order. */
    private static JSONObject add(Store store, String who, JSONObject body) {
        Map<String, String> values = new HashMap<String, String>();
        JSONArray fields = new JSONArray();
        for (Object each : body.getJSONArray("custom_fields")) {
            JSONObject field = new JSONObject(true);
            field.put("id", ((JSONObject) each).getString("name"));
            field.put("value", ((JSONObject) each).getString("value"));
            fields.add(field);
            values.put(field.getString("id"), field.getString("value"));
        }
        JSONObject ticket = new JSONObject(true);
        ticket.put("title", body.getString("title"));
        ticket.put("status", "new");
        ticket.put("requester", who);
        ticket.put("created_at", new Date());
        ticket.put("custom_fields", fields);
        store.insert("kf5requests", "id", ticket);
        comment(store, who, ticket, body.getJSONObject("comment"));
        if (!"0".equals(values.get("field_5215")))
            ServicesArea.addOrder(store, ticket.getIntValue("id"), ticket.getString("title"), body.getJSONObject("comment").getString("content"), values);
        return ticket;
    }

    private static void comment(Store store, String who, JSONObject ticket, JSONObject body) {
        JSONObject user = store.first("users", "Mobile", who.substring(0, who.indexOf('@')));
        JSONObject comment = new JSONObject(true);
        comment.put("ticket_id", ticket.get("id"));
        comment.put("content", body.getString("content"));
        comment.put("author_name", ADMIN.equals(who) ? "人力客服" : user == null ? who : user.getString("FullName"));
        comment.put("created_at", new Date());
        List<JSONObject> attachments = new ArrayList<JSONObject>();
        for (Object token : body.getJSONArray("uploads"))
            attachments.addAll(store.find("kf5attachments", "token", token));
        comment.put("attachments", attachments);
        store.insert("kf5comments", "id", comment);
    }

    private static List<Object> page(List<Object> rows, Request request) {
        return Store.page(rows, request.intParam("page", 1), request.intParam("per_page", 20));
    }

    private static JSONObject one(String key, Object value) {
        JSONObject reply = new JSONObject();
        reply.put(key, value);
        return reply;
    }
}
