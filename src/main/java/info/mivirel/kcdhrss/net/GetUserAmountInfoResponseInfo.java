/*
 * Response holding one UserAmountInfo in Data, returned by getData with that narrower type.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.UserAmountInfo;

public class GetUserAmountInfoResponseInfo extends HttpResponseInfo {
    public UserAmountInfo Data;

    @Override
    public UserAmountInfo getData() {
        return Data;
    }

    public void setData(UserAmountInfo data) {
        Data = data;
    }
}
