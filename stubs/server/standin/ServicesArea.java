/*
 * Stand-in server (tests and the start): the service guide and the orders (tables "services", a list
 * of groups with their items, and "orders", each a service order and the user's amount detail at once).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ServicesArea implements Area {

    /** The order a KF5 request for a service item makes (fields: custom field name to value). */
    static void addOrder(Store store, int ticketId, String title, String remark, Map<String, String> fields) {
        JSONObject order = new JSONObject(true);
        order.put("UserId", Integer.parseInt(fields.get("field_5264")));
        order.put("ServiceItemId", Integer.parseInt(fields.get("field_5215")));
        order.put("TicketId", ticketId);
        order.put("Remark", remark);
        order.put("DetailType", "Order");
        order.put("Title", title);
        order.put("Amount", Double.parseDouble(fields.get("field_5095")));
        order.put("State", fields.get("field_5207"));
        order.put("UpdateTime", new Date());
        store.insert("orders", "Id", order);
    }

    @Override
    public void register(final StandInServer server) {
        server.method("Kcdhrss.Services.GetList", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                return server.store.table("services");
            }
        });
        server.method("Kcdhrss.Services.GetItem", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                for (Object group : server.store.table("services"))
                    for (Object item : ((JSONObject) group).getJSONArray("Items"))
                        if (((JSONObject) item).getIntValue("Id") == request.intParam("id", 0))
                            return item;
                throw new StandInServer.Fault("服务项目不存在");
            }
        });
        server.method("Kcdhrss.Orders.GetByTicketId", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                JSONObject order = server.store.first("orders", "TicketId", request.intParam("ticketId", 0));
                if (order == null)
                    throw new StandInServer.Fault("订单不存在");
                return order;
            }
        });
        server.method("Kcdhrss.Users.GetAmountInfo", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                String keyword = request.param("keyword") == null ? "" : request.param("keyword");
                String state = request.param("state") == null ? "" : request.param("state");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject detail : server.store.find("orders", "UserId", request.param("userId")))
                    if (detail.getString("Title").contains(keyword) && (state.isEmpty() || state.equals(detail.getString("State"))))
                        rows.add(0, detail);
                JSONObject info = new JSONObject();
                info.put("Details", Store.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
                return info;
            }
        });
    }
}
