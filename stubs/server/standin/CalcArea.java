/*
 * Stand-in server (tests and the start): the calculators' look-ups (the SI purchase form's look-ups by card id;
 * table "sienrolments": one social-insurance enrolment per 身份证号码).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

public class CalcArea implements Area {
    @Override
    public void register(final StandInServer server) {
        server.method("Kcdhrss.Users.GetPersonByCardId", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                for (JSONObject person : server.store.find("persons", "UserId", request.param("userId")))
                    if (request.param("cardId").equals(person.getString("CardId")))
                        return PersonsArea.encrypted(person);
                return null;
            }
        });
        server.method("Kcdhrss.SIHelper.Query", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                JSONObject enrolment = server.store.first("sienrolments", "身份证号码", request.param("cardId"));
                return enrolment == null ? null : enrolment.toJSONString();
            }
        });
    }
}
