/*
 * Stand-in server (tests and the start): the social-insurance site under /si (captcha, login,
 * QueryInsuranceInfo.do by flag; accounts in siaccounts.json) and Kcdhrss.Users.SavePersonSIUserInfo.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SIArea implements Area {
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
    static final String[] WIDTHS = {"3", "11", "6", "27", "8", "10", "16", "6"};
    /** Captcha code by session (cookie SID); code is the latest one. */
    public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    public static volatile String code;
    private final Map<String, JSONObject> logins = new ConcurrentHashMap<String, JSONObject>();

    @Override
    public void register(final StandInServer server) {
        server.route("/si/", new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                String session = request.session();
                String path = request.path();
                if (path.equals("/si/images/image.jsp")) {
                    code = captcha(request, session, codes, "SI");
                    return;
                }
                if (path.equals("/si/LoginSIAction.do")) {
                    JSONObject account = server.store.first("siaccounts", "UserName", request.param("siusername"));
                    String expected = codes.remove(session);
                    if (expected == null || !expected.equalsIgnoreCase(request.param("randCode")))
                        request.sendHtml(page("验证码错误"));
                    else if (account == null || !account.getString("Password").equals(request.param("sipassword")))
                        request.sendHtml(page("用户名或密码错误"));
                    else {
                        logins.put(session, account);
                        request.sendHtml(page("<a href=\"/QueryInsuranceInfo.do?flag=1\">参保信息</a> <a href=\"/ModifyPassword.do\">密码修改</a>"));
                    }
                    return;
                }
                JSONObject account = logins.get(session);
                if (account == null) {
                    request.sendHtml(page("请先登录"));
                    return;
                }
                int flag = request.intParam("flag", 0);
                StringBuilder html = new StringBuilder("<table>\n");
                if (flag == 1) {
                    for (Map.Entry<String, Object> info : account.getJSONObject("Info").entrySet())
                        html.append("<tr><th>").append(info.getKey()).append(":</th><td>").append(info.getValue()).append("</td></tr>\n");
                } else if (flag == 2) {
                    html.append("<tr><th>序号</th><th>险种</th><th>单位编号</th><th>单位名称</th><th>参保状态</th><th>参保日期</th><th>人员类别</th><th>经办机构</th><th></th></tr>\n");
                    for (int n = 0; n < account.getJSONArray("Items").size(); n++) {
                        JSONObject item = account.getJSONArray("Items").getJSONObject(n);
                        Object[] cells = {n + 1, item.get("Name"), account.get("CompanyNo"), account.get("Company"), item.get("State"),
                                YearMonth.parse(item.getString("From"), MONTH).atDay(1), item.get("Type"), account.get("JiGou")};
                        html.append("<tr>");
                        for (int i = 0; i < cells.length; i++)
                            html.append("<td width=\"").append(WIDTHS[i]).append("%\">").append(cells[i]).append("</td>");
                        html.append("<td><a href=\"/QueryInsuranceInfo.do?flag=").append(flag(item)).append("\" target=\"iframepage\">查看明细</a></td></tr>\n");
                    }
                } else {
                    html.append("<tr><th>缴费明细</th></tr>\n");
                    for (Object each : account.getJSONArray("Items"))
                        if (flag((JSONObject) each) == flag)
                            months(html, account, (JSONObject) each, flag);
                }
                request.sendHtml(page(html.append("</table>").toString()));
            }
        });
        server.method("Kcdhrss.Users.SavePersonSIUserInfo", saveCredentials(server, "SI"));
    }

    private static int flag(JSONObject item) {
        return item.getIntValue("Flag");
    }

    /** The item's monthly rows, newest first, in the column order of its page. */
    private static void months(StringBuilder html, JSONObject account, JSONObject item, int flag) {
        int[] order = flag == 5 ? new int[]{1, 2, 3, 4, 5, 6, 10, 7, 8, 9} : flag == 11 ? new int[]{0, 1, 2, 3, 5, 10, 8, 9} : new int[]{0, 1, 2, 3, 4, 5, 10, 7, 8, 9};
        double base = account.getDoubleValue("Base");
        YearMonth from = YearMonth.parse(item.getString("From"), MONTH);
        int no = 0;
        for (YearMonth month = YearMonth.parse(item.getString("To"), MONTH); !month.isBefore(from); month = month.minusMonths(1)) {
            Object[] values = {++no, month.format(MONTH), account.get("Company"), money(base), money(base * item.getDoubleValue("CRate") / 100),
                    money(base * item.getDoubleValue("PRate") / 100), money(base * item.getDoubleValue("ARate") / 100),
                    percent(item.getDoubleValue("CRate")), percent(item.getDoubleValue("PRate")), month.atDay(15), "正常应缴"};
            Object[] cells = new Object[order.length];
            for (int i = 0; i < order.length; i++)
                cells[i] = values[order[i]];
            html.append(row(cells));
        }
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static String percent(double rate) {
        return new DecimalFormat("0.##").format(rate) + "%";
    }

    static String row(Object... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (Object cell : cells)
            row.append("<td>").append(cell).append("</td>");
        return row.append("</tr>\n").toString();
    }

    static String page(String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body>\n" + body + "\n</body></html>";
    }

    /** A new code for the session, printed, its picture sent as PNG. */
    static String captcha(Request request, String session, Map<String, String> codes, String site) throws IOException {
        String code = String.valueOf(1000 + new Random().nextInt(9000));
        codes.put(session, code);
        System.out.println(site + " captcha code: " + code);
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 80, 30);
        graphics.setColor(Color.BLUE);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        graphics.drawString(code, 10, 22);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        request.send(200, "image/png", png.toByteArray());
        return code;
    }

    /** Kcdhrss.Users.SavePerson{site}UserInfo: the site's user name and password on the user's person. */
    static StandInServer.Method saveCredentials(final StandInServer server, final String site) {
        return new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                JSONObject person = server.store.first("persons", "Id", request.param("personId"));
                if (person == null || !person.getString("UserId").equals(request.param("userId")))
                    throw new StandInServer.Fault("人员不存在");
                person.put(site + "UserName", request.param(site.toLowerCase() + "UserName"));
                person.put(site + "Password", request.param(site.toLowerCase() + "Password"));
                return true;
            }
        };
    }
}
