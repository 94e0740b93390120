/*
 * Plain holder pairing a large and a small image path under an id, which only the setter or the
 * field's default ever supplies.
 */
package com.ralnotia.uhome.common.model;

public class CacheImage {

	private String id;
	private String bigimagespath;
	private String smallimagespath;

	public CacheImage() {
	}

	/**
	 * Leaves id null; callers that need it set it afterwards.
	 */
	public CacheImage(String bigimagespath, String smallimagespath) {
		this.bigimagespath = bigimagespath;
		this.smallimagespath = smallimagespath;
	}

	public String getBigimagespath() {
		return bigimagespath;
	}

	public void setBigimagespath(String bigimagespath) {
		this.bigimagespath = bigimagespath;
	}

	public String getSmallimagespath() {
		return smallimagespath;
	}

	public void setSmallimagespath(String smallimagespath) {
		this.smallimagespath = smallimagespath;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
