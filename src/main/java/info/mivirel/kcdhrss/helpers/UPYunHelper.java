/*
 * Holds a bucket name, a form secret setting and a callback for an uploaded file's remote name.
 */
package info.mivirel.kcdhrss.helpers;

public class UPYunHelper {

    public static String bucket = "acme-public";
    public static String formApiSecret = "";

    public interface OnCallbackListener{
        public void back(String remoteFileName);
    }
}
