/*
 * Stand-in server (tests only): the persons of issue 9 (table "persons"; the ten private fields
 * leave the server encrypted with its private key, as the app's RSAHelper expects).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PersonsArea implements Area {
    static final String[] ENCRYPTED = {"CardId", "Mobile", "Email", "QQ", "SIUserName", "SIPassword", "HFUserName", "HFPassword", "CompanyName", "CompanyHRCode"};

    /** A copy of the person with its private fields encrypted. */
    static JSONObject encrypted(JSONObject person) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(person);
        for (String field : ENCRYPTED)
            copy.put(field, Rsa.encrypt(person.getString(field)));
        return copy;
    }

    @Override
    public void register(final StandInServer server) {
        server.method("Kcdhrss.Users.GetPersons", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                String keyword = request.param("keyword") == null ? "" : request.param("keyword");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject person : server.store.find("persons", "UserId", request.param("userId")))
                    if (person.getString("FullName").contains(keyword))
                        rows.add(person.getBooleanValue("IsSelf") ? 0 : rows.size(), person);
                List<JSONObject> page = new ArrayList<JSONObject>();
                for (JSONObject person : Store.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)))
                    page.add(encrypted(person));
                return page;
            }
        });
    }
}
