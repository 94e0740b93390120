/*
 * Callbacks for a popup being shown and hidden.
 */
package com.ralnotia.uhome.components;

public interface PopupButtonListener {

	void onShow();

	void onHide();
}
