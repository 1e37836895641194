/*
 * Holds one calculation item: an id, a name, a numeric value, a group name, lower and upper base
 * bounds as doubles and a description string, each with plain accessors. Unset doubles read as
 * 0.0.
 */
package info.mivirel.kcdhrss.models;

public class SICalcItem {
    public String Id;        //ID
    public String Name;        //名称
    public double Value;        //数值
    public String GroupName;    //分组
    public double BaseMin;    //基本数最小值
    public double BaseMax;    //基本数最大值
    public String ValueDesc;     //计算描述

    public String getGroupName() {
        return GroupName;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getValue() {
        return Value;
    }

    /**
     * The value is stored as given: it isn't clamped to BaseMin/BaseMax, and no check keeps
     * BaseMin at or below BaseMax.
     */
    public void setValue(double value) {
        Value = value;
    }

    public double getBaseMin() {
        return BaseMin;
    }

    public void setBaseMin(double baseMin) {
        BaseMin = baseMin;
    }

    public double getBaseMax() {
        return BaseMax;
    }

    public void setBaseMax(double baseMax) {
        BaseMax = baseMax;
    }

    public String getValueDesc() {
        return ValueDesc;
    }

    public void setValueDesc(String valueDesc) {
        ValueDesc = valueDesc;
    }
}
