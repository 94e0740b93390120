/*
 * Personal-center screen showing the user's nickname, avatar and verification badge, plus menu
 * entries that open other screens. Some entries open only when the preferences checks pass;
 * otherwise a hint toast appears. On every resume it draws the stored profile at once and starts a
 * GET to "/1.0/customer/personalInfo". That request writes the response's fields into the
 * inherited sharedPreferences, redraws the header and broadcasts the response's room_info locally.
 * The inherited httphandler1 holds the request so a resume during an unfinished load cancels it
 * first.
 */
package com.ralnotia.uhome.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.model.UserModel;
import com.ralnotia.uhome.complainandrepair.ComplaintsAndRepairActivity;
import com.ralnotia.uhome.components.CircleImageView;
import com.ralnotia.uhome.order.MyOrderActivity;
import com.ralnotia.uhome.shopcart.NewShopCartActivity;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MyselfActivity extends CommonActivity {

    private CircleImageView me_pic;//头像

    /**
     * Supplies the stored profile values and the verification checks that gate several menu
     * entries.
     */
    private UserPreferences preferences;

    private URLWebApi wabapi;
    private TextView enter_out;
    private TextView mybilling;
    private TextView mycart;
    private TextView myorder;
    private TextView mycollocte;
    private TextView settings;
    private TextView myaddress;
    private TextView person_name;
    private ImageView idcar_icon;
    private TextView mered;
    private TextView tv_myself_information;
    private TextView tv_myself_room;
    private TextView tv_myself_inivte;
    private TextView repaire_consult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_property);
        findtop("个人中心");
        // Views must be found before initEvent attaches listeners to them; data loading waits for
        // onResume.
        initViews();
        initEvent();
    }

    private void initEvent() {
        tv_myself_inivte.setOnClickListener(onclick);
        tv_myself_information.setOnClickListener(onclick);
        tv_myself_room.setOnClickListener(onclick);
        repaire_consult.setOnClickListener(onclick);
        enter_out.setOnClickListener(onclick);
        mybilling.setOnClickListener(onclick);
        mycart.setOnClickListener(onclick);
        myorder.setOnClickListener(onclick);
        mycollocte.setOnClickListener(onclick);
        myaddress.setOnClickListener(onclick);
        settings.setOnClickListener(onclick);
        mered.setOnClickListener(onclick);
    }

    private void initViews() {
        preferences = new UserPreferences(this);
        wabapi = new URLWebApi(this);


        person_name = (TextView) findViewById(R.id.person_name);
        idcar_icon = (ImageView) findViewById(R.id.idcar_icon);

        me_pic = (CircleImageView) findViewById(R.id.me_pic);
        tv_myself_inivte = (TextView) findViewById(R.id.tv_myself_inivte);
        tv_myself_information = (TextView) findViewById(R.id.tv_myself_information);
        tv_myself_room = (TextView) findViewById(R.id.tv_myself_room);
        repaire_consult = (TextView) findViewById(R.id.repaire_consult);

        enter_out = (TextView) findViewById(R.id.enter_out);
        mybilling = (TextView) findViewById(R.id.mybilling);
        mycart = (TextView) findViewById(R.id.mycart);
        myorder = (TextView) findViewById(R.id.myorder);
        mycollocte = (TextView) findViewById(R.id.mycollocte);
        settings = (TextView) findViewById(R.id.settings);
        myaddress = (TextView) findViewById(R.id.myaddress);
        mered = (TextView) findViewById(R.id.mered);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs asynchronously, so userinfo right after it draws the stored values
        // first. The success callback calls userinfo again once new values are saved.
        loadSelfInformation();
        userinfo();
    }

    private void userinfo() {
        // The badge shows only when isBestRenZheng passes; otherwise the bitmap is cleared, so a
        // recycled state never keeps an old badge.
        if (preferences.isBestRenZheng()) {
            idcar_icon.setImageResource(R.drawable.v);
        } else {
            idcar_icon.setImageBitmap(null);
        }
        person_name.setText(preferences.getString("nickname", ""));
        // The avatar URL comes from preferences. The me_pic drawable shows while loading and also
        // replaces any image that fails to load.
        Glide.with(this).load(preferences.getString("portraitUrl", ""))
                .placeholder(R.drawable.me_pic)//替换placeholder为默认的图片
                .error(R.drawable.me_pic)//设置error图片
                .into(me_pic);


    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // Entries are matched by view id, so each case must use an id that initViews found and
        // initEvent registered.
        switch (v.getId()) {
            case R.id.tv_myself_information://个人信息
                Intent infointent = new Intent(MyselfActivity.this, MyInfoActivity.class);
                startActivity(infointent);
                break;
            case R.id.tv_myself_inivte:
                // Invite uses the isBestYeZhu check, while repair uses isRenZheng and entry
                // management and billing use isBestRenZheng. The other entries open without a
                // check.
                if (preferences.isBestYeZhu()) {
                    Intent inviteintent = new Intent(MyselfActivity.this, InviteActivity.class);
                    startActivity(inviteintent);
                } else {
                    ToastUtils.showShort(mcontext, R.string.renzheng_attention_yezhu);
                }
                break;
            case R.id.tv_myself_room://我的房屋
                Intent roomintent = new Intent(MyselfActivity.this, MyRoomActivity.class);
                startActivity(roomintent);
                break;
            case R.id.repaire_consult://维修与投诉
                if (preferences.isRenZheng()) {
                    Intent repaireintent = new Intent(MyselfActivity.this, ComplaintsAndRepairActivity.class);
                    startActivity(repaireintent);


                } else {
                    ToastUtils.showShort(mcontext, R.string.renzheng_attention);
                }
                break;
            case R.id.enter_out:// 出入管理

                if (preferences.isBestRenZheng()) {
                    Intent enter_outintent = new Intent(MyselfActivity.this, ComAndOutManagerActivity.class);
                    startActivity(enter_outintent);
                } else {
                    ToastUtils.showShort(mcontext, R.string.renzheng_attention);
                }
                break;
            case R.id.mybilling://我的账单

                if (preferences.isBestRenZheng()) {
                    Intent myBilingintent = new Intent(MyselfActivity.this, MyPaymentActivity.class);
                    startActivity(myBilingintent);
                } else {
                    ToastUtils.showShort(mcontext, R.string.renzheng_attention);
                }
                break;
            case R.id.mycart://购物车
                Intent shopcartintent = new Intent(MyselfActivity.this, NewShopCartActivity.class);
                startActivity(shopcartintent);
                break;
            case R.id.myorder://我的订单
                Intent myorderintent = new Intent(MyselfActivity.this, MyOrderActivity.class);
                startActivity(myorderintent);
                break;
            case R.id.mycollocte://我的收藏
                Intent mycollocteintent = new Intent(MyselfActivity.this, MyCollectionActivity.class);
                startActivity(mycollocteintent);
                break;
            case R.id.myaddress://收货地址
                Intent myaddressintent = new Intent(MyselfActivity.this, MyShippingAddressActivity.class);
                startActivity(myaddressintent);
                break;
            case R.id.mered://红包
                Intent ridintent = new Intent(MyselfActivity.this, com.ralnotia.uhome.me.MyRedActivity.class);
                startActivity(ridintent);
                break;
            case R.id.settings:
                Intent setIntent = new Intent(MyselfActivity.this, SettingsActivity.class);
                startActivity(setIntent);
                break;
            default:
                break;
        }

    }

    private void loadSelfInformation() {


        // Cancels the previous profile request only while it is neither failed, succeeded nor
        // cancelled, so quick repeated resumes keep one request running.
        if (httphandler1 != null
                && (httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1
                .getState() != HttpHandler.State.CANCELLED)) {
            httphandler1.cancel();
        }

        HttpUtils http = new HttpUtils();
        String url = wabapi
                .get("/1.0/customer/personalInfo");
        httphandler1 = http.send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Edits go to the inherited sharedPreferences and take effect only at the
                        // commit below.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            UserModel model = new UserModel();
                            model.setDatas(json);
                            StringBuilder addressString = new StringBuilder();
                            // Province, city, county and detail are joined with no separator. For
                            // example "A省"+"B市"+"C区"+"D路1号" gives "A省B市C区D路1号", stored as
                            // defaultaddress.
                            addressString.append(model.getAddress_province()).append(model.getAddress_city()).append(model.getAddress_county()).append(model.getAddress_detail());


                            editor.putString("id", model.getId());
                            editor.putString("username", model.getUsername());
                            editor.putString("mobile", model.getMobile());
                            editor.putString("ok", model.getOk());
                            editor.putString("nickname", model.getNickname());
                            editor.putString("name", model.getName());
                            editor.putString("is_show_in_neighbor", model.getIs_show_in_neighbor());
                            editor.putString("portraitUrl", model.getPortraitUrl());
                            // These three keys, together with defaultaddress, record the default
                            // shipping address from the profile response.
                            editor.putString("defaultaddressid", model.getDefault_order_address_id());
                            editor.putString("defaultreceiver", model.getReceiver());
                            editor.putString("defaultphone", model.getReceiver_mobile());
                            editor.putString("signature", model.getSignature());
                            editor.putString("defaultaddress", addressString.toString());
                            editor.putString("email", model.getEmail());
                            editor.putString("besttype", model.getType());
                            // commit writes synchronously before userinfo runs. If parsing throws
                            // earlier, commit is never reached, nothing stored changes and no
                            // broadcast is sent.
                            editor.commit();

                            // Redraws the badge, nickname and avatar from preferences after the
                            // save.
                            userinfo();

                            // optString yields an empty string when room_info is missing, so the
                            // broadcast still goes out with an empty "jsonarray" extra.
                            String roomstring = json.optString("room_info");

                            Intent intent = new Intent("ralnotia.add.notice");
                            intent.putExtra("type", "check_community");
                            intent.putExtra("jsonarray", roomstring);
                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this app for "ralnotia.add.notice" get it; the "type" extra is
                            // "check_community".
                            LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Failures are ignored: no toast is shown, and the screen keeps the values
                    // userinfo already drew from storage.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {


                    }
                });
    }
}
