/*
 * Uploads files or byte arrays to Qiniu storage through App.current.uploadManager. The first
 * Upload uses the token stored on CurrentUser and a random key, and only logs the result. The
 * other two first fetch a token for the chosen key with NetHelper.GetQiNiuTokenByThread, start the
 * upload inside that callback, and report to the caller's Handler with the caller's message code.
 * BaseUrl is joined with a key to form the uploaded file's address.
 */
package info.mivirel.kcdhrss.helpers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import info.mivirel.kcdhrss.App;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class QiNiuHelper {

    public static String BaseUrl = "http://cdn.example/";

    /**
     * Returns at once when no user is logged in, and gives the caller no result either way.
     */
    public static void Upload(File file,String prefix)
    {
        if(App.current.CurrentUser == null)
            return;
        // A random UUID after the prefix keeps keys distinct, as in avatar_ followed by the UUID.
        String key =  prefix + "_" + UUID.randomUUID().toString();
        App.current.uploadManager.put(file, key, App.current.CurrentUser.getQiNiuToken(), new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                Log.d("",s);
                Log.d("",""+responseInfo);
                Log.d("",""+jsonObject);
            }
        }, new UploadOptions(null, "image/png", true, null, null));
    }

    public static void Upload(final byte[] data, final String fileName,final String mimeType, final Handler handler,final int what)
    {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The message code 1 is not checked by
        // handleMessage.
        NetHelper.GetQiNiuTokenByThread(fileName, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Assumes the token reply is a String in msg.obj.
                String token = (String) msg.obj;
                App.current.uploadManager.put(data, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                        Log.d("", "" + key);
                        Log.d("", "" + responseInfo);
                        Log.d("", "" + jsonObject);
                        // Sends BaseUrl plus the key when the upload returned a JSON body and null
                        // otherwise, so key "42_front.png" yields BaseUrl followed by
                        // 42_front.png.
                        handler.sendMessage(handler.obtainMessage(what, jsonObject == null ? null : BaseUrl + key));
                    }
                }, new UploadOptions(null, mimeType, true, null, null));

            }
        },1);
    }

    public static void Upload(final File file, final String fileName,final String mimeType, final Handler handler,final int what)
    {
        NetHelper.GetQiNiuTokenByThread(fileName, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String token = (String) msg.obj;
                App.current.uploadManager.put(file, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                        Log.d("", "" + key);
                        Log.d("", "" + responseInfo);
                        Log.d("", "" + jsonObject);
                        // Unlike the byte-array version, this passes the raw JSON response, which
                        // may be null, instead of a built address.
                        handler.sendMessage(handler.obtainMessage(what,jsonObject));
                    }
                }, new UploadOptions(null, mimeType, true, null, null));

            }
        },1);
    }
}
