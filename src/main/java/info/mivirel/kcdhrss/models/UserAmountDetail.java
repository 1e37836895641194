/*
 * Holds one entry's type, title, amount, state and update time. DetailType and State are free
 * strings, so whoever fills them keeps any set of allowed values.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;

/**
 * One amount detail (order or payment) of the user.
 */
public class UserAmountDetail {
    public String DetailType;
    public String Title;
    /**
     * A double; neither sign nor rounding is enforced here.
     */
    public double Amount;
    public String State;
    /**
     * The same Date reference goes in and comes out.
     */
    public Date UpdateTime;

    public String getDetailType() {
        return DetailType;
    }

    public void setDetailType(String detailType) {
        DetailType = detailType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public Date getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(Date updateTime) {
        UpdateTime = updateTime;
    }
}
