/*
 * Holds a news item's id, title, tags, body and creation time with plain accessors; splitting Tags
 * or rendering Content is left to callers.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;

/**
 * A news item; Tags is comma-separated, Content is HTML.
 */
public class NewsInfo {
    public int Id;
    public String Title;
    public String Tags;
    public String Content;
    /**
     * The same Date reference goes in and comes out, so outside changes to it show here.
     */
    public Date CreateTime;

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

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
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
}
