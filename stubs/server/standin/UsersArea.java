/*
 * Stand-in server (tests and the start): log in, register and SMS codes (table "users"; SMS codes it
 * generates are printed and kept in codes, mobiles whose code was verified in verified).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class UsersArea implements Area {
    /** The last SMS code sent to each mobile. */
    public static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    static final Set<String> verified = Collections.synchronizedSet(new HashSet<String>());

    /** The user as the back end returns it: without its password. */
    static JSONObject reply(JSONObject user) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(user);
        copy.remove("Password");
        return copy;
    }

    @Override
    public void register(final StandInServer server) {
        server.method("Kcdhrss.Users.Login", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                String mobile = request.param("mobile"), password = request.param("password");
                JSONObject user = server.store.first("users", "Mobile", mobile);
                if (password == null && !verified.remove(mobile))
                    throw new StandInServer.Fault("请先验证手机号！");
                if (user == null || password != null && !password.equals(user.getString("Password")))
                    throw new StandInServer.Fault(password == null ? "该手机号未注册！" : "手机号或密码错误！");
                return reply(user);
            }
        });
        server.method("Kcdhrss.Users.RegWithPassword", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                String mobile = request.param("mobile");
                if (server.store.first("users", "Mobile", mobile) != null)
                    throw new StandInServer.Fault("该手机号已注册！");
                if (!String.valueOf(codes.get(mobile)).equals(request.param("code")))
                    throw new StandInServer.Fault("验证码错误！");
                codes.remove(mobile);
                JSONObject user = new JSONObject(true);
                user.put("Mobile", mobile);
                user.put("Password", request.param("password"));
                user.put("FullName", mobile);
                return reply(server.store.insert("users", "Id", user));
            }
        });
        server.method("Kcdhrss.Users.SetPassword", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                JSONObject user = server.store.first("users", "Id", request.param("id"));
                if (user == null || !user.getString("Mobile").equals(request.param("mobile")))
                    return false;
                user.put("Password", request.param("password"));
                return true;
            }
        });
        server.method("Kcdhrss.SMS.GetCheckCode", new StandInServer.Method() {
            @Override
            public Object call(Request request) {
                String code = String.valueOf(100000 + new Random().nextInt(900000));
                codes.put(request.param("mobile"), code);
                System.out.println("SMS code for " + request.param("mobile") + ": " + code);
                return true;
            }
        });
        server.method("Kcdhrss.SMS.VerifyCheckCode", new StandInServer.Method() {
            @Override
            public Object call(Request request) throws StandInServer.Fault {
                String mobile = request.param("mobile");
                if (!String.valueOf(codes.get(mobile)).equals(request.param("code")))
                    throw new StandInServer.Fault("验证码错误！");
                codes.remove(mobile);
                verified.add(mobile);
                return true;
            }
        });
    }
}
