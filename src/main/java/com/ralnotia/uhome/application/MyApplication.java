/*
 * Sets up JPush for the app and keeps the push alias and tags in step with the server. onCreate
 * first gives the log utility its context and initialises JPush. If CheckUtil reports no login, it
 * stops push; if the user is logged in but push is stopped, it resumes it. setAliasAndTags
 * registers the user id as alias with community and type tags. On success, updata posts the
 * registration id, alias and joined tags to the jpushSyn endpoint.
 */
package com.ralnotia.uhome.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.util.CheckUtil;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		com.renrelin.frame.utils.LogUtil.setContext(this);
		JPushInterface.init(this);
		// Push stays off until a login makes setAliasAndTags resume it.
		if (!CheckUtil.isLogin(this)) {
			cancleAliasAndTags();
		} else if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}

	}

	/**
	 * community_id must not be null, since equals is called on it. type is always added as a tag,
	 * so the set is never empty.
	 */
	public void setAliasAndTags(final String user_id,final String community_id,final String type) {
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		Set<String> tags = new HashSet<>();
		// An empty community id adds no community tag; only the type tag is sent.
		if (!community_id.equals("")) {
			tags.add("community_" + community_id);
		}
		tags.add("type_" + type);

		JPushInterface.setAliasAndTags(this, user_id, tags,
				new TagAliasCallback() {

					@Override
					public void gotResult(int code, String arg1, Set<String> arg2) {
						// Code 0 is success and leads to the server sync. 6002 calls this method
						// again with the same arguments, with no limit on the count. Other codes
						// are dropped.
						if (code==0) {
							updata(user_id, tags);
						}else if(code==6002){
							// 6002: setting timed out, try again
							setAliasAndTags(user_id, community_id, type);
						}
					}
				});
	}

	private void updata(final String alias,final Set<String> tags) {
		String registrationid = JPushInterface.getRegistrationID(this);
		String tag = "";
		for (String s : tags) {
			tag += s + ",";
		}
		// Removes the trailing comma. Tags {"community_5","type_2"} give "community_5,type_2," and
		// then "community_5,type_2", in HashSet order. The set always holds the type tag, so the
		// string is never empty here.
		tag = tag.substring(0, tag.length() - 1);
		HttpUtils http = new HttpUtils();
		URLWebApi web = new URLWebApi(this);
		String url = web.postParam("/1.0/customer/jpushSyn");
		RequestParams parms = new RequestParams();
		parms.addBodyParameter("registration_id", registrationid);
		parms.addBodyParameter("alias", alias);
		parms.addBodyParameter("tag", tag);
		http.send(HttpRequest.HttpMethod.POST, url, parms, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Each failure resends the same post, with no delay or limit.
				updata(alias, tags);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
			}
		});

	}

	public void cancleAliasAndTags() {
		JPushInterface.stopPush(this);
	}
}
