/*
 * Stand-in server (tests and the start): the salaries (tables "salaries", by CardId, and
 * "salaryitems", the lines of a salary by SalaryId).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SalariesArea implements Area {
    @Override
    public void register(final StandInServer server) {
        server.method("Kcdhrss.Salarys.GetSalarys", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                List<JSONObject> rows = server.store.find("salaries", "CardId", request.param("cardId"));
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.getString("Month").compareTo(a.getString("Month"));
                    }
                });
                return Store.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
            }
        });
        server.method("Kcdhrss.Salarys.GetSalaryItems", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                return Store.page(server.store.find("salaryitems", "SalaryId", request.param("id")), request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
            }
        });
    }
}
