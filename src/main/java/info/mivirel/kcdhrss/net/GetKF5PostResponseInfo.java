/*
 * Holds one KF5PostInfo in post; unlike the Data-based responses here, it doesn't extend
 * HttpResponseInfo.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5PostInfo;

public class GetKF5PostResponseInfo {
    public KF5PostInfo post;

    public KF5PostInfo getPost() {
        return post;
    }

    public void setPost(KF5PostInfo post) {
        this.post = post;
    }
}
