/*
 * Holds one KF5TicketInfo in ticket, with a plain getter and setter and no base class.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.KF5TicketInfo;

public class GetKF5TicketInfoResponse {
    public KF5TicketInfo ticket;

    public KF5TicketInfo getTicket() {
        return ticket;
    }

    public void setTicket(KF5TicketInfo ticket) {
        this.ticket = ticket;
    }
}
