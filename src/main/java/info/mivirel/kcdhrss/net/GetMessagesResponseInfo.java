package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.MessageInfo;

import java.util.LinkedList;

public class GetMessagesResponseInfo extends HttpResponseInfo {
    /**
     * Null until set. getData() narrows the inherited return type to a message list.
     */
    public LinkedList<MessageInfo> Data;

    @Override
    public LinkedList<MessageInfo> getData() {
        return Data;
    }

    public void setData (LinkedList<MessageInfo> data) {
        Data = data;
    }
}
