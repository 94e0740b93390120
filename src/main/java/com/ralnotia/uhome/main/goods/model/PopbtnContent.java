/*
 * Pairs an int icon value with a title string for a popup button; the constructor sets both, and
 * setters can replace them.
 */
package com.ralnotia.uhome.main.goods.model;

import java.io.Serializable;

public class PopbtnContent implements Serializable {

	/**
	 * Declared explicitly so serialization does not compute a class-derived id that changes
	 * whenever members change.
	 */
	private static final long serialVersionUID = 1L;
	private int popresourceicon;
	private String popbtntitle;
	public PopbtnContent(int icon,String title){
		this.popresourceicon=icon;
		this.popbtntitle=title;
	}
	public int getPopresourceicon() {
		return popresourceicon;
	}
	public void setPopresourceicon(int popresourceicon) {
		this.popresourceicon = popresourceicon;
	}
	public String getPopbtntitle() {
		return popbtntitle;
	}
	public void setPopbtntitle(String popbtntitle) {
		this.popbtntitle = popbtntitle;
	}

	

}
