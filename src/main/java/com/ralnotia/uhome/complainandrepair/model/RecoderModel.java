/*
 * Data holder for one log entry of a ticket: a timestamp as text and a note. Both are null until
 * set.
 */
package com.ralnotia.uhome.complainandrepair.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 工单记录: one entry of /1.0/ComplainServiceNew/log. create_time is Unix seconds as text.
 */
public class RecoderModel extends BaseModel {
	private String create_time;// 记录时间
	private String note;// 记录内容

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
