/*
 * Receives push broadcasts from the JPush SDK and branches on the intent action. Registration and
 * custom-message actions are ignored. When a notification arrives, its extra JSON's "notice" field
 * is rebroadcast in-process under the action "ralnotia.add.notice". When the user opens a
 * notification, NoticeInfoActivity starts with that value as "id". isAppOnForeground is a
 * standalone check over running processes that onReceive does not call.
 */
package com.ralnotia.uhome;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.renrelin.frame.utils.LogUtil;
import com.ralnotia.uhome.main.home.NoticeInfoActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// The extra is expected to be a JSON object string. Malformed JSON throws
			// JSONException, which is only printed, so no broadcast is sent.
			String extra_message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				
				JSONObject msgData = new JSONObject(extra_message);
				
				// optString gives an empty string when "notice" is absent, so the broadcast still
				// goes out with an empty id.
				String id = msgData.optString("notice");

				// Sent through LocalBroadcastManager, so only receivers registered with it inside
				// this app's process get the notice.
				Intent intenthehe = new Intent("ralnotia.add.notice");
				intenthehe.putExtra("id",id);
				intenthehe.putExtra("type","notice");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intenthehe);


			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			String extra_message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject msgData = new JSONObject(extra_message);

				String id = msgData.optString("notice");
				Intent noticeintent = new Intent(context,NoticeInfoActivity.class);
				noticeintent.putExtra("id", id);
				// A receiver's context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				noticeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(noticeintent);


			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Any other action is only logged at debug level.
			LogUtil.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Returns true only when some running process has exactly the package name and foreground
	 * importance. A null process list returns false.
	 */
	public boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
