/*
 * Holds the process-wide state that screens reach through the static App.current, and the handlers
 * for SMS-code replies. onCreate must run before anything reads that state. It records the cache
 * folder in AppConfig, copies the default server URL and builds the HTTP helper, the bitmap loader
 * and the Qiniu upload manager. It then starts logged out through setUserInfo(null). setUserInfo
 * keeps the current user, the KF5 credential and the KF5Support in step, and the verify handler
 * passes a right login code on to NetHelper.Login, whose reply goes to LoginHandler.
 */
package info.mivirel.kcdhrss;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.kf5.support.KF5Support;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.helpers.HttpHelper;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.login.LoginActivity;
import info.mivirel.kcdhrss.models.UserInfo;
import info.mivirel.kcdhrss.net.BooleanResponseInfo;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {

    /**
     * Assigned first thing in onCreate, which Android runs before any activity starts; every
     * screen shown here reaches the shared helpers through it.
     */
    public static App current;

    /**
     * Where the result of the user lookup after an SMS-code check goes; the login screens set it.
     */
    public static Handler LoginHandler;

    /**
     * The app's back end (setting).
     */
    public static String DefaultServerUrl = "http://api.kcdhrss.example/Service.ashx";

    /**
     * The Qiniu upload host, host[:port] (setting).
     */
    public static String QiNiuUploadHost = "upload.qiniup.com";

    /**
     * The host of the calculator and help pages (setting).
     */
    public static String PortalUrl = "http://portal.example";

    /**
     * The host of the service agreement page (setting).
     */
    public static String ServiceSiteUrl = "http://service.example";

    /**
     * The KF5 API credential of the office (an admin e-mail with the API token).
     */
    public static String KF5Admin = "admin@hr-service.example/token:kcdhrss-kf5-api-token";

    public String ServerUrl;
    public HttpHelper httpHelper;
    public UserInfo CurrentUser;
    public String CurrentKF5Admin;
    public String CurrentKF5User;
    public KF5Support CurrentKF5Support;
    public AsyncBitmapLoader asyncBitmapLoader;
    public UploadManager uploadManager;
    public Map<Integer, Bitmap> HomeADCache = new HashMap<Integer, Bitmap>();

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
        // The app's private cache folder; SettingsActivity empties this same folder when the user
        // clears the cache.
        AppConfig.CacheDir = getCacheDir().getAbsolutePath();
        ServerUrl = DefaultServerUrl;
        httpHelper = new HttpHelper();
        asyncBitmapLoader = new AsyncBitmapLoader();
        // Uses a single fixed upload host read from QiNiuUploadHost when onCreate runs, so
        // changing that field later does not reach this manager; uploads go over plain HTTP.
        uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{QiNiuUploadHost})).useHttps(false).build());
        // Runs last so the KF5 fields already hold the admin credential before any screen reads
        // them.
        setUserInfo(null);
    }

    /**
     * Sets the logged-in user; null logs out. The user's KF5 credential follows the user.
     */
    public void setUserInfo(UserInfo userInfo) {
        CurrentUser = userInfo;
        CurrentKF5Admin = KF5Admin;
        // For a user, the KF5 login is the mobile number at the fixed user domain, then "/token:"
        // and whatever follows the first ':' in KF5Admin. If KF5Admin had no ':', indexOf would
        // give -1 and substring(0) would append the whole string.
        CurrentKF5User = userInfo == null ? KF5Admin : userInfo.getMobile() + "@users.kcdhrss.example/token:" + KF5Admin.substring(KF5Admin.indexOf(":") + 1);
        // Rebuilt on every call, so CurrentKF5Support always carries the credential just computed.
        CurrentKF5Support = new KF5Support(NetHelper.KF5BaseUrl, CurrentKF5User);
    }

    /**
     * Answer to NetHelper.GetSMSCheckCode.
     */
    public Handler smsGetCheckCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BooleanResponseInfo responseInfo = JSONHelper.parseObject((String) msg.obj, BooleanResponseInfo.class);
            // A null parse result is taken as no connection. Only a Data of exactly TRUE counts as
            // sent, so a false or missing Data shows the server's own message.
            if (responseInfo == null)
                Toast.makeText(App.this, "无法连接到服务器！", Toast.LENGTH_SHORT).show();
            else if (Boolean.TRUE.equals(responseInfo.getData()))
                Toast.makeText(App.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(App.this, responseInfo.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Answer to NetHelper.VerifySMSCheckCode: a right code for a login looks the user up by mobile.
     */
    public Handler smsVerifyCheckCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BooleanResponseInfo responseInfo = JSONHelper.parseObject((String) msg.obj, BooleanResponseInfo.class);
            // LoginActivity.loginType and mobile are read when this reply arrives, so they must
            // still hold the request's values by then. A right code for any other type falls
            // through to the message toast, like a wrong code.
            if (responseInfo == null)
                Toast.makeText(App.this, "无法连接到服务器！", Toast.LENGTH_SHORT).show();
            else if (Boolean.TRUE.equals(responseInfo.getData()) && "Login".equals(LoginActivity.loginType))
                NetHelper.Login(LoginActivity.mobile, LoginHandler, 1);
            else
                Toast.makeText(App.this, responseInfo.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };
}
