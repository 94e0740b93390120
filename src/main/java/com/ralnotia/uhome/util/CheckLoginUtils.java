/*
 * Checks the saved login key with the server and sends the result either to a caller-supplied
 * listener or to a forced-logout flow. One static handler holds the most recent request, so a new
 * call cancels a request that is still running before it sends its own. Result code "0" reports
 * success. Codes "1" and "2" show an alert whose confirm button wipes the local session and opens
 * the login screen. Code "3" wipes the session without the alert or the login screen. Any other
 * code, a transport failure or unparsable JSON reports failure.
 */
package com.ralnotia.uhome.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.application.MyApplication;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.common.model.User;
import com.ralnotia.uhome.components.CustomAlertView;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginUtils {
    /**
     * Shared by every call and replaced on each send, so only the latest request can be cancelled
     * by the next call.
     */
    private static HttpHandler<String> httphandler1;

    public static void checkLogin(final Context mContxt, final Dialog dialog, final LoginCallBackListener lister) {
        if (httphandler1 != null) {
            // A handler in any state other than failure, success or cancelled is still in flight
            // and is cancelled so that its callbacks cannot run after the new request's callbacks.
            if (httphandler1.getState() != HttpHandler.State.FAILURE &&
                    httphandler1.getState() != HttpHandler.State.SUCCESS &&
                    httphandler1.getState() != HttpHandler.State.CANCELLED) {
                httphandler1.cancel();
            }

        }
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        UserPreferences userPreferences = new UserPreferences(mContxt);
        String key = userPreferences.loadKey();
        // The key comes from the stored preferences and is posted as the single body parameter
        // "key".
        params.addBodyParameter("key", key);
        URLWebApi urlWebApi = new URLWebApi(mContxt);
        String url = urlWebApi.postParam("/1.0/customer/checkloginkey");
        // The dialog is optional; when given, it is shown before sending and dismissed at the
        // start of both callbacks.
        if (dialog != null) {
            dialog.show();
        }
        httphandler1 = http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A transport failure shows a toast and then reports failure to the
                        // listener, if there is one.
                        ToastUtils.showShort(mContxt, "请求失败");
                        if (lister != null) {
                            lister.onFailureCallBack();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // The outcome is read from the nested "result" object, for example
                            // {"result":{"resultCode":"0"}}, and the code is compared as a string.
                            String resultCode = obj.optJSONObject("result").optString("resultCode");
                            if (resultCode.equals("0")) {
                                if (lister != null) {
                                    lister.onSuccessCallBack();
                                }
                            } else if (resultCode.equals("1") || resultCode.equals("2")) {
                                // For codes 1, 2 and 3 neither listener method is called, so a
                                // caller waiting on the listener gets no callback in these cases.
                                CustomAlertView.showAlertView(mContxt, "提示", "当前账号在另一个设备上已登录或该账号已被禁用，请尝试重新登录.",
                                        "确定", new CustomAlertView.OnAlertViewClickListener() {
                                            @Override
                                            public void OnAlertViewClick() {
                                                // Cleanup runs only when the user taps the confirm
                                                // button, not when the alert appears.
                                                UserPreferences preferences = new UserPreferences(mContxt);
                                                //删除当前用户记录
                                                try {
                                                    // The local User row is found by the stored user id.
                                                    // This must happen before the preferences are
                                                    // cleared, because clearing removes that id.
                                                    DbUtils db = DbUtils.create(mContxt);
                                                    User user = db.findFirst(Selector.from(User.class)
                                                            .where("userId", "=", preferences.loadUser_Id()));
                                                    if (user != null) {
                                                        db.delete(user);
                                                    }
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                                preferences.clearShareperences();
                                                //清空别名和标签
                                                ((MyApplication) mContxt.getApplicationContext())
                                                        .cancleAliasAndTags();

                                                // A local broadcast with type "change_community"
                                                // tells receivers in this app that the session
                                                // changed.
                                                Intent intent = new Intent("ralnotia.add.notice");
                                                intent.putExtra("type", "change_community");
                                                LocalBroadcastManager.getInstance(mContxt).sendBroadcast(intent);
                                                Intent localIntent = new Intent(mContxt, LoginActivity.class);
                                                mContxt.startActivity(localIntent);
                                            }
                                        }, null, null, false);
                            } else if (resultCode.equals("3")) {
                                // Code 3 shows the server's own message and clears the session,
                                // but does not open the login screen.
                                String message = obj.optJSONObject("result").optString("resultMessage");
                                ToastUtils.showShort(mContxt, message);
                                new UserPreferences(mContxt).clearShareperences();
                                Intent intent = new Intent("ralnotia.add.notice");
                                intent.putExtra("type", "change_community");
                                LocalBroadcastManager.getInstance(mContxt).sendBroadcast(intent);
                                ((MyApplication) mContxt.getApplicationContext()).cancleAliasAndTags();
                            } else {
                                // An unrecognised code shows the whole response JSON as a toast
                                // and is treated as a failure.
                                ToastUtils.showShort(mContxt, obj.toString());
                                if (lister != null) {
                                    lister.onFailureCallBack();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(mContxt, "请求失败");
                            if (lister != null) {
                                lister.onFailureCallBack();
                            }
                        }
                    }
                });
    }

    /**
     * The caller's hooks for the check: success for code 0, failure for network errors, parse
     * errors and unknown codes.
     */
    public interface LoginCallBackListener {
        void onSuccessCallBack();

        void onFailureCallBack();
    }
}
