/*
 * Response whose Data maps each String key to a LinkedList of Strings; getData returns that same
 * map and narrows the base return type.
 */
package info.mivirel.kcdhrss.net;

import java.util.HashMap;
import java.util.LinkedList;

public class GetAreasDataResponseInfo extends HttpResponseInfo {
    public HashMap<String, LinkedList<String>> Data;

    @Override
    public HashMap<String, LinkedList<String>> getData() {
        return Data;
    }

    public void setData(HashMap<String, LinkedList<String>> data) {
        Data = data;
    }
}
