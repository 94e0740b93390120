/*
 * Turns a JSON reply with a "result" block into instances of the model class given at
 * construction. parseStringValue checks that block and calls parseModel, which builds each model
 * by reflection and fills it through setDatas. getTotle reads only the total count.
 */
package com.ralnotia.uhome.main.neighbor.model;

import com.renrelin.frame.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonModelTask {

	/**
	 * Each parse appends to this same list, so two list parses return it holding both replies'
	 * items.
	 */
	private List<BaseModel> data = null;
	private Class<? extends BaseModel> cla;
	private int returnType = 1; // 默认返回列表

	public ParseJsonModelTask(Class<? extends BaseModel> clazz, int returnType) {
		data = new ArrayList<BaseModel>();
		cla = clazz;
		this.returnType = returnType;
	}

	/**
	 * returnType 1 reads the "list" array, and any other value reads the "obj" object. The class
	 * needs a usable no-argument constructor for newInstance.
	 */
	private Object parseModel(JSONObject parent) throws JSONException,
            InstantiationException, IllegalAccessException {
		if (returnType == 1) {
			JSONArray array = parent.getJSONArray("list");
			int count = array.length();
			for (int i = 0; i < count; i++) {
				BaseModel bm = cla.newInstance();
				JSONObject object = array.getJSONObject(i);
				bm.setDatas(object);
				data.add(bm);
			}
			return data;
		} else {
			JSONObject jsonObject = parent.getJSONObject("obj");
			BaseModel bm = cla.newInstance();
			bm.setDatas(jsonObject);
			data.add(bm);
			return bm;
		}
	}

	// 返回值
	public Object parseStringValue(String json) {
		Object ob = null;
		if (StringUtils.isNotBlank(json)) {
			try {
				JSONObject parent = new JSONObject(json);
				JSONObject jResult = parent.getJSONObject("result");
				// A missing totalSize throws here, so the method returns null. A missing
				// resultCode reads as 0 and still passes the check.
				jResult.getString("totalSize");// 总的条数
				int resultCode = jResult.optInt("resultCode");// 返回状态码
				if (resultCode == 0 || resultCode == 1) {
					ob = parseModel(parent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return ob;
	}

	// 返回总共的条数
	public int getTotle(String json) {
		// Blank input or a JSON error leaves -1, while a totalSize of "12" gives 12.
		int totle = -1;
		if (StringUtils.isNotBlank(json)) {
			try {
				JSONObject parent = new JSONObject(json);
				JSONObject jResult = parent.getJSONObject("result");
				totle = Integer.parseInt(jResult.getString("totalSize"));// 总的条数
			} catch (JSONException e) {

			}
		}
		return totle;
	}
}
