/*
 * Stand-in server (tests and the start): the persons (table "persons"; the ten private fields
 * leave the server encrypted with its private key, as the app's RSAHelper expects), Qiniu upload
 * tokens and Qiniu's form upload endpoint (POST /; files land in store.files, served by /cdn/<key>).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PersonsArea implements Area {
    static final String[] ENCRYPTED = {"CardId", "Mobile", "Email", "QQ", "SIUserName", "SIPassword", "HFUserName", "HFPassword", "CompanyName", "CompanyHRCode"};
    static final String[] FIELDS = {"Avatar", "FullName", "Gender", "CardId", "Mobile", "CardPic0", "CardPic1", "CardPic2", "CensusCity", "CensusType", "LiveCity",
            "Email", "QQ", "CompanyName", "CompanyHRCode", "SIUserName", "SIPassword", "HFUserName", "HFPassword"};
    static final String ACCESS_KEY = "standin-ak", SECRET_KEY = "standin-sk", BUCKET = "kcdhrss";

    /** A copy of the person with its private fields encrypted. */
    static JSONObject encrypted(JSONObject person) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(person);
        for (String field : ENCRYPTED)
            copy.put(field, Rsa.encrypt(person.getString(field)));
        return copy;
    }

    /** The person of the user with that id; a Fault when there is none. */
    static JSONObject own(StandInServer server, Request request, Object personId) throws StandInServer.Fault {
        JSONObject person = server.store.first("persons", "Id", personId);
        if (person == null || !person.getString("UserId").equals(request.param("userId")))
            throw new StandInServer.Fault("人员不存在！");
        return person;
    }

    /** Copies the posted fields that a user may set onto the person. */
    static void update(JSONObject person, JSONObject posted) {
        for (String field : FIELDS)
            if (posted.containsKey(field))
                person.put(field, posted.get(field));
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    static String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes("utf-8"), "HmacSHA1"));
            return b64(mac.doFinal(encodedPolicy.getBytes("utf-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a multipart/form-data body, by name, as bytes. */
    static Map<String, byte[]> multipart(Request request) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = String.valueOf(request.exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(request.body, "ISO-8859-1");
        for (String part : body.split("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
            int end = part.indexOf("\r\n\r\n");
            String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (end > 0 && !name.equals(part))
                parts.put(name, part.substring(end + 4, part.length() - 2).getBytes("ISO-8859-1"));
        }
        return parts;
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
        server.method("Kcdhrss.Users.AddPerson", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                if (server.store.first("users", "Id", request.param("userId")) == null)
                    throw new StandInServer.Fault("用户不存在！");
                JSONObject person = new JSONObject(true);
                person.put("UserId", request.intParam("userId", 0));
                person.put("IsSelf", false);
                person.put("CreateTime", new java.util.Date());
                update(person, JSON.parseObject(request.param("personInfo")));
                return server.store.insert("persons", "Id", person).getIntValue("Id");
            }
        });
        server.method("Kcdhrss.Users.EditPerson", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                JSONObject posted = JSON.parseObject(request.param("personInfo"));
                update(own(server, request, posted.get("Id")), posted);
                return true;
            }
        });
        server.method("Kcdhrss.Users.DeletePerson", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                return server.store.table("persons").remove(own(server, request, request.param("personId")));
            }
        });
        server.method("Kcdhrss.Users.SavePersonSAUserInfo", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                own(server, request, request.param("personId")).put("CardId", request.param("cardId"));
                return true;
            }
        });
        server.method("Kcdhrss.Files.GetQiNiuToken", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                JSONObject policy = new JSONObject(true);
                policy.put("scope", BUCKET + (request.param("key") == null ? "" : ":" + request.param("key")));
                policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
                String encoded = b64(policy.toJSONString().getBytes());
                return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
            }
        });
        server.route("/", new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                if (!request.method().equals("POST") || !request.path().equals("/")) {
                    request.send(404, "text/plain", new byte[0]);
                    return;
                }
                Map<String, byte[]> form = multipart(request);
                String[] token = new String(form.containsKey("token") ? form.get("token") : new byte[0], "utf-8").split(":");
                JSONObject policy = token.length == 3 && token[0].equals(ACCESS_KEY) && token[1].equals(sign(token[2]))
                        ? JSON.parseObject(new String(Base64.getUrlDecoder().decode(token[2]), "utf-8")) : null;
                byte[] file = form.get("file");
                String key = form.containsKey("key") ? new String(form.get("key"), "utf-8") : null;
                if (policy == null || policy.getLongValue("deadline") < System.currentTimeMillis() / 1000 || file == null
                        || !policy.getString("scope").equals(BUCKET) && !policy.getString("scope").equals(BUCKET + ":" + key)) {
                    request.send(401, "application/json", "{\"error\":\"bad token\"}".getBytes("utf-8"));
                    return;
                }
                byte[] etag = new byte[21];
                etag[0] = 0x16;
                try {
                    System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file), 0, etag, 1, 20);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                String hash = b64(etag);
                if (key == null)
                    key = hash;
                // The put replaces any file already under the key even when the scope names only
                // the bucket, unlike Qiniu, where a bucket-only scope refuses to overwrite an
                // existing key with other content.
                server.store.files.put(key, file);
                JSONObject reply = new JSONObject(true);
                reply.put("hash", hash);
                reply.put("key", key);
                // X-Reqid is set to the file's hash in this stub, so two uploads of the same bytes
                // share it, unlike Qiniu, which gives each request its own id.
                request.exchange.getResponseHeaders().set("X-Reqid", hash);
                request.sendJson(reply);
            }
        });
    }
}
