/*
 * Response holding one ServiceItemInfo in Data; getData overrides the base method to return that
 * type.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.ServiceItemInfo;

public class GetServiceItemResponseInfo extends HttpResponseInfo {
    public ServiceItemInfo Data;

    @Override
    public ServiceItemInfo getData() {
        return Data;
    }

    public void setData(ServiceItemInfo data) {
        Data = data;
    }
}
