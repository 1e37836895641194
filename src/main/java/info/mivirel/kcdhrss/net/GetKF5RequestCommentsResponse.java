/*
 * Wraps a LinkedList of KF5RequestCommentInfo in comments; it stands alone rather than extending
 * HttpResponseInfo, so it has no getData override.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5RequestCommentInfo;

import java.util.LinkedList;

public class GetKF5RequestCommentsResponse {
    public LinkedList<KF5RequestCommentInfo> comments;

    public LinkedList<KF5RequestCommentInfo> getComments() {
        return comments;
    }

    public void setComments(LinkedList<KF5RequestCommentInfo> comments) {
        this.comments = comments;
    }
}
