/*
 * Groups a mode string, a list of SISelectedItem entries, a total, a salary value, a city and a
 * census type, each with plain accessors.
 */
package info.mivirel.kcdhrss.models;

import java.util.LinkedList;

public class SISelectedMode {
    public String Mode;
    public LinkedList<SISelectedItem> Items;
    /**
     * Total is stored on its own: nothing here sums Items into it, so changing the list leaves
     * Total as it was.
     */
    public double Total;
    public double SalaryValue;
    public String SICity;
    public String CensusType;

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    /**
     * Returns the stored list itself rather than a copy, so additions or removals through it
     * change this object's Items.
     */
    public LinkedList<SISelectedItem> getItems() {
        return Items;
    }

    public void setItems(LinkedList<SISelectedItem> items) {
        Items = items;
    }

    public double getTotal() {
        return Total;
    }

    public void setTotal(double total) {
        Total = total;
    }

    public double getSalaryValue() {
        return SalaryValue;
    }

    public void setSalaryValue(double salaryValue) {
        SalaryValue = salaryValue;
    }

    public String getSICity() {
        return SICity;
    }

    public void setSICity(String siCity) {
        SICity = siCity;
    }

    public String getCensusType() {
        return CensusType;
    }

    public void setCensusType(String censusType) {
        CensusType = censusType;
    }
}
