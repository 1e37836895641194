/*
 * Response type for a registration call, whose getData override hands back the UserInfo held in
 * Data.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.UserInfo;

public class RegHttpResponseInfo extends HttpResponseInfo {

    public UserInfo Data;

    @Override
    public UserInfo getData() {
        return Data;
    }

    public void setData(UserInfo data) {
        Data = data;
    }
}
