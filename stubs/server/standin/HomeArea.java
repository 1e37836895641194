/*
 * Stand-in server (tests and the start): the Home tab. The CDN's HomeADList.txt from the table "ads"
 * (pictures under /cdn/), and the KF5 posts (table "kf5posts") with the API's Basic auth.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeArea implements Area {
    /** The KF5 API's Basic auth: the office's admin or a user of the back end, each with the API token. */
    private static boolean kf5Authorized(StandInServer server, Request request) throws IOException {
        String user = request.basicUser();
        if (user == null || !user.endsWith(KF5Area.TOKEN))
            return false;
        String email = user.substring(0, user.length() - KF5Area.TOKEN.length());
        return email.equals(KF5Area.ADMIN)
                || email.endsWith("@users.kcdhrss.example") && server.store.first("users", "Mobile", email.substring(0, email.indexOf('@'))) != null;
    }

    @Override
    public void register(final StandInServer server) {
        server.route("/cdn/HomeADList.txt", new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                List<JSONObject> ads = new ArrayList<JSONObject>();
                for (Object each : server.store.table("ads")) {
                    JSONObject ad = (JSONObject) ((JSONObject) each).clone();
                    ad.put("PicUrl", server.base() + "/cdn/" + ad.getString("PicUrl"));
                    ads.add(ad);
                }
                Collections.sort(ads, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.getIntValue("SortKey") - b.getIntValue("SortKey");
                    }
                });
                JSONObject reply = new JSONObject();
                reply.put("Data", ads);
                request.sendJson(reply);
            }
        });
        StandInServer.Route posts = new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                if (!kf5Authorized(server, request)) {
                    request.send(401, "text/plain", new byte[0]);
                    return;
                }
                String[] parts = request.path().split("/");
                JSONObject reply = new JSONObject();
                if (parts[3].equals("posts")) {
                    JSONObject post = server.store.first("kf5posts", "id", parts[4].replace(".json", ""));
                    if (post == null) {
                        request.send(404, "text/plain", new byte[0]);
                        return;
                    }
                    reply.put("post", post);
                } else {
                    List<JSONObject> rows = new ArrayList<JSONObject>();
                    for (Object each : server.store.table("kf5posts"))
                        if (parts[3].equals("posts.json") || parts[4].equals(((JSONObject) each).getString("forum_id")))
                            rows.add((JSONObject) each);
                    reply.put("count", rows.size());
                    reply.put("posts", Store.page(rows, request.intParam("page", 1), request.intParam("per_page", 100)));
                }
                request.sendJson(reply);
            }
        };
        server.route("/kf5/apiv2/posts", posts);
        server.route("/kf5/apiv2/forums/", posts);
    }
}
