/*
 * Response holding one NewsInfo in Data, returned by getData with that narrower type.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.NewsInfo;

public class GetNewsItemResponseInfo extends HttpResponseInfo {
    public NewsInfo Data;

    @Override
    public NewsInfo getData() {
        return Data;
    }

    public void setData(NewsInfo data) {
        Data = data;
    }
}
