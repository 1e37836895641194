/*
 * Pairs an item name with a double value; until they are set, the value reads 0.0 and the name
 * null.
 */
package info.mivirel.kcdhrss.models;

public class SISelectedItem {
    public String ItemName;
    public double Value;

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public double getValue() {
        return Value;
    }

    public void setValue(double value) {
        Value = value;
    }
}
