/*
 * Holds one comment's id, text, author name and creation time, keeping snake_case names that match
 * the JSON keys.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;

/**
 * One comment of a KF5 request.
 */
public class KF5RequestCommentInfo {
    public int id;
    public String content;
    public String author_name;
    /**
     * created_at is a java.util.Date, which JSONHelper fills from either a date string or a
     * number; it stays null when absent.
     */
    public Date created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }
}
