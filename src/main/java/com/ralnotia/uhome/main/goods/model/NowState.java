/*
 * Keeps the current state of a goods listing: a sort key with its display label, an int selection,
 * and whether the more panel is open. Until set, these default to null, 0 and false.
 */
package com.ralnotia.uhome.main.goods.model;

/**
 * 当前状态
 * 
 *
 */
public class NowState {
	private String sort;//默认或新品或信用
	private String sort_name;//默认或新品或信用
	private int selection;//销量价格高低
	private boolean isMore;//跟多是否展开
	public String getSort_name() {
		return sort_name;
	}
	public void setSort_name(String sort_name) {
		this.sort_name = sort_name;
	}
	public boolean isMore() {
		return isMore;
	}
	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public int getSelection() {
		return selection;
	}
	public void setSelection(int selection) {
		this.selection = selection;
	}
	

}
