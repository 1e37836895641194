/*
 * Holds a KF5RequestInfo in request; it doesn't extend HttpResponseInfo, so it has no Data field.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5RequestInfo;

public class PostKF5RequestCommentResponse {
    public KF5RequestInfo request;

    public KF5RequestInfo getRequest() {
        return request;
    }

    public void setRequest(KF5RequestInfo request) {
        this.request = request;
    }
}
