/*
 * Holds one salary record's id, person and company names, amount, month label, date and remark
 * with plain accessors.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;

/**
 * One salary record.
 */
public class SalaryInfo {
    public int Id;
    public String FullName;
    public String CompanyName;
    /**
     * A double, so the same binary rounding caveat applies when amounts are added.
     */
    public double Amount;
    /**
     * Month is a text label while Date is a full Date; nothing here keeps the two consistent.
     */
    public String Month;
    /**
     * In expressions inside this class the simple name Date means this field, not the type,
     * because Java prefers a variable over a type of the same name; the type is only used here in
     * type positions.
     */
    public Date Date;
    public String Remark;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
