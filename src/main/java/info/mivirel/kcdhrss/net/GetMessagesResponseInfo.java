/*
 * Response whose Data is a LinkedList of MessageInfo; getData narrows the inherited return type to
 * that list and returns it uncopied.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.MessageInfo;

import java.util.LinkedList;

public class GetMessagesResponseInfo extends HttpResponseInfo {
    public LinkedList<MessageInfo> Data;

    @Override
    public LinkedList<MessageInfo> getData() {
        return Data;
    }

    public void setData (LinkedList<MessageInfo> data) {
        Data = data;
    }
}
