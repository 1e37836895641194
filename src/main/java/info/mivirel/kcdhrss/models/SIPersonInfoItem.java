/*
 * Holds one insured item: item and company numbers and names, state, type, a detail link and a
 * start and end month, all plain fields with accessors. It is Serializable so it can travel inside
 * SIPersonInfo's item list. No field is derived from another.
 */
package info.mivirel.kcdhrss.models;

import java.io.Serializable;

/**
 * One insured item of an SI person, with the month range of its payments.
 */
public class SIPersonInfoItem implements Serializable {
    /**
     * Int numbers default to 0 when never set.
     */
    public int ItemNo;
    public String ItemName;
    public int CompanyNo;
    public String CompanyName;
    public String State;
    public String FromDate;
    public String ItemType;
    public String JoGou;
    /**
     * Kept as a string; nothing here checks or resolves it.
     */
    public String DetailUrl;
    /**
     * Start and end months are free strings; nothing here checks that StartMonth comes before
     * EndMonth or that either is filled.
     */
    public String StartMonth;
    public String EndMonth;

    public int getItemNo() {
        return ItemNo;
    }

    public void setItemNo(int itemNo) {
        ItemNo = itemNo;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getCompanyNo() {
        return CompanyNo;
    }

    public void setCompanyNo(int companyNo) {
        CompanyNo = companyNo;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getFromDate() {
        return FromDate;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public String getItemType() {
        return ItemType;
    }

    public void setItemType(String itemType) {
        ItemType = itemType;
    }

    public String getJoGou() {
        return JoGou;
    }

    public void setJoGou(String joGou) {
        JoGou = joGou;
    }

    public String getDetailUrl() {
        return DetailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        DetailUrl = detailUrl;
    }

    public String getStartMonth() {
        return StartMonth;
    }

    public void setStartMonth(String startMonth) {
        StartMonth = startMonth;
    }

    public String getEndMonth() {
        return EndMonth;
    }

    public void setEndMonth(String endMonth) {
        EndMonth = endMonth;
    }
}
