/*
 * Holds one group header's icon resource id and its text, which ExpandableAdapter's getGroupView
 * shows in each group row.
 */
package com.ralnotia.uhome.calendar.model;

public class TopModel {
	private int icon;
	private String tv;

	public TopModel(int icon, String tv) {
		super();
		this.icon = icon;
		this.tv = tv;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTv() {
		return tv;
	}

	public void setTv(String tv) {
		this.tv = tv;
	}

}
