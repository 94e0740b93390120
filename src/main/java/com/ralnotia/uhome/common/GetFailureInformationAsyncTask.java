/*
 * Sends a PUT or POST through URLWebApi on a background thread, showing an optional dialog
 * meanwhile, and turns the two-element result {status code, body} into a callback on the UI
 * thread. A 200 goes to onRespone; every other code calls onFailure and shows a toast taken from
 * the body or from ToastUtils.HttpToast.
 */
package com.ralnotia.uhome.common;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFailureInformationAsyncTask extends
		AsyncTask<Void, Void, String[]> {

	private List<BasicNameValuePair> params;
	private String url;
	private Context mContext;
	private Dialog dialog;
	private OnCallBackListener onCallBackListener;
	private String type = "POST";

	public GetFailureInformationAsyncTask() {
		super();
	}

	public GetFailureInformationAsyncTask(String type, Context context,
			String url, List<BasicNameValuePair> params, Dialog dialog,
			OnCallBackListener onCallBackListener) {
		super();
		this.url = url;
		this.params = params;
		this.dialog = dialog;
		this.onCallBackListener = onCallBackListener;
		this.mContext = context;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.dialog != null) {
			this.dialog.show();
		}
	}

	@Override
	protected String[] doInBackground(Void... arg0) {
		String[] message;
		// Matched without regard to case; any other type never reaches the network and yields the
		// local code 1413.
		if (this.type.equalsIgnoreCase("PUT")) {
			message = new URLWebApi(mContext).put(url, params);
		} else if (this.type.equalsIgnoreCase("POST")) {
			message = new URLWebApi(mContext).post(url, params);
		} else {
			message = new String[] { "1413", "请求方式错误" };
		}

		return message;
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if (this.dialog != null) {
			dialog.dismiss();
		}

		// result[0] must be a decimal integer, or parseInt throws NumberFormatException here on
		// the UI thread.
		int resultCode = Integer.parseInt(result[0]);
		if (resultCode == 200) {

			if (onCallBackListener != null)
				onCallBackListener.onRespone(result);
		} else if (resultCode == 1314) {
			// For 1314 and 1413 the second element is shown directly as the toast text.
			ToastUtils.showShort(mContext, result[1]);
			if (onCallBackListener != null)
				onCallBackListener.onFailure();
		} else if (resultCode == 1413) {// 请求方式错误
			ToastUtils.showShort(mContext, result[1]);
			if (onCallBackListener != null)
				onCallBackListener.onFailure();
		} else {
			if (onCallBackListener != null)
				onCallBackListener.onFailure();
			String message;
			try {

				// Other error bodies are tried as JSON: a non-empty "message" field is shown as
				// is, while a missing field or a body that is not JSON falls back to the generic
				// toast for the status code.
				JSONObject jbOject = new JSONObject(result[1]);
				message = jbOject.optString("message");
				if (message != null && message.length() > 0) {
					ToastUtils.showShort(mContext, message);
				} else {
					ToastUtils.HttpToast(resultCode, mContext, 0);
				}
			} catch (JSONException e) {
				ToastUtils.HttpToast(resultCode, mContext, 0);
				e.printStackTrace();
			}

		}
	}

	public OnCallBackListener getOnCallBackListener() {
		return onCallBackListener;
	}

	public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
		this.onCallBackListener = onCallBackListener;
	}

	public interface OnCallBackListener {
		void onRespone(String[] result);

		void onFailure();
	}
}
