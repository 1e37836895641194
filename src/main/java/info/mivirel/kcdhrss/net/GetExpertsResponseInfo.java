/*
 * Response whose Data is a LinkedList of ExpertInfo; getData overrides the base method with this
 * narrower return type, so callers need no cast.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.ExpertInfo;

import java.util.LinkedList;

public class GetExpertsResponseInfo extends HttpResponseInfo{
    public LinkedList<ExpertInfo> Data;

    @Override
    public LinkedList<ExpertInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<ExpertInfo> data) {
        Data = data;
    }
}
