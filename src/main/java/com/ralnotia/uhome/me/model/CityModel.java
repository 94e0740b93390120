/*
 * Holds one city name string, null until setCityname is called.
 */
package com.ralnotia.uhome.me.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 城市
 */
public class CityModel extends BaseModel {

	private String cityname;

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
