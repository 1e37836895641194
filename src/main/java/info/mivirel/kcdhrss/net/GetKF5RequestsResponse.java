/*
 * Wraps a LinkedList of KF5RequestInfo in requests; getRequests returns that same list, so edits
 * made through it affect this object.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5RequestInfo;

import java.util.LinkedList;

public class GetKF5RequestsResponse {
    public LinkedList<KF5RequestInfo> requests;

    public LinkedList<KF5RequestInfo> getRequests() {
        return requests;
    }

    public void setRequests(LinkedList<KF5RequestInfo> requests) {
        this.requests = requests;
    }
}
