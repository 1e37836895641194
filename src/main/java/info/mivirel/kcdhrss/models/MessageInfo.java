/*
 * Carries one message's id, text and two timestamps; no method derives anything, so callers read
 * the unread state straight from ReadTime.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;

/**
 * A message to the user; a null ReadTime means unread.
 */
public class MessageInfo {
    public int Id;
    public String Title;
    public String Content;
    /**
     * Date objects are stored and returned as the same reference, so changing a returned Date
     * changes this message too.
     */
    public Date CreateTime;
    public Date ReadTime;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public Date getReadTime() {
        return ReadTime;
    }

    public void setReadTime(Date readTime) {
        ReadTime = readTime;
    }
}
