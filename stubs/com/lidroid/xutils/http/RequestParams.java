/*
 * Stand-in for xUtils 2's RequestParams (outside library, not on Maven Central): the fields of one
 * HttpUtils request. Text fields go form-urlencoded (UTF-8), or in the query string of a GET; once
 * a file is added the body is sent as multipart/form-data.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	/** A file field of a multipart body. */
	public static class FileParam {
		public final String name;
		public final File file;
		public final String mimeType;

		FileParam(String name, File file, String mimeType) {
			this.name = name;
			this.file = file;
			this.mimeType = mimeType;
		}
	}

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final List<FileParam> fileParams = new ArrayList<FileParam>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		addBodyParameter(name, file, null);
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		fileParams.add(new FileParam(name, file, mimeType));
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		if (nameValuePairs != null) {
			bodyParams.addAll(nameValuePairs);
		}
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	public List<FileParam> getFileParams() {
		return fileParams;
	}
}
