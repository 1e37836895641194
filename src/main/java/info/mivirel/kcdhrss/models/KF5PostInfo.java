/*
 * Holds one post's id, title, HTML content and tags, with lower-case field names that
 * JSONHelper.parseObject can match to JSON keys.
 */
package info.mivirel.kcdhrss.models;

/**
 * A KF5 post (a question with its answer); content is HTML.
 */
public class KF5PostInfo {
    /**
     * id stays 0 and tags stays null when the JSON lacks them.
     */
    public int id;
    public String title;
    public String content;
    public String[] tags;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
