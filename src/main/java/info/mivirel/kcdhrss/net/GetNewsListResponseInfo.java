/*
 * Response holding a LinkedList of NewsInfo in Data; getData overrides the base method to return
 * that list type.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.NewsInfo;

import java.util.LinkedList;

public class GetNewsListResponseInfo extends HttpResponseInfo {
    public LinkedList<NewsInfo> Data;

    @Override
    public LinkedList<NewsInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<NewsInfo> data) {
        Data = data;
    }
}
