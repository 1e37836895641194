/*
 * Holds the ids that tie an order to a user, a service item and a ticket, plus a free-text remark;
 * all are plain fields with no checks.
 */
package info.mivirel.kcdhrss.models;

/**
 * A service order, as NetHelper.CreateOrder makes it (only logged).
 */
public class OrderInfo {
    public int Id;
    /**
     * Unset ids stay 0, as int fields default to zero; nothing here tells 0 from a real id.
     */
    public int UserId;
    public int ServiceItemId;
    public int TicketId;
    public String Remark;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getServiceItemId() {
        return ServiceItemId;
    }

    public void setServiceItemId(int serviceItemId) {
        ServiceItemId = serviceItemId;
    }

    public int getTicketId() {
        return TicketId;
    }

    public void setTicketId(int ticketId) {
        TicketId = ticketId;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
