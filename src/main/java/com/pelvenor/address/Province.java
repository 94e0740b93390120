/*
 * Province-level area record that owns its list of City records. The cities are parsed from JSON
 * array text, and each element is handed to City.setDatas. CityPickerDialog reads getCities to
 * fill its second column, so a province whose setCities was never called shows an empty city
 * column.
 */
package com.pelvenor.address;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 省级单元
 */
public class Province extends BaseModel implements Serializable {

	private final String TAG = "Province";
	private String areaId;//地区ID
	private String areaName;//地区名
	private ArrayList<City> cities;//市级单元列表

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

	public ArrayList<City> getCities() {
		return cities;
	}

	/**
	 * 由JSON数组文本生成市级单元列表，解析出错时保留出错前已解析的部分
	 */
	public void setCities(String citiesJson) {
		// Each call starts a fresh list, so earlier cities are dropped even if parsing fails.
		// getCities returns null only until the first call.
		cities = new ArrayList<City>();
		try {
			JSONArray jsonArray = new JSONArray(citiesJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				City aCity = new City();
				aCity.setDatas(jsonArray.getJSONObject(i));
				cities.add(aCity);
			}
		} catch (JSONException e) {
			// The exception is only logged. The partly filled list stays in place; for example, a
			// bad third element leaves two cities.
			LogUtil.e(TAG, e.getMessage());
		}
	}
}
