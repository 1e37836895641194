/*
 * Groups a chosen SISelectedMode with the buyer's card id, name, two cities, contact details and
 * remark; no field is checked or derived.
 */
package info.mivirel.kcdhrss.models;

/**
 * An SI purchase pre-order (only logged).
 */
public class SIPreOrderInfo {
    /**
     * Holds a reference to the caller's SISelectedMode, so later changes to that object show here.
     */
    public SISelectedMode Selected;
    public String CardId;
    public String Name;
    /**
     * Census city and live city are separate strings and are never compared here.
     */
    public String CensusCity;
    public String LiveCity;
    public String Mobile;
    public String Email;
    /**
     * Free text; null when never set.
     */
    public String Remark;

    public SISelectedMode getSelected() {
        return Selected;
    }

    public void setSelected(SISelectedMode selected) {
        Selected = selected;
    }

    public String getCardId() {
        return CardId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
