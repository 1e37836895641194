/*
 * Response holding a single OrderInfo in Data, exposed through a covariant getData override.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.OrderInfo;

public class GetOrderResponseInfo extends HttpResponseInfo {
    public OrderInfo Data;

    @Override
    public OrderInfo getData() {
        return Data;
    }

    public void setData(OrderInfo data) {
        Data = data;
    }
}
