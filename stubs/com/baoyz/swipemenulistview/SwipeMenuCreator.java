/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves; only
 * the members this app calls.
 */
package com.baoyz.swipemenulistview;

/** Fills the menu of a row when it is swiped open. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
