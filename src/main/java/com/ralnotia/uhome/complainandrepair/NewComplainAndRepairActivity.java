/*
 * Builds and submits a new complaint or repair request. The user's name, phone number and room are
 * prefilled from shared preferences. The spinner picks one of three categories, stored as "1" to
 * "3" in category_index. check validates the form and builds the form fields, then updata posts
 * them together with up to the selected images as a multipart request. Category "3" (a complaint)
 * drops the appointment time and model fields and posts to the Complain endpoint instead of
 * ComplainServiceNew. Camera and gallery results come back through onActivityResult and refresh
 * the image grid adapter from imagePath.
 */
package com.ralnotia.uhome.complainandrepair;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.complainandrepair.adapter.PainImageAdapter;
import com.ralnotia.uhome.components.CircleScheduleDialog;
import com.ralnotia.uhome.components.CustomGridView;
import com.ralnotia.uhome.components.DateTimePickDialogUtil;
import com.ralnotia.uhome.util.Bimp;
import com.ralnotia.uhome.util.BitmapUtil;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 发布公共报修或投诉
 */
public class NewComplainAndRepairActivity extends CommonActivity {

    private URLWebApi webapi;
    private CircleScheduleDialog circledialog;
    private Dialog upload_dialog;
    //用户名、地址、联系电话、报修类型、预约时间、报修内容、图片
    private TextView tv_category_name, tv_name, tv_room, baoxiuneirong;
    private EditText etPhone, etContent;
    private TextView yuyue_time;
    private Spinner spinner_category;

    private CustomGridView biaodan_pic;//图片选择（多图）

    private PainImageAdapter adapter;
    // 用来存储相机或者相册获取到得图片
    private List<String> imagePath = new ArrayList<String>();
    private Button btn_submit;

    private DateTimePickDialogUtil yuuyetiem_dialog;
    private LinearLayout yuyue_time_ll;

    /**
     * This holds the spinner position plus one, as a string. It decides both the endpoint and
     * whether appointment fields are sent.
     */
    private String category_index = "1";//model

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomplainandreport);
        findtop("投诉报修");
        initViews();
        initEvents();

    }

    private void initEvents() {
        btn_submit.setOnClickListener(onclick);
        yuyue_time.setOnClickListener(onclick);

    }


    /**
     * 初始化页面
     */
    private void initViews() {
        webapi = new URLWebApi(mcontext);
        circledialog = new CircleScheduleDialog(mcontext);
        upload_dialog = Tool.createLoadingDialog(mcontext);
        tv_category_name = (TextView) findViewById(R.id.tv_category_name);
        tv_category_name.setText(Html.fromHtml("类<font color='#ffffff'>哈哈</font>型"));
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_room = (TextView) findViewById(R.id.tv_room);
        spinner_category = (Spinner) findViewById(R.id.spinner_category);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etContent = (EditText) findViewById(R.id.etContent);
        yuyue_time = (TextView) findViewById(R.id.yuyue_time);

        // The appointment starts an hour ahead, as it must be later than the submission.
        yuuyetiem_dialog = new DateTimePickDialogUtil(mcontext).dateTimePicKDialog(yuyue_time, Calendar.HOUR_OF_DAY, 1);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        yuyue_time_ll = (LinearLayout) findViewById(R.id.yuyue_time_ll);
        baoxiuneirong = (TextView) findViewById(R.id.baoxiuneirong);

        biaodan_pic = (CustomGridView) findViewById(R.id.biaodan_pic);
        adapter = new PainImageAdapter(this);
        adapter.setTotalsize(4);
        biaodan_pic.setAdapter(adapter);
        adapter.changeDatas(imagePath);
        initData();
    }


    private void initData() {
        tv_name.setText(sharedPreferences.getString("name", ""));
        etPhone.setText(sharedPreferences.getString("mobile", ""));
        // The room is shown as community-building-room. Missing preferences leave that segment
        // empty around the dashes.
        tv_room.setText(sharedPreferences.getString("jiaofei_community_name", "") + "-" + sharedPreferences.getString("jiaofei_build_name", "") + "-" + sharedPreferences.getString("jiaofei_room", ""));

        String[] reflist = new String[]{"自宅报修", "公共区域报修", "投诉"};
        ArrayAdapter<String> picker = new ArrayAdapter<String>(this,
                R.layout.baoxiu_simple_spinner_item, Arrays.asList(reflist));
        // 设置下拉列表的风格
        picker.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
        spinner_category.setAdapter(picker);
        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 2 maps to "3", the complaint entry. That entry hides the appointment
                // row and relabels the content field, and the label text is reused in check's
                // empty-content toast.
                category_index = String.valueOf((position + 1));
                if (position == 2) {
                    yuyue_time_ll.setVisibility(View.GONE);
                    baoxiuneirong.setText("投诉内容");
                } else {
                    yuyue_time_ll.setVisibility(View.VISIBLE);
                    baoxiuneirong.setText("报修内容");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is a camera capture. The adapter remembers where it asked the camera
            // to write, and that path is appended to the list and announced to the media scanner
            // so the photo shows in the gallery.
            if (requestCode == 1) {
                String path = adapter.getCarmeraPath();
                imagePath.add(path);
                // 广播通知相册更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
                sendBroadcast(intent);
            } else if (requestCode == 2) {
                // Request code 2 returns the whole gallery selection, which replaces the list
                // rather than adding to it.
                imagePath = data.getStringArrayListExtra("select_result");
            }
            adapter.changeDatas(imagePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.btn_submit://提交
                check();
                break;
            case R.id.yuyue_time://预约时间
                // This fallback builds the picker without the one-hour offset. It runs only if the
                // dialog made in initViews is null.
                if (yuuyetiem_dialog == null) {
                    yuuyetiem_dialog = new DateTimePickDialogUtil(mcontext).dateTimePicKDialog(yuyue_time);
                }
                yuuyetiem_dialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * 数据验证
     */
    private void check() {
        String phone = etPhone.getText().toString();
        String content = etContent.getText().toString();
        // Checks run in order: empty phone, then the phone number format, then empty content. Only
        // the first failure is reported.
        if (phone.equals("")) {
            ToastUtils.showShort(mcontext, "请填写联系电话");
            return;
        } else if (!MatcherUtil.isMobileNO(phone)) {
            ToastUtils.showShort(mcontext, "请填写正确的联系电话");
            return;
        } else if (content.equals("")) {
            ToastUtils.showShort(mcontext, "请填写" + baoxiuneirong.getText());
            return;
        }

        //用户名、地址、联系电话、报修类型、预约时间、报修内容、图片
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("info[room_id]", sharedPreferences.getString("jiaofei_room_id", "")));
        list.add(new BasicNameValuePair("info[customer_tel]", phone));
        list.add(new BasicNameValuePair("info[complain_content]", content));
        // Repair categories must have an appointment later than now. getNowtime is in milliseconds
        // and is sent in whole seconds, so 5,500 ms becomes "5". Complaints skip both the time
        // check and the model field.
        if (!category_index.equals("3")) {
            long selettime = yuuyetiem_dialog.getNowtime();
            if (selettime < System.currentTimeMillis()) {
                ToastUtils.showShort(mcontext, "预约时间要大于当前时间");
                return;
            } else {
                list.add(new BasicNameValuePair("info[appointment_time]", String.valueOf(selettime / 1000)));
                list.add(new BasicNameValuePair("info[model]", category_index));
            }

        }
        updata(list);
    }

    private void updata(List<NameValuePair> list) {
        // This cancels a submission that is still in progress before a new one is sent. Otherwise
        // repeated taps could post the same form twice.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        // Timeouts of zero mean Apache HttpClient waits without a limit, so slow multi-image
        // uploads are not cut off. A cache size of zero stops responses from being cached.
        HttpUtils httpUtils = new HttpUtils(0);
        httpUtils.configHttpCacheSize(0);
        httpUtils.configTimeout(0);
        RequestParams params = new RequestParams();
        params.addBodyParameter(list);
        String url = webapi.postParam("/1.0/ComplainServiceNew");
        if (category_index.equals("3")) {
            url = webapi.postParam("/1.0/Complain");
        }
        // With more than one image, the circular dialog shows upload percentage through onLoading.
        // Otherwise a plain loading dialog is shown.
        if (imagePath.size() > 1) {
            circledialog.show();
        } else {
            upload_dialog.show();
        }

        int total = 0;
        if (imagePath.size() > 0) {
            for (int i = 0; i < imagePath.size(); i++) {
                // Entries equal to "delete" are skipped and are not counted as images.
                if (!imagePath.get(i).equals("delete")) {
                    String photoName = imagePath.get(i);
                    // An empty return means there is no cached copy. The original is then
                    // downscaled, its rotation is corrected and it is saved under "repairimages"
                    // before upload.
                    photoName = Bimp.checkcache(photoName, this);
                    if ("".equals(photoName)) {
                        Bitmap bmp = Bimp.getNewSmallBitmap(imagePath.get(i));
                        bmp = BitmapUtil.reviewPicRotate(bmp, imagePath.get(i));
                        photoName = BitmapUtil.saveBitmapFile(bmp, this, "repairimages", String.valueOf(System.currentTimeMillis()), i, imagePath.get(i));
                    }
                    // Only images that produced a file get a part. The part numbers stay gapless:
                    // for paths a, "delete", b, the parts are upload_file_img1 and
                    // upload_file_img2, and total_img is "2".
                    if (photoName != null && !photoName.equals("")) {
                        total++;
                        params.addBodyParameter("upload_file_img" + total, new File(photoName));
                    }
                }
            }
        }
        params.addBodyParameter("info[total_img]", String.valueOf(total));
        httphandler1 = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if (isUploading) {
                    if (circledialog.isShowing()) {
                        // Multiplying before dividing keeps the percentage whole. For example, 512
                        // of 2048 bytes gives 25.
                        int tmp = (int) ((current * 100) / total);
                        circledialog.setProgress(tmp);
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Both dialogs are checked because either one may be showing, depending on the
                // image count.
                if (circledialog.isShowing()) {
                    circledialog.dismiss();
                }
                if (upload_dialog.isShowing()) {
                    upload_dialog.dismiss();
                }
                ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (circledialog.isShowing()) {
                    circledialog.dismiss();
                }
                if (upload_dialog.isShowing()) {
                    upload_dialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    String code = obj.optString("resultCode");
                    ToastUtils.showShort(mcontext, obj.optString("resultMessage"));
                    // The server message is always shown. Only resultCode "0" closes the form, so
                    // on any other code the user can edit and resubmit.
                    if (code.equals("0")) {
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtils.showShort(mcontext, "请求出错了");
                    e.printStackTrace();
                }

            }
        });
    }
}
