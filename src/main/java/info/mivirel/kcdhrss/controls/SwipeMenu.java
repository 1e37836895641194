/*
 * Ordered list of SwipeMenuItem that SwipeMenuLayout turns into buttons; an item's index here is
 * the index that click callbacks report.
 */
package info.mivirel.kcdhrss.controls;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind a row of an ExListView, left to right.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list. SwipeMenuLayout builds its buttons once, so items added after a
        // row is built do not appear in it.
        return menuItems;
    }
}
