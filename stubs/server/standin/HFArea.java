/*
 * Stand-in server (tests and the start): the housing-fund site under /hf (checkcode picture,
 * index.php?a=login/account/detail; accounts in hfaccounts.json, one deposit a month from "From" to
 * last month) and Kcdhrss.Users.SavePersonHFUserInfo.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.YearMonth;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HFArea implements Area {
    /** Captcha code by session (cookie SID); code is the latest one. */
    public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    public static volatile String code;
    private final Map<String, JSONObject> logins = new ConcurrentHashMap<String, JSONObject>();

    @Override
    public void register(final StandInServer server) {
        server.route("/hf/", new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                String session = request.session();
                String action = String.valueOf(request.param("a"));
                if (request.path().equals("/hf/api.php") && "checkcode".equals(request.param("op"))) {
                    code = SIArea.captcha(request, session, codes, "HF");
                } else if (action.equals("login")) {
                    JSONObject account = server.store.first("hfaccounts", "UserName", request.param("cardNo"));
                    String expected = codes.remove(session);
                    if (expected == null || !expected.equalsIgnoreCase(request.param("verifyCode")))
                        request.sendHtml(SIArea.page("验证码错误"));
                    else if (account == null || !account.getString("Password").equals(request.param("password")))
                        request.sendHtml(SIArea.page("账号或密码错误"));
                    else {
                        logins.put(session, account);
                        StringBuilder rows = new StringBuilder();
                        for (Map.Entry<String, Object> info : account.getJSONObject("Info").entrySet())
                            rows.append(SIArea.row(info.getKey(), info.getValue()));
                        request.sendHtml(content("个人账户信息", rows));
                    }
                } else if (logins.get(session) == null) {
                    request.sendHtml(SIArea.page("请先登录"));
                } else if (action.equals("account")) {
                    JSONObject account = logins.get(session);
                    double balance = 0;
                    for (YearMonth month = first(account); month.isBefore(YearMonth.now()); month = month.plusMonths(1))
                        balance += amount(account, "CRate") + amount(account, "PRate");
                    request.sendHtml(content("个人缴存信息", new StringBuilder()
                            .append(SIArea.row("单位客户号", account.get("CompanyNo"))).append(SIArea.row("单位客户名称", account.get("CompanyName")))
                            .append(SIArea.row("缴至年月", YearMonth.now().minusMonths(1).format(SIArea.MONTH)))
                            .append(SIArea.row("缴存基数", SIArea.money(account.getDoubleValue("Base"))))
                            .append(SIArea.row("单位月缴存额", SIArea.money(amount(account, "CRate"))))
                            .append(SIArea.row("个人月缴存额", SIArea.money(amount(account, "PRate"))))
                            .append(SIArea.row("当前余额", SIArea.money(balance))).append(SIArea.row("账户状态", account.get("State")))));
                } else if (action.equals("detail")) {
                    JSONObject account = logins.get(session);
                    String from = String.valueOf(request.param("fromDate")), end = String.valueOf(request.param("endDate"));
                    StringBuilder rows = new StringBuilder("<tr><th>缴存年月</th><th>单位名称</th><th>缴存基数</th><th>单位缴存额</th><th>单位比例</th>"
                            + "<th>个人缴存额</th><th>个人比例</th><th>入账金额</th><th>入账日期</th></tr>\n");
                    for (YearMonth month = first(account); month.isBefore(YearMonth.now()); month = month.plusMonths(1)) {
                        String date = month.atDay(15).toString();
                        if (date.compareTo(from) >= 0 && date.compareTo(end) <= 0)
                            rows.append(SIArea.row(month.format(SIArea.MONTH), account.get("CompanyName"), SIArea.money(account.getDoubleValue("Base")),
                                    SIArea.money(amount(account, "CRate")), SIArea.percent(account.getDoubleValue("CRate")),
                                    SIArea.money(amount(account, "PRate")), SIArea.percent(account.getDoubleValue("PRate")),
                                    SIArea.money(amount(account, "CRate") + amount(account, "PRate")), date));
                    }
                    request.sendHtml(content("缴存明细", rows));
                } else {
                    request.send(404, "text/plain", "not found".getBytes("utf-8"));
                }
            }
        });
        server.method("Kcdhrss.Users.SavePersonHFUserInfo", SIArea.saveCredentials(server, "HF"));
    }

    private static YearMonth first(JSONObject account) {
        return YearMonth.parse(account.getString("From"), SIArea.MONTH);
    }

    /** The monthly deposit at the account's rate field. */
    private static double amount(JSONObject account, String rate) {
        return account.getDoubleValue("Base") * account.getDoubleValue(rate) / 100;
    }

    private static String content(String title, StringBuilder rows) {
        return SIArea.page("<div class=\"main\"><div class=\"content\"><h3>" + title + "</h3>\n<table>\n" + rows + "</table>\n</div>\n</div>");
    }
}
