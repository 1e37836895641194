/*
 * Holds a single KF5RequestInfo in the field request, without the HttpResponseInfo base class.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5RequestInfo;

public class GetKF5RequestResponseInfo {
    public KF5RequestInfo request;

    public KF5RequestInfo getRequest() {
        return request;
    }

    public void setRequest(KF5RequestInfo request) {
        this.request = request;
    }
}
