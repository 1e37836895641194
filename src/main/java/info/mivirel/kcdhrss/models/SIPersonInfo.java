/*
 * Holds one insured person's personal, work and bank details as text plus a list of item records,
 * all public fields mirrored by getters and setters. Java serialisation can write the whole object
 * because ArrayList and SIPersonInfoItem are both Serializable too. No value is parsed, checked or
 * derived, so every field reads back exactly as it was set.
 */
package info.mivirel.kcdhrss.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Social insurance person scraped from the SI site, with the insured items.
 */
public class SIPersonInfo implements Serializable {
    public String SIUserName;
    public String Name;
    public String CardId;
    public String Gender;
    /**
     * Dates are kept as strings in whatever format they arrived in; nothing here parses them.
     */
    public String Birthday;
    public String WorkDate;
    public String WorkState;
    public String WorkType;
    public String JiGou;
    public String BankName;
    public String BankAccount;
    public String Mobile;
    /**
     * Declared as ArrayList rather than List, so the field's type is itself Serializable; it is
     * null until setItems is called.
     */
    public ArrayList<SIPersonInfoItem> Items;

    public String getSIUserName() {
        return SIUserName;
    }

    public void setSIUserName(String sIUserName) {
        SIUserName = sIUserName;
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

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getWorkDate() {
        return WorkDate;
    }

    public void setWorkDate(String workDate) {
        WorkDate = workDate;
    }

    public String getWorkState() {
        return WorkState;
    }

    public void setWorkState(String workState) {
        WorkState = workState;
    }

    public String getWorkType() {
        return WorkType;
    }

    public void setWorkType(String workType) {
        WorkType = workType;
    }

    public String getJiGou() {
        return JiGou;
    }

    public void setJiGou(String jiGou) {
        JiGou = jiGou;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public void setBankAccount(String bankAccount) {
        BankAccount = bankAccount;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this person.
     */
    public ArrayList<SIPersonInfoItem> getItems() {
        return Items;
    }

    public void setItems(ArrayList<SIPersonInfoItem> items) {
        Items = items;
    }
}
