/*
 * Holds the user's id, name, avatar, mobile and a token string with plain accessors and no checks.
 */
package info.mivirel.kcdhrss.models;

/**
 * The logged-in user as the back end returns it.
 */
public class UserInfo {
    /**
     * 0 until set, as int fields default to zero.
     */
    public int Id;
    public String FullName;
    public String Avatar;
    public String Mobile;
    /**
     * Kept as plain text next to the profile fields, so anything that logs or serialises this
     * object writes it too.
     */
    public String QiNiuToken;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getQiNiuToken() {
        return QiNiuToken;
    }

    public void setQiNiuToken(String qiNiuToken) {
        QiNiuToken = qiNiuToken;
    }
}
