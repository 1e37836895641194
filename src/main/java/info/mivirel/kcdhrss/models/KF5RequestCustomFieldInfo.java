/*
 * Pairs a field id with its value; both are strings, so numeric-looking values are not converted.
 */
package info.mivirel.kcdhrss.models;

/**
 * One custom field of a KF5 request: its field id (e.g. "field_4781") and value.
 */
public class KF5RequestCustomFieldInfo {
    public String id;
    public String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
