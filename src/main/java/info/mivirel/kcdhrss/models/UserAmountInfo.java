/*
 * Wraps one LinkedList of details; the list is stored and returned by reference and is null until
 * set.
 */
package info.mivirel.kcdhrss.models;

import java.util.LinkedList;

/**
 * A page of the user's amount details.
 */
public class UserAmountInfo {
    public LinkedList<UserAmountDetail> Details;

    public LinkedList<UserAmountDetail> getDetails() {
        return Details;
    }

    public void setDetails(LinkedList<UserAmountDetail> details) {
        Details = details;
    }
}
