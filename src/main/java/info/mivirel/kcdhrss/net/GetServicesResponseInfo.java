/*
 * Response holding a LinkedList of ServiceGroupInfo in Data; getData returns the same list, so
 * changes made through it reach this response.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.ServiceGroupInfo;

import java.util.LinkedList;

public class GetServicesResponseInfo extends HttpResponseInfo {
    public LinkedList<ServiceGroupInfo> Data;

    @Override
    public LinkedList<ServiceGroupInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<ServiceGroupInfo> data) {
        Data = data;
    }
}
