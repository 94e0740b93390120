/*
 * Collects a rating and a review for one purchased item and posts it, with up to four pictures, to
 * the goods review endpoint. initData reads the item details from the launching intent. Pictures
 * come back through onActivityResult into imagePath, and the grid adapter mirrors that list. A tap
 * on the commit button disables the button and calls UpdateData, which checks the text, compresses
 * each picture, builds a multipart POST and handles the callback. Success opens
 * CommentSuccessActivity and closes this screen, and every failure path turns the button back on
 * and dismisses whichever progress dialog is showing.
 */
package com.ralnotia.uhome.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.complainandrepair.adapter.PainImageAdapter;
import com.ralnotia.uhome.components.CircleScheduleDialog;
import com.ralnotia.uhome.components.CustomGridView;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.util.Bimp;
import com.ralnotia.uhome.util.BitmapUtil;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价商品
 */
public class CommentGoodActivity extends CommonActivity {

    private static final long serialVersionUID = 1L;

    private URLWebApi webApis = null;
    /**
     * The four scores are read from the rating bars only at submit time, so they stay 0 until the
     * first submit.
     */
    private float allScore = 0;//综合评分
    private float goodsScore = 0;//商品评分
    private float deliveryScore = 0;//物流评分
    private float serviceScore = 0;//服务评分
    private ImageView ivUserimg;//商品图片
    /**
     * Bars 1 to 4 feed total_score, goods_score, shipping_score and shop_score in that order.
     */
    private RatingBar rbSellerranking1, rbSellerranking2, rbSellerranking3, rbSellerranking4;
    private Dialog loadingDialog;
    private TextView tvNickname;//商品名称
    private TextView tvGoodPrice;//商品价格
    private TextView tvTime;//购买日期
    private EditText etCommentcontent;//评论内容
    private Button btnCommit;//提交按钮
    private PainImageAdapter adapter = null;
    private CustomGridView grid;
    /**
     * Shared with the adapter through changeDatas; after a gallery pick (request 2) this field
     * points to the list the picker returned instead of growing the old one.
     */
    private List<String> imagePath = new ArrayList<String>();
    /**
     * Percentage dialog used when more than one picture entry is present; loadingDialog covers the
     * other cases.
     */
    private CircleScheduleDialog circledialog;

    private String orderId;// 订单id

    private String goodId;// 商品id
    private String info;

    /**
     * Views must be bound before initEvents and initData, because both dereference them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentgood);
        findtop(getResources().getString(R.string.commentgoodtitle));
        initView();
        initEvents();
        initData();
    }

    private void initEvents() {
        btnCommit.setOnClickListener(onclick);
    }

    /**
     * 初始化布局View
     */
    private void initView() {
        webApis = new URLWebApi(this);
        loadingDialog = Tool.createLoadingDialog(this, "提交数据中...");
        circledialog = new CircleScheduleDialog(mcontext);
        etCommentcontent = (EditText) findViewById(R.id.etCommentcontent);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvGoodPrice = (TextView) findViewById(R.id.tvGoodPrice);
        tvTime = (TextView) findViewById(R.id.tvTime);
        ivUserimg = (ImageView) findViewById(R.id.ivUserimg);
        btnCommit = (Button) findViewById(R.id.btnCommit);
        rbSellerranking1 = (RatingBar) findViewById(R.id.rbSellerranking1);
        rbSellerranking2 = (RatingBar) findViewById(R.id.rbSellerranking2);
        rbSellerranking3 = (RatingBar) findViewById(R.id.rbSellerranking3);
        rbSellerranking4 = (RatingBar) findViewById(R.id.rbSellerranking4);
        grid = (CustomGridView) findViewById(R.id.grid01);
        adapter = new PainImageAdapter(this);
        // Caps the picture grid at four entries.
        adapter.setTotalsize(4);
        grid.setAdapter(adapter);
        // Hands the adapter the same list object this activity later appends to.
        adapter.changeDatas(imagePath);
    }

    private void initData() {
        // Both ids are only stored here and are sent back as order_id and goods_id on submit.
        orderId = getIntent().getStringExtra("id");
        goodId = getIntent().getStringExtra("goodid");
        Glide.with(this)
                .load(getIntent().getStringExtra("pic"))
                .into(ivUserimg);
        tvNickname.setText(getIntent().getStringExtra("goodname"));
        tvGoodPrice.setText(getResources().getString(R.string.money_unit)
                + getIntent().getStringExtra("price"));
        tvTime.setText("购买日期：" + getIntent().getStringExtra("time"));
    }

    /**
     * 请求接口
     */
    private void UpdateData() {
        allScore = rbSellerranking1.getRating();
        goodsScore = rbSellerranking2.getRating();
        deliveryScore = rbSellerranking3.getRating();
        serviceScore = rbSellerranking4.getRating();
        // The text is trimmed, so input made only of whitespace counts as empty; the button is
        // enabled again here because onMyClick disabled it before calling this method.
        info = etCommentcontent.getText().toString().trim();
        if (info.equals("")) {
            btnCommit.setClickable(true);
            Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            // More than one entry shows the percentage dialog that onLoading drives; zero or one
            // entry shows the plain loading dialog.
            if (imagePath != null && imagePath.size() > 1)
                circledialog.show();
            else
                loadingDialog.show();
            HttpUtils http = new HttpUtils(0);
            http.configTimeout(0);
            String url = webApis.postParam("/1.0/goodsReview");
            RequestParams params = new RequestParams();
            params.addBodyParameter("order_id", orderId);
            params.addBodyParameter("goods_id", goodId);
            params.addBodyParameter("content", info);
            params.addBodyParameter("goods_score", goodsScore + "");
            params.addBodyParameter("shop_score", serviceScore + "");
            params.addBodyParameter("shipping_score", deliveryScore + "");
            params.addBodyParameter("total_score", allScore + "");
            // The shop id is read straight from the intent at send time rather than stored in a
            // field.
            params.addBodyParameter("shop_id", getIntent().getStringExtra("shopid"));

            // total counts only the files actually attached and also forms the suffix of each part
            // name.
            int total = 0;
            // 计算长度
            if (imagePath.size() > 0) {
                for (int i = 0; i < imagePath.size(); i++) {
                    // Entries equal to the literal "delete" are skipped and never counted.
                    if (!imagePath.get(i).equals("delete")) {
                        String compresspath = Bimp.checkcache(imagePath.get(i), CommentGoodActivity.this);
                        // An empty result from the cache lookup means no compressed copy exists
                        // yet, so the image is downscaled, rotated and written under
                        // "repairimages" with the current time and the index passed in.
                        if ("".equals(compresspath)) {//没有压缩图
                            Bitmap bmp = Bimp.getSmallBitmap(imagePath.get(i));
                            bmp = BitmapUtil.reviewPicRotate(bmp, imagePath.get(i));
                            compresspath = BitmapUtil.saveBitmapFile(bmp
                                    , CommentGoodActivity.this
                                    , "repairimages"
                                    , String.valueOf(System.currentTimeMillis())
                                    , i
                                    , imagePath.get(i));
                        }
                        if (null != compresspath && !compresspath.equals("")) {
                            // Incrementing before use numbers the parts from 1: for [a, "delete",
                            // b] the parts are upload_file1 and upload_file2, and total is sent as
                            // "2".
                            total++;
                            File file = new File(compresspath);
                            params.addBodyParameter("upload_file" + total, file, "image/jpeg");
                        }
                    }
                }
            }
            params.addBodyParameter("total", total + "");

            http.send(HttpRequest.HttpMethod.POST, url,
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            if (isUploading && circledialog.isShowing()) {// 发送过程中
                                // Upload progress as a percentage: 512 of 2048 bytes gives 25.
                                circledialog.setProgress((int) (current * 100 / total));
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            String value = responseInfo.result.toString();
                            try {
                                JSONObject objResult = new JSONObject(value);
                                objResult = objResult.optJSONObject("result");
                                ResultModel result = new ResultModel();
                                result.setDatas(objResult);
                                // The code is read from the nested "result" object, and both "0"
                                // and "1" count as success.
                                if (result.getResultCode().equals("0") || result.getResultCode().equals("1")) {
                                    Intent intent = new Intent(CommentGoodActivity.this, CommentSuccessActivity.class);
                                    CommentGoodActivity.this.startActivity(intent);
                                    finish();
                                } else {
                                    btnCommit.setClickable(true);
                                    Toast.makeText(getApplicationContext(), result.getResultMessage(), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                btnCommit.setClickable(true);
                                Toast.makeText(CommentGoodActivity.this, getResources().getString(R.string.fail), Toast.LENGTH_SHORT).show();
                                LogUtil.e("JSONException", e.getMessage());
                            }
                            // Dialogs are dismissed after either branch, including the JSON error
                            // path; the isShowing checks skip the one that was never opened.
                            if (circledialog.isShowing())
                                circledialog.dismiss();
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            btnCommit.setClickable(true);
                            Toast.makeText(CommentGoodActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
                            if (circledialog.isShowing())
                                circledialog.dismiss();
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed return leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            String imagepath;
            switch (requestCode) {
                case 1:
                    // Request 1 is a camera capture. The adapter holds the path it chose for the
                    // photo; that path is appended and then sent to the media scanner so the photo
                    // shows up in galleries.
                    imagepath = adapter.getCarmeraPath();
                    imagePath.add(imagepath);
                    // 通知媒体库扫描新拍的照片
                    Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + imagepath));
                    sendBroadcast(intentScan);
                    break;
                case 2:
                    // Request 2 replaces the whole list with the picker's result, so the picker
                    // has to return the full selection and not only the new items.
                    imagePath = data.getStringArrayListExtra("select_result");
                    break;
            }
            adapter.changeDatas(imagePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == btnCommit) {
            // Disabling the button first blocks repeat taps while the request runs; UpdateData and
            // its callbacks turn it back on along every failure path.
            btnCommit.setClickable(false);
            UpdateData();
        }
    }
}
