/*
 * Two plain string fields with accessors and no logic; Tags is neither split nor trimmed here.
 */
package info.mivirel.kcdhrss.models;

/**
 * A question of the back end (legacy); Tags is comma-separated.
 */
public class QuestionInfo {
    public String Title;
    public String Tags;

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
}
