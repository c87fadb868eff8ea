/*
 * Stand-in for the SwipeMenuListView library's SwipeMenu: the items of one row's swipe menu, in
 * the order they were added (that order is the index given to the click listener).
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
