// Stand-in for the KF5 help-desk SDK: an uploaded attachment; the app only reads its token.
package com.kf5.support.model;

public class Attachment {
    private final String token;

    public Attachment(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
