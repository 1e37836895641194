/*
 * Wraps a LinkedList of KF5PostInfo in the lower-case field posts, with no HttpResponseInfo base
 * class and no Data field.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5PostInfo;

import java.util.LinkedList;

public class GetKF5PostsResponseInfo {
    public LinkedList<KF5PostInfo> posts;

    public LinkedList<KF5PostInfo> getPosts() {
        return posts;
    }

    public void setPosts(LinkedList<KF5PostInfo> posts) {
        this.posts = posts;
    }
}
