package com.ralnotia.uhome.components.swipemenulistview;

/**
 * The creator is used to build a {@link com.ralnotia.uhome.components.swipemenulistview.SwipeMenu}.
 * 
 */
public interface SwipeMenuCreator {

	/**
	 * build the differents {@link com.ralnotia.uhome.components.swipemenulistview.SwipeMenuItem} for the menu
	 *
	 * @param menu the Menu created.
	 */
	void create(SwipeMenu menu);

}
