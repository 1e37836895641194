/*
 * Holds one service item's id, title, description, price, type and three strings of extra data,
 * all plain fields with accessors. What a Type value triggers is decided by callers, not here.
 */
package info.mivirel.kcdhrss.models;

/**
 * A service item; Type "咨询" dials Data, "办理" opens the item.
 */
public class ServiceItemInfo {
    public int Id;
    public String Title;
    public String Description;
    /**
     * A double price, not rounded here, so formatting is left to callers.
     */
    public double Price;
    public String Type;
    public String Data;
    public String ConsultType;
    /**
     * One string rather than a list; any splitting into several entries happens outside this
     * class.
     */
    public String Experts;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getConsultType() {
        return ConsultType;
    }

    public void setConsultType(String consultType) {
        ConsultType = consultType;
    }

    public String getExperts() {
        return Experts;
    }

    public void setExperts(String experts) {
        Experts = experts;
    }
}
