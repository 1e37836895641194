/*
 * Base of the Robolectric tests. A @BeforeClass method points the app's static address settings at
 * the shared server before any activity is built. await drains the main looper while polling a
 * condition, and login calls the back end's login method directly and sets the current user. The
 * settings are static and shared by every test, so a test that changes one must restore it.
 */
package info.mivirel.kcdhrss;

import android.os.Looper;

import info.mivirel.kcdhrss.activities.PersonsActivity;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.helpers.QiNiuHelper;
import info.mivirel.kcdhrss.models.UserInfo;
import info.mivirel.kcdhrss.net.RegHttpResponseInfo;

import org.junit.BeforeClass;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: the stand-in server of this JVM, with every outside-address
 * setting pointed at it before the App is created.
 */
public abstract class StandInTest {
    /**
     * One server per JVM, from shared(), reused by every test class.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void pointSettingsAtStandIn() throws Exception {
        server = StandInServer.shared();
        App.DefaultServerUrl = server.base() + "/api";
        App.QiNiuUploadHost = "127.0.0.1:" + server.port();
        NetHelper.KF5BaseUrl = server.base() + "/kf5/apiv2/";
        QiNiuHelper.BaseUrl = server.base() + "/cdn/";
        PersonsActivity.SISiteUrl = server.base() + "/si";
        PersonsActivity.HFSiteUrl = server.base() + "/hf";
        App.PortalUrl = server.base() + "/pages";
        App.ServiceSiteUrl = server.base() + "/pages";
    }

    /** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round has a 15 s deadline, idles the looper so worker-thread replies posted to it
        // run, checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        // Checks once more at the deadline, so a condition met on the last round still passes.
        assertTrue("timed out waiting", condition.call());
    }

    /** Logs in through the back end as the app does and makes that user current. */
    public static UserInfo login(String mobile, String password) {
        // A blocking call on the test thread to App.current.ServerUrl, so a login made while that
        // field is repointed goes to the new address.
        String reply = App.current.httpHelper.getHtml(App.current.ServerUrl, "method=Kcdhrss.Users.Login&mobile=" + mobile + "&password=" + password, true, true, "utf-8");
        UserInfo user = JSONHelper.parseObject(reply, RegHttpResponseInfo.class).getData();
        App.current.setUserInfo(user);
        return user;
    }
}
