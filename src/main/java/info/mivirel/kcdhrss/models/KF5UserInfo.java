/*
 * Holds a user's profile strings with no logic; every field is public and also has a getter and
 * setter, so direct and bean-style access reach the same value.
 */
package info.mivirel.kcdhrss.models;

/**
 * A KF5 user; agents of the office are shown as experts.
 */
public class KF5UserInfo {
    public String name;
    public String email;
    /**
     * Stored as given; nothing here checks that it is a link or a path.
     */
    public String photo;
    public String details;
    /**
     * The snake_case name is kept in both the field and its accessors, so the bean property stays
     * agent_display_name; renaming either side changes that property name.
     */
    public String agent_display_name;
    public String signature;
    public String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getAgent_display_name() {
        return agent_display_name;
    }

    public void setAgent_display_name(String agent_display_name) {
        this.agent_display_name = agent_display_name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
