/*
 * County-level area record holding an id and a display name. It is Serializable, so it can be
 * passed in an Intent or Bundle. CityPickerDialog matches a default county against the list by
 * areaName only, never by areaId.
 */
package com.pelvenor.address;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 县级单元
 */
public class County extends BaseModel implements Serializable {

	private String areaId;//地区ID
	private String areaName;//地区名

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
