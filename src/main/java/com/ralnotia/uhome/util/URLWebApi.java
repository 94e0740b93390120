package com.ralnotia.uhome.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口地址与同步请求。地址 = ApplicationSetting.API_URL + 路径 + 查询参数，
 * 末尾加上设备接口号 key（isAuth 取得，UserPreferences 保存）。
 */
public class URLWebApi {

	/** 网络请求失败（没有得到服务器的应答） */
	private static final String NET_FAILURE = "1314";

	private static final int TIMEOUT = 15000;

	private Context mContext;

	public URLWebApi(Context context) {
		this.mContext = context;
	}

	/** 路径可带"?a=b"查询参数 */
	public String getParam(String path) {
		return addKey(ApplicationSetting.API_URL + path);
	}

	/** 路径 + 查询参数（不带"?"） */
	public String getParamById(String path, String query) {
		return addKey(join(path, query));
	}

	public String getByParm(String path, String query) {
		return addKey(join(path, query));
	}

	public String get(String path) {
		return addKey(ApplicationSetting.API_URL + path);
	}

	public String get(String path, String query) {
		return addKey(join(path, query));
	}

	public String postParam(String path) {
		return addKey(ApplicationSetting.API_URL + path);
	}

	public String putparam(String path) {
		return addKey(ApplicationSetting.API_URL + path);
	}

	/**
	 * 同步POST表单，返回{状态码, 内容}；网络失败时为{"1314", 提示}
	 */
	public String[] post(String path, List<? extends NameValuePair> params) {
		return request("POST", postParam(path), params);
	}

	/**
	 * 同步PUT表单，返回{状态码, 内容}；网络失败时为{"1314", 提示}
	 */
	public String[] put(String path, List<? extends NameValuePair> params) {
		return request("PUT", putparam(path), params);
	}

	/**
	 * 同步GET，返回{状态码, 内容}；网络失败时为{"1314", 提示}
	 */
	public String[] getBy(String path, String query) {
		return request("GET", getParamById(path, query), null);
	}

	/**
	 * 向服务器申请设备接口号和密钥并保存（POST /1.0/auth）
	 * 应答：{"result":{"resultCode":"0"},"obj":{"key":"…","secret":"…"}}
	 */
	public boolean isAuth() {
		String[] result = request("POST", ApplicationSetting.API_URL
				+ "/1.0/auth", null);
		if (!"200".equals(result[0])) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(result[1]);
			JSONObject resultObj = json.optJSONObject("result");
			JSONObject obj = json.optJSONObject("obj");
			if (resultObj == null || obj == null
					|| !"0".equals(resultObj.optString("resultCode"))) {
				return false;
			}
			String key = obj.optString("key");
			String secret = obj.optString("secret");
			if (key.length() == 0) {
				return false;
			}
			UserPreferences preferences = new UserPreferences(mContext);
			preferences.saveKey(key);
			preferences.saveSecret(secret);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private String join(String path, String query) {
		if (query == null || query.length() == 0) {
			return ApplicationSetting.API_URL + path;
		}
		return ApplicationSetting.API_URL + path + "?" + query;
	}

	private String addKey(String url) {
		String key = new UserPreferences(mContext).loadKey();
		return url + (url.contains("?") ? "&" : "?") + "key=" + encode(key);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private String[] request(String method, String url,
			List<? extends NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if (!"GET".equals(method)) {
				StringBuilder sb = new StringBuilder();
				if (params != null) {
					for (NameValuePair pair : params) {
						if (sb.length() > 0) {
							sb.append('&');
						}
						sb.append(encode(pair.getName())).append('=')
								.append(encode(pair.getValue()));
					}
				}
				byte[] body = sb.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn
					.getInputStream();
			return new String[] { String.valueOf(code), read(in) };
		} catch (IOException e) {
			e.printStackTrace();
			return new String[] { NET_FAILURE, "网络连接失败，请检查网络" };
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
