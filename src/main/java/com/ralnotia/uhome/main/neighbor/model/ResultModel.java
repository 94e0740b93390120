/*
 * Holds a result code and message as strings. Both start as "", so equals can be called on them
 * without a null check unless a setter passes null.
 */
package com.ralnotia.uhome.main.neighbor.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 接口返回的"result"对象（未返回时为""）
 */
public class ResultModel extends BaseModel {

	private String resultCode = "";
	private String resultMessage = "";

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
