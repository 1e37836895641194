/*
 * Response whose Data is an org.json JSONObject, returned by getData without conversion.
 */
package info.mivirel.kcdhrss.net;

import org.json.JSONObject;

public class JSONObjectResponseInfo extends HttpResponseInfo {
    public JSONObject Data;

    @Override
    public JSONObject getData() {
        return Data;
    }

    public void setData(JSONObject data) {
        Data = data;
    }
}
