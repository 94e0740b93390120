package com.renrelin.frame.models;

import com.renrelin.frame.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 数据模型基类。setDatas把JSON的每个键k交给公开的set+K(String)方法（K为首字母大写的k），
 * 值一律转成字符串（嵌套的数组/对象为其JSON文本，null为"null"）；没有对应方法的键跳过。
 */
public class BaseModel {

	public BaseModel() {
	}

	public void setDatas(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		Class<?> model = getClass();
		for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
			String key = it.next();
			if (key == null || key.trim().equals("")) {
				LogUtil.d(model.getName(), "不合法对象:" + key);
				continue;
			}
			String setMethodName = "set" + key.substring(0, 1).toUpperCase()
					+ key.substring(1);
			try {
				Method method = model.getMethod(setMethodName, String.class);
				method.invoke(this, String.valueOf(jsonObj.get(key)));
			} catch (NoSuchMethodException e) {
				LogUtil.d(model.getName(), "没发现对象:" + key);
			} catch (Exception e) {
				LogUtil.d(model.getName(), "赋值失败:" + key + " " + e);
			}
		}
	}
}
