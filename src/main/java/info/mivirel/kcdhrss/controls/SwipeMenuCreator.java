/*
 * ExListView calls this once for each new row wrapper, to add items to that row's empty SwipeMenu.
 */
package info.mivirel.kcdhrss.controls;

/**
 * Fills the swipe menu of each row of an ExListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
