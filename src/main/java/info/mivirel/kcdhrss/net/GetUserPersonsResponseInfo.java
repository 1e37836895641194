/*
 * Response holding a LinkedList of PersonInfo records in Data; getData narrows the inherited
 * return type to that list.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.PersonInfo;

import java.util.LinkedList;

public class GetUserPersonsResponseInfo extends HttpResponseInfo {
    public LinkedList<PersonInfo> Data;

    @Override
    public LinkedList<PersonInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<PersonInfo> data) {
        Data = data;
    }
}
