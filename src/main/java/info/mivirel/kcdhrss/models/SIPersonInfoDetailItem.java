/*
 * Holds one detail row of ten String fields with plain accessors. It implements Serializable, so a
 * whole row can be written with Java object serialization, for example as an Android Intent extra.
 */
package info.mivirel.kcdhrss.models;

import java.io.Serializable;

public class SIPersonInfoDetailItem implements Serializable {
    public String Type; //类型
    public String Month; //月度
    public String CompanyName; //单位名称
    /**
     * Amounts and rates are Strings, not numbers, so a value such as "3500.00" keeps its exact
     * text and must be parsed before any arithmetic; a null or empty string is stored as is.
     */
    public String BaseNum; //缴费基数
    public String CompanyNum; //单位缴费
    public String CompanyRate; //单位缴费比例
    public String PersonalNum; //个人缴费
    public String PersonalRate; //个人缴费比例
    public String ToAccount; //计入账户
    /**
     * This is a String named Date; the class doesn't import java.util.Date, so the name doesn't
     * clash and getDate returns the text unchanged.
     */
    public String Date; //划帐日期



    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getBaseNum() {
        return BaseNum;
    }

    public void setBaseNum(String baseNum) {
        BaseNum = baseNum;
    }

    public String getCompanyNum() {
        return CompanyNum;
    }

    public void setCompanyNum(String companyNum) {
        CompanyNum = companyNum;
    }

    public String getCompanyRate() {
        return CompanyRate;
    }

    public void setCompanyRate(String companyRate) {
        CompanyRate = companyRate;
    }

    public String getPersonalNum() {
        return PersonalNum;
    }

    public void setPersonalNum(String personalNum) {
        PersonalNum = personalNum;
    }

    public String getPersonalRate() {
        return PersonalRate;
    }

    public void setPersonalRate(String personalRate) {
        PersonalRate = personalRate;
    }

    public String getToAccount() {
        return ToAccount;
    }

    public void setToAccount(String toAccount) {
        ToAccount = toAccount;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
