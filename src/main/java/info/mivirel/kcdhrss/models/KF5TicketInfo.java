/*
 * Plain data holder: public fields with matching getters and setters and no logic, so unset values
 * stay 0 or null.
 */
package info.mivirel.kcdhrss.models;

/**
 * A KF5 ticket (only logged).
 */
public class KF5TicketInfo {
    public int id;
    public String title;
    /**
     * Kept as raw text; nothing here checks it against a set of states.
     */
    public String status;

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
}
