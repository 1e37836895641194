/*
 * Holds one request's id, title, status, creation time and custom fields, with snake_case names
 * matching the JSON keys.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;
import java.util.LinkedList;

/**
 * A KF5 request (a consult).
 */
public class KF5RequestInfo {
    public int id;
    public String title;
    /**
     * status is kept as the raw string received; nothing here restricts its values.
     */
    public String status;
    public Date created_at;
    /**
     * This is null, not empty, when the JSON has no custom_fields, so check for null before
     * iterating.
     */
    public LinkedList<KF5RequestCustomFieldInfo> custom_fields;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public LinkedList<KF5RequestCustomFieldInfo> getCustom_fields() {
        return custom_fields;
    }

    public void setCustom_fields(LinkedList<KF5RequestCustomFieldInfo> custom_fields) {
        this.custom_fields = custom_fields;
    }
}
