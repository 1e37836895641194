/*
 * Holds one housing fund account's identity, employer and balance values as public PascalCase
 * fields with plain getters and setters. Being Serializable lets it travel in an Intent or Bundle;
 * with no serialVersionUID declared, the runtime derives one from the class shape, so adding or
 * renaming fields makes previously serialized copies unreadable. JSONHelper.toJSON writes these
 * fields by name, so renaming a field also changes its JSON key.
 */
package info.mivirel.kcdhrss.models;

import java.io.Serializable;

/**
 * Housing fund account scraped from the HF site.
 */
public class HFPersonInfo implements Serializable {
    /**
     * Identifiers and EndMonth are kept as text exactly as received, with no format check.
     */
    public String HFID;
    public String Name;
    public String CardId;
    public String Email;
    public String Mobile;
    public String CompanyNo;
    public String CompanyName;
    public String EndMonth;
    /**
     * The four amounts are doubles that stay 0.0 when not set, so a missing value and a real zero
     * look the same.
     */
    public double BaseNum;
    public double CompanyNum;
    public double PersonalNum;
    public double Amount;
    /**
     * State is free text; nothing here limits its values.
     */
    public String State;

    public String getHFID() {
        return HFID;
    }

    public void setHFID(String hfid) {
        HFID = hfid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCardId() {
        return CardId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getCompanyNo() {
        return CompanyNo;
    }

    public void setCompanyNo(String companyNo) {
        CompanyNo = companyNo;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getEndMonth() {
        return EndMonth;
    }

    public void setEndMonth(String endMonth) {
        EndMonth = endMonth;
    }

    public double getBaseNum() {
        return BaseNum;
    }

    public void setBaseNum(double baseNum) {
        BaseNum = baseNum;
    }

    public double getCompanyNum() {
        return CompanyNum;
    }

    public void setCompanyNum(double companyNum) {
        CompanyNum = companyNum;
    }

    public double getPersonalNum() {
        return PersonalNum;
    }

    public void setPersonalNum(double personalNum) {
        PersonalNum = personalNum;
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
}
