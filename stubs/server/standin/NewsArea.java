/*
 * Stand-in server (tests and the start): news and messages (tables "news" and "messages").
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewsArea implements Area {
    /** Newest first; with unreadFirst, unread (no ReadTime) before read. */
    static List<JSONObject> sorted(List<JSONObject> rows, final boolean unreadFirst) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int unread = unreadFirst ? Boolean.compare(a.get("ReadTime") != null, b.get("ReadTime") != null) : 0;
                return unread != 0 ? unread : b.getDate("CreateTime").compareTo(a.getDate("CreateTime"));
            }
        });
        return rows;
    }

    @Override
    public void register(final StandInServer server) {
        server.method("Kcdhrss.News.GetList", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                String keyword = request.param("keyword") == null ? "" : request.param("keyword");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Object news : server.store.table("news"))
                    if (((JSONObject) news).getString("Title").contains(keyword))
                        rows.add((JSONObject) news);
                return Store.page(sorted(rows, false), request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
            }
        });
        server.method("Kcdhrss.News.GetItem", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                JSONObject news = server.store.first("news", "Id", request.param("id"));
                if (news == null)
                    throw new StandInServer.Fault("新闻不存在！");
                return news;
            }
        });
        server.method("Kcdhrss.Messages.GetList", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                List<JSONObject> rows = sorted(server.store.find("messages", "UserId", request.param("userId")), true);
                return Store.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
            }
        });
        server.method("Kcdhrss.Messages.ReadMessage", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                JSONObject message = server.store.first("messages", "Id", request.param("id"));
                if (message == null || !message.getString("UserId").equals(request.param("userId")))
                    throw new StandInServer.Fault("消息不存在！");
                if (message.get("ReadTime") == null)
                    message.put("ReadTime", new Date());
                return true;
            }
        });
    }
}
