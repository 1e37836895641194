/*
 * Stand-in server (tests and the start): the plain web pages (/pages/<Name> from the table "pages":
 * a <title> and, when the row has one, a <meta name="description">).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class PagesArea implements Area {
    @Override
    public void register(final StandInServer server) {
        server.route("/pages/", new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                JSONObject page = server.store.first("pages", "Name", request.path().substring("/pages/".length()));
                if (page == null) {
                    request.send(404, "text/plain", new byte[0]);
                    return;
                }
                String description = page.getString("Description");
                request.sendHtml("<html><head><title>" + page.getString("Title") + "</title>"
                        + (description == null ? "" : "<meta name=\"description\" content=\"" + description + "\">")
                        + "</head><body>" + page.getString("Body") + "</body></html>");
            }
        });
    }
}
