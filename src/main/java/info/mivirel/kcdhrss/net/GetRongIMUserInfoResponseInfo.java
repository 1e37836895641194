/*
 * Response holding one RongIMUserInfo in Data, returned by a getData override with that narrower
 * type.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.RongIMUserInfo;

public class GetRongIMUserInfoResponseInfo extends HttpResponseInfo {
    public RongIMUserInfo Data;

    @Override
    public RongIMUserInfo getData() {
        return Data;
    }

    public void setData(RongIMUserInfo data) {
        Data = data;
    }
}
