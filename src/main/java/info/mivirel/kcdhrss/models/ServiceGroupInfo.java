/*
 * Names a group and holds its ordered list of service items; the list reference is stored and
 * returned as is, so callers share it.
 */
package info.mivirel.kcdhrss.models;

import java.util.LinkedList;

/**
 * A group of service items.
 */
public class ServiceGroupInfo {
    public String GroupName;
    public LinkedList<ServiceItemInfo> Items;

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public LinkedList<ServiceItemInfo> getItems() {
        return Items;
    }

    public void setItems(LinkedList<ServiceItemInfo> items) {
        Items = items;
    }
}
