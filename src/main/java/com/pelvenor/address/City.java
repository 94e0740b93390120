/*
 * Represents a city-level address unit holding an ID, a name and a list of counties. The county
 * list is built from a JSON array string, with each element loaded into a new County through
 * setDatas.
 */
package com.pelvenor.address;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 市级单元
 */
public class City extends BaseModel implements Serializable {

	private final String TAG = "City";
	private String areaId;//地区ID
	private String areaName;//地区名
	private ArrayList<County> counties;//县级单元列表
	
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

	/**
	 * Returns null until setCounties has been called, because the field starts unset.
	 */
	public ArrayList<County> getCounties() {
		return counties;
	}
	
	/**
	 * Replaces the list with a fresh one before parsing, so "[]" yields an empty list. On
	 * malformed JSON the list keeps whatever was parsed before the failure, and the error is only
	 * logged.
	 */
	public void setCounties(String countiesJson) {
		counties = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(countiesJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				County aCounty = new County();
				aCounty.setDatas(jsonArray.getJSONObject(i));
				counties.add(aCounty);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}
}
