/*
 * Holds the error code, error message and order ids parsed from an API reply. Unset values read as
 * "".
 */
package com.ralnotia.uhome.common.model;

import com.renrelin.frame.models.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的错误码和信息（未返回时为""）
 */
public class ErrorMessage extends BaseModel {

	private String errorCode = "";
	private String errorMessage = "";
	private String ids = "";// 下单生成的订单id

	/**
	 * 解析接口返回的JSON文本
	 */
	public void setDatas(String json) {
		try {
			// Delegates to the JSONObject overload. On malformed text the trace is printed and the
			// fields keep their previous values.
			setDatas(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
