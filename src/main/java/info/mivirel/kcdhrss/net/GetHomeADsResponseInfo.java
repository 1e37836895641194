/*
 * Response carrying a LinkedList of HomeADInfo entries in Data; the overridden getData returns
 * that list itself rather than a copy.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.HomeADInfo;

import java.util.LinkedList;

public class GetHomeADsResponseInfo extends HttpResponseInfo{
    public LinkedList<HomeADInfo> Data;

    @Override
    public LinkedList<HomeADInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<HomeADInfo> data) {
        Data = data;
    }
}
