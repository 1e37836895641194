/*
 * Wraps a LinkedList of KF5UserInfo in users; like the other KF5 responses here, it doesn't extend
 * HttpResponseInfo.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5UserInfo;

import java.util.LinkedList;

public class GetKF5UsersResponseInfo {
    public LinkedList<KF5UserInfo> users;

    public LinkedList<KF5UserInfo> getUsers() {
        return users;
    }

    public void setUsers(LinkedList<KF5UserInfo> users) {
        this.users = users;
    }
}
