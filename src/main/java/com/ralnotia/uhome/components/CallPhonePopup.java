/*
 * A popup that loads the phone numbers for one category and community from the server and lists
 * each as a tappable row that opens the dialer. The constructor inflates the layout, sets up the
 * window and starts the POST request right away. The success callback parses the reply into
 * WaterModel entries and passes them to setPhoneDate, which hides the progress bar and adds the
 * rows. While the popup is shown, showAtLocation dims the host activity to 0.3 alpha and the
 * dismiss listener sets it back to 1. restartcall clears the rows and fetches again, optionally
 * for another community id.
 */
package com.ralnotia.uhome.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.autoscroll.WaterModel;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打电话
 */

public class CallPhonePopup extends PopupWindow implements android.view.View.OnClickListener {
    /**
     * Replaced by a new list on every successful response, so it only ever holds the entries from
     * the latest reply.
     */
    private List<WaterModel> waterphonedatas;
    private Activity mcontext;
    LinearLayout lin_phones;
    private TextView seller_name_tv, cancel_tv;
    private LinearLayout.LayoutParams params;
    private String community_id, category, title;
    /**
     * Handle to the latest request. getCallData uses it to cancel a request that is still pending,
     * and showAtLocation uses it to retry after a failure.
     */
    HttpHandler<String> httphandler1;
    private ProgressBar progressBar;
    private LinearLayout  content;

    public CallPhonePopup(Context mContext, String title, String category, String community_id) {
        // The cast means the context must be an Activity, or a ClassCastException is thrown; the
        // activity window is needed later to dim and restore the screen.
        this.mcontext = (Activity) mContext;
        this.community_id = community_id;
        this.category = category;
        this.title = title;
        View topicview = LayoutInflater.from(mContext).inflate(R.layout.popup_callphone, null);
        seller_name_tv = (TextView) topicview.findViewById(R.id.selle_name);
        seller_name_tv.setText(title);
        // One LayoutParams instance is shared by every phone row: full width, 45dp tall, with a
        // 0.5dp top margin that leaves a thin gap between rows.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(mContext, 45f));
        params.topMargin = DeviceUtil.dip2px(mContext, 0.5f);
        lin_phones = (LinearLayout) topicview.findViewById(R.id.lin_phones);
        progressBar = (ProgressBar) topicview.findViewById(R.id.progressBar);
        content = (LinearLayout) topicview.findViewById(R.id.content);
        cancel_tv = (TextView) topicview.findViewById(R.id.cancle);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CallPhonePopup.this.dismiss();
            }
        });
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background combined with outside-touchable and focusable lets a touch outside
        // the popup, or the back key, close it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

                // Undoes the 0.3 alpha set in showAtLocation, however the popup was dismissed
                // (cancel text, a dialed number, a failed request or an outside touch).
                WindowManager.LayoutParams params = mcontext.getWindow().getAttributes();
                params.alpha = 1f;
                mcontext.getWindow().setAttributes(params);
            }
        });
        setContentView(topicview);
        // The request starts at construction, so the list may already be filled before the popup
        // is first shown.
        getCallData();
    }

    private void getCallData() {

        // A previous request is cancelled only while it is still pending (not failed, succeeded or
        // cancelled). This stops an older reply from also adding rows after a restart.
        if (httphandler1 != null
                && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS
                && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        // A null community id, from the constructor or restartcall, falls back to the stored
        // preference and then to the application default.
        String communityid =community_id ==null? new UserPreferences(mcontext).getString(
                "jiaofei_community_id", ApplicationSetting.defaultcommunity_id):community_id;
        String url = new URLWebApi(mcontext).postParam("/1.0/newPhone");
        RequestParams requesparams = new RequestParams();
        requesparams.addBodyParameter("phonename", category);
        requesparams.addBodyParameter("community_id", communityid);
        httphandler1 = http.send(HttpRequest.HttpMethod.POST,
                url,
                requesparams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the error code is shown as a toast and the popup closes. The
                        // handler state stays FAILURE, so the next showAtLocation call fetches
                        // again.
                        ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);

                        dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The list is created before parsing starts, so if a JSONException is
                            // thrown partway through, the catch block still passes on the entries
                            // parsed so far.
                            waterphonedatas = new ArrayList<WaterModel>();
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Entries are accepted only when the "result" object has resultCode 1.
                            // In every other case the list stays empty and the title changes to
                            // "暂无" plus the category. The "list" array is read from the top level
                            // of the reply, not from inside "result".
                            if (obj.optJSONObject("result") != null && obj.optJSONObject("result").getInt(
                                    "resultCode") == 1) {

                                JSONArray array = obj.optJSONArray("list");
                                if (array != null) {
                                    for (int i = 0;
                                         i
                                                 < array
                                                 .length();
                                         i++) {
                                        WaterModel model = new WaterModel();

                                        model.setDatas(array
                                                .getJSONObject(i));
                                        waterphonedatas
                                                .add(model);
                                    }
                                }
                            }
                            // Called on every parse outcome, so the progress bar is always
                            // replaced by the content, even when nothing was found.
                            setPhoneDate(waterphonedatas);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setPhoneDate(waterphonedatas);
                        }
                    }
                });
    }

    /**
     * Switches from loading to content and sets the title. For example, with category "物业" and no
     * entries, the title becomes "暂无物业". Rows are appended to whatever lin_phones already holds;
     * restartcall removes the old rows before fetching again.
     */
    private void setPhoneDate(List<WaterModel> phones) {
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        if(phones !=null){
            if(phones.size()==0){
                seller_name_tv.setText(new StringBuilder().append("暂无").append(category).toString());
            }else{
                seller_name_tv.setText(title);
            }
            for (int i = 0; i < phones.size(); i++) {
                lin_phones.addView(createView(phones.get(i).getNumber()), params);
            }
        }
    }
    /**
     * Puts the popup back into the loading state and drops the old rows before requesting again,
     * so the new rows do not stack on top of the previous ones.
     */
    public void restartcall(){
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        lin_phones.removeAllViews();
        getCallData();
    }
    /**
     * Replaces the stored community id before reloading. Passing null makes the request use the
     * saved preference or the default.
     */
    public void restartcall(String communit_id){
        this.community_id=communit_id;
        restartcall();
    }
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Fetches again only if the last request failed. A request that is still pending or
        // already succeeded is left as it is.
        if (httphandler1 != null
                && httphandler1.getState() == HttpHandler.State.FAILURE) {
            getCallData();
        }
        // Dims the host activity window to 30% while the popup is visible; the dismiss listener
        // undoes this.
        WindowManager.LayoutParams params = mcontext.getWindow().getAttributes();
        params.alpha = 0.3f;
        mcontext.getWindow().setAttributes(params);
        super.showAtLocation(parent, gravity, x, y);
    }

    private View createView(String phone) {
        TextView tv = new TextView(mcontext);
        tv.setText(phone);
        // The number is stored as the tag so that the single shared onClick can tell which row was
        // tapped.
        tv.setTag(phone);
        tv.setOnClickListener(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#40a4ff"));
        tv.setBackgroundResource(R.drawable.ios_callphone);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in but does not
        // place the call. The popup then closes.
        String phone = (String) v.getTag();
        mcontext.startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone)));
        dismiss();
    }
}
