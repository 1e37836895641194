/*
 * Holds one person record: identity and contact strings, three card picture strings, census and
 * residence cities, company details, four account strings and a creation time. Each value is
 * reachable both as a public field and through a getter/setter pair that reads or writes that same
 * field. Nothing here validates or normalises values, so empty strings, nulls and the int default
 * 0 pass through unchanged.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;

public class PersonInfo {
    /**
     * Id and UserId are separate ints that both default to 0 when a record is built without them,
     * so 0 can't be told apart from an unset value here.
     */
    public int Id;
    public int UserId;
    public boolean IsSelf;
    public String Avatar;
    public String FullName;
    public String Gender;
    public String CardId;
    public String Mobile;
    /**
     * The three card picture fields are independent strings numbered 0 to 2, and no accessor
     * treats them as a list.
     */
    public String CardPic0;
    public String CardPic1;
    public String CardPic2;
    public String CensusCity;
    public String CensusType;
    public String LiveCity;
    public String Email;
    public String QQ;
    public String CompanyName;   //公司名称
    public String CompanyHRCode;  //公司代码
    /**
     * java.util.Date is mutable and getCreateTime returns this same reference, so changing the
     * returned object changes the record.
     */
    public Date CreateTime;

    /**
     * These are plain String fields with no masking or encoding in this class, and their getters
     * return exactly what the setters stored.
     */
    public String SIUserName;          //社保账号
    public String SIPassword;          //社保密码
    public String HFUserName;          //公积金账号
    public String HFPassword;          //公积金密码


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    /**
     * Under JavaBeans naming this getter exposes a property called self, while setIsSelf writes
     * one called isSelf, so introspection that pairs accessors by property name sees two separate
     * properties.
     */
    public boolean isSelf() {
        return IsSelf;
    }

    public void setIsSelf(boolean isSelf) {
        IsSelf = isSelf;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getCardId() {
        return CardId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getCardPic0() {
        return CardPic0;
    }

    public void setCardPic0(String cardPic0) {
        CardPic0 = cardPic0;
    }

    public String getCardPic1() {
        return CardPic1;
    }

    public void setCardPic1(String cardPic1) {
        CardPic1 = cardPic1;
    }

    public String getCardPic2() {
        return CardPic2;
    }

    public void setCardPic2(String cardPic2) {
        CardPic2 = cardPic2;
    }

    public String getCensusType() {
        return CensusType;
    }

    public void setCensusType(String censusType) {
        CensusType = censusType;
    }

    public String getCensusCity() {
        return CensusCity;
    }

    public void setCensusCity(String censusCity) {
        CensusCity = censusCity;
    }

    public String getLiveCity() {
        return LiveCity;
    }

    public void setLiveCity(String liveCity) {
        LiveCity = liveCity;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getQQ() {
        return QQ;
    }

    /**
     * The parameter shadows the field of the same name, so this.QQ is needed; a bare QQ = QQ would
     * assign the parameter to itself.
     */
    public void setQQ(String QQ) {
        this.QQ = QQ;
    }


    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public String getSIUserName() {
        return SIUserName;
    }

    public void setSIUserName(String SIUserName) {
        this.SIUserName = SIUserName;
    }

    public String getSIPassword() {
        return SIPassword;
    }

    public void setSIPassword(String SIPassword) {
        this.SIPassword = SIPassword;
    }

    public String getHFUserName() {
        return HFUserName;
    }

    public void setHFUserName(String HFUserName) {
        this.HFUserName = HFUserName;
    }

    public String getHFPassword() {
        return HFPassword;
    }

    public void setHFPassword(String HFPassword) {
        this.HFPassword = HFPassword;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getCompanyHRCode() {
        return CompanyHRCode;
    }

    public void setCompanyHRCode(String companyHRCode) {
        CompanyHRCode = companyHRCode;
    }
}
