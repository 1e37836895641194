/*
 * Pairs a label with a double amount; because it is a double, totals summed from many lines carry
 * binary rounding error.
 */
package info.mivirel.kcdhrss.models;

/**
 * One line of a salary record.
 */
public class SalaryDetailInfo {
    public String Name;
    public double Amount;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }
}
