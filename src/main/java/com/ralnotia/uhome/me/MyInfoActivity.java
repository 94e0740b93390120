/*
 * Shows and edits the user's profile. The fields are filled from the shared preferences and
 * checked on save. Valid fields are posted to the server, and the stored values are then
 * overwritten from its reply. Images that come back through onActivityResult, from the camera or
 * the gallery, are compressed or taken from a cache and uploaded as the portrait; the returned URL
 * goes into both the preferences and the local User table. The close button posts a logout that,
 * on success, clears every preference and returns to MainActivity. Each request shows the shared
 * loading dialog before sending and dismisses it in its callbacks.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.application.MyApplication;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.ForgotPwdActivity;
import com.ralnotia.uhome.common.GetFailureInformationAsyncTask;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.common.model.User;
import com.ralnotia.uhome.common.model.UserModel;
import com.ralnotia.uhome.components.CircleImageView;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.SelectPopWindow;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.util.Bimp;
import com.ralnotia.uhome.util.BitmapUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends CommonActivity {
    private EditText etName = null;
    private TextView etUsername = null;
    private EditText etNickname = null;
    private EditText etEmail = null;
    private EditText etInfo = null;
    private CircleImageView imageUser = null;
    private Button btnClose = null;
    private Dialog loadingDialog;

    private UserPreferences userpreferences;
    private DbUtils db;

    /**
     * Request codes compared in onActivityResult. A camera result is read from a fixed file, while
     * a gallery result is resolved from the returned URI.
     */
    public final static int PICK_FROM_CAMERA = 1;
    public final static int PICK_FROM_FILE = 2;
    /**
     * Holds the decoded image between onActivityResult and the upload callback, which puts it into
     * imageUser once the server answers with ok "1".
     */
    private Bitmap bitmap;

    private TextView tv_updatapassword;//修改密码
    private SelectPopWindow selectPopWindow;

    /**
     * initVies must run first, because initEvents attaches listeners to the views it finds and
     * userInfo writes into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        findtop("我的资料");

        initVies();
        initEvents();
        userInfo();
    }

    private void initEvents() {
        btnClose.setOnClickListener(onclick);
        imageUser.setOnClickListener(onclick);
        tv_updatapassword.setOnClickListener(onclick);
    }

    /**
     * Besides binding views, this builds the loading dialog, the preferences wrapper and the
     * DbUtils handle that the later requests use. It also relabels the top bar's right button as
     * the save action handled in onMyClick.
     */
    private void initVies() {

        loadingDialog = Tool.createLoadingDialog(mcontext);
        userpreferences = new UserPreferences(MyInfoActivity.this);
        db = DbUtils.create(MyInfoActivity.this);
        tv_updatapassword = (TextView) findViewById(R.id.tv_updatapassword);//修改密码
        btn_right.setText("保存");
        btn_right.setVisibility(View.VISIBLE);

        imageUser = (CircleImageView) findViewById(R.id.image_user);
        etName = (EditText) findViewById(R.id.et_name);
        // When isBestRenZheng is true the name field is read-only, but updateInfo still reads its
        // text and sends it unchanged.
        if (userpreferences.isBestRenZheng()) {
            etName.setEnabled(false);
        }
        etUsername = (TextView) findViewById(R.id.et_username);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etEmail = (EditText) findViewById(R.id.et_email);
        etInfo = (EditText) findViewById(R.id.et_info);
        btnClose = (Button) findViewById(R.id.btn_close);

    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // Dispatches by view id after the base class has handled the click.
        switch (v.getId()) {
            case R.id.btn_right:
                updateInfo();
                break;
            case R.id.image_user:
                // The popup window is built on first use and reused afterwards, always anchored to
                // the bottom of the portrait view.
                if (selectPopWindow == null) {
                    selectPopWindow = new SelectPopWindow(MyInfoActivity.this);
                }
                selectPopWindow.showAtLocation(imageUser,
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_updatapassword:
                //修改密码
                Intent intent = new Intent(this, ForgotPwdActivity.class);
                // The "from" extra of 1 is handed to ForgotPwdActivity, which decides what to do
                // with it.
                intent.putExtra("from", 1);
                startActivity(intent);

                break;
            case R.id.btn_close:
                clearData();
                break;
            default:
                break;
        }
    }

    /**
     * 个人资料
     */
    private void userInfo() {
        // The literal string "null" stored in a preference is shown as an empty field; for
        // example, a stored name of "null" shows "", and "Li" shows "Li". Each key is read twice,
        // once for the test and once for the value.
        etName.setText(sharedPreferences.getString("name", "").equals("null") ? "" : sharedPreferences
                .getString("name", ""));
        etUsername.setText(sharedPreferences.getString("username", "").equals("null") ? "" : sharedPreferences
                .getString("username", ""));
        etEmail.setText(sharedPreferences.getString("email", "").equals("null") ? "" : sharedPreferences
                .getString("email", ""));
        etNickname.setText(sharedPreferences.getString("nickname", "").equals("null") ? "" : sharedPreferences
                .getString("nickname", ""));
        if (sharedPreferences.getString("signature", "").equals("null")) {
            etInfo.setText("");
        } else {
            etInfo.setText(sharedPreferences.getString("signature", ""));
        }
        // me_pic is shown while the stored portrait URL loads and again if the load fails.
        Glide.with(mcontext).load(sharedPreferences.getString("portraitUrl", "")).placeholder(R.drawable.me_pic)
                .error(R.drawable.me_pic).into(imageUser);
    }

    /**
     * 保存更新个人资料信息
     */
    private void updateInfo() {
        // The checks run in order, and the first one that fails shows its toast and stops the
        // save. Lengths are counted after trimming. For example, "A" fails the 2 to 20 name rule,
        // a 13-character nickname fails the 12 limit, an empty email passes, and a 51-character
        // signature fails.
        String name = etName.getText().toString().trim();
        String nickName = etNickname.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String info = etInfo.getText().toString().trim();
        if (name.equals("") || name.length() < 2 || name.length() > 20) {
            ToastUtils.showShort(this, "姓名长度为2~20个字符");
        } else if (nickName.length() > 12) {
            ToastUtils.showShort(this, "昵称不能超过12个字符");
        } else if (!email.equals("") && !StringUtil.Email(email)) {
            ToastUtils.showShort(this, "邮箱格式不正确");
        } else if (info.length() > 50) {
            ToastUtils.showShort(this, "个性签名不能超过50个字符");
        } else if (DeviceUtil.isNetworkAvailable(this)) {
            updateInfoNetwork(name, nickName, email, info);
        } else {
            ToastUtils.showShort(mcontext, "网络异常，请先检查网络");
        }
    }

    /**
     * 网络请求更新
     */
    private void updateInfoNetwork(String name, String nickName, String email, String info) {
        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(mcontext).postParam("/1.0/customer/update");
        RequestParams params = new RequestParams();

        // The four values go as form body parameters; an empty email or signature is sent as an
        // empty string.
        params.addBodyParameter("name", name);
        params.addBodyParameter("nickname", nickName);
        params.addBodyParameter("email", email);
        params.addBodyParameter("signature", info);
        loadingDialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The reply is parsed into a UserModel, and its id, name, nickname, signature
                    // and email replace the stored values. If parsing throws, the exception's
                    // message is toasted and the screen stays open.
                    JSONObject value = new JSONObject(responseInfo.result.toString());
                    UserModel model = new UserModel();
                    model.setDatas(value);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("id", model.getId());
                    editor.putString("name", model.getName());
                    editor.putString("nickname", model.getNickname());
                    editor.putString("signature", model.getSignature());
                    editor.putString("email", model.getEmail());
                    // commit writes synchronously, so the new values are stored before finish
                    // closes the screen.
                    editor.commit();
                    ToastUtils.showShort(MyInfoActivity.this, getResources().getString(R.string.myinfoSuccess));
                    finish();
                } catch (JSONException e) {
                    ToastUtils.showShort(mcontext, e.getLocalizedMessage());
                }
                // Reached on both the success and the JSON-error paths, so the dialog never stays
                // up after a reply.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                // The toast text is chosen by HttpToast from the exception code.
                ToastUtils.HttpToast(error.getExceptionCode(), MyInfoActivity.this, 0);
            }

        });
    }

    /**
     * 退出登录
     */
    private void clearData() {
        // Posts the logout with no body parameters.
        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(mcontext).postParam("/1.0/customer/logout");
        loadingDialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                try {
                    JSONObject tempJson = new JSONObject(responseInfo.result);
                    String ok = tempJson.optString("ok");
                    // A reply without "ok" makes optString return "", and nothing further happens;
                    // the dialog was already dismissed above.
                    if (ok == null || ok == "") {
                        return;
                    }
                    // Only ok "1" logs out. It cancels the alias and tags through MyApplication
                    // and wipes every preference. It then opens MainActivity with CLEAR_TOP and
                    // SINGLE_TOP, which finishes the activities above an existing MainActivity
                    // instance and reuses that instance. Any other value leaves the user signed in
                    // with no message.
                    if (ok.equals("1")) {
                        ToastUtils.showShort(mcontext, "退出成功");
                        ((MyApplication) getApplicationContext()).cancleAliasAndTags();
                        sharedPreferences.edit().clear().commit();
                        Intent intents = new Intent(mcontext, MainActivity.class);
                        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intents.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intents);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker falls straight through to super.
        if (resultCode == RESULT_OK) {
            String picpath = "";
            if (requestCode == PICK_FROM_CAMERA) {
                // The camera result is always read from pic.png in the app's image directory, not
                // from the returned intent.
                picpath = FileUtils.getAppImageFilePath(this) + "pic.png";
            } else if (requestCode == PICK_FROM_FILE) {
                String[] proj = {MediaStore.Images.Media.DATA};
                // 获好actualimagecursor
                Cursor actualimagecursor = getContentResolver().query(data.getData(), proj, null, null, null);
                if (actualimagecursor != null) {
                    // An empty cursor, one without the data column or a null path leaves picpath "".
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()
                            && !actualimagecursor.isNull(actual_image_column_index)) {
                        picpath = actualimagecursor.getString(actual_image_column_index);
                    }
                    actualimagecursor.close();
                } else {
                    picpath = data.getData().getPath();
                }
            }
            // An empty path means nothing could be resolved, so no upload happens.
            if (!picpath.equals("")) {
                // An empty string from checkcache means there is no cached compressed copy. In
                // that case the image is decoded small and rotated, then saved under
                // "myinformation" with the current milliseconds as its name. Gallery images go
                // through saveBitmapFile, and camera shots go through saveBitmapFileNoCache. When
                // a cached copy exists, it is decoded directly.
                String compresspath = Bimp.checkcache(picpath, MyInfoActivity.this);
                if ("".equals(compresspath)) {
                    bitmap = Bimp.getSmallBitmap(picpath);
                    bitmap = BitmapUtil.reviewPicRotate(bitmap, picpath);
                    if (requestCode == PICK_FROM_FILE) {// 图库
                        compresspath = BitmapUtil.saveBitmapFile(bitmap, MyInfoActivity.this, "myinformation",
                                String.valueOf(System.currentTimeMillis()), 1, picpath);

                    } else if (requestCode == PICK_FROM_CAMERA) {// 拍照
                        compresspath = BitmapUtil.saveBitmapFileNoCache(bitmap, MyInfoActivity.this, "myinformation",
                                String.valueOf(System.currentTimeMillis()), picpath);

                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(compresspath);
                }

                // Uploads only when a compressed file path was produced.
                if (!compresspath.equals("")) {
                    File file = new File(compresspath);
                    uploadHeadIcon(file);
                }
            }
        }
        // Runs for every request and result code, after any upload has been started.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 网络请求 上传头像
     *
     * @param file
     */
    private void uploadHeadIcon(File file) {
        // Unlike the other requests, this client is built with 0 passed to both the constructor
        // and configTimeout.
        HttpUtils http = new HttpUtils(0);
        http.configTimeout(0);
        String url = new URLWebApi(mcontext).postParam("/1.0/customer/portrait");
        RequestParams params = new RequestParams();
        // 加入文件
        params.addBodyParameter("file", file);

        loadingDialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject value = new JSONObject(responseInfo.result.toString());
                    // getString throws when "ok" or "url" is missing. The exception is caught
                    // below and only logged, and the dialog is still dismissed.
                    if (value.getString("ok") == null || value.getString("ok") == "") {
                    } else if (value.getString("ok").equals("1")) {
                        // A non-empty URL is stored as portraitUrl and copied into the User row
                        // whose userId equals the stored id. A database error is logged without
                        // stopping the success toast.
                        if (value.getString("url") == null || value.getString("url") == "") {
                        } else {
                            imageUser.setImageBitmap(bitmap);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("portraitUrl", value.getString("url"));
                            editor.commit();
                            try {
                                // findFirst gives the first matching row; when no row matches,
                                // nothing is updated.
                                User user = db.findFirst(Selector.from(User.class).where("userId", "=",
                                        sharedPreferences.getString("id", "")));
                                if (user != null) {
                                    user.setPicUrl(value.getString("url"));
                                    db.update(user);
                                }
                            } catch (DbException e) {
                                LogUtil.e("TGA", e.getMessage());
                            }
                        }
                        // With ok "1" the new image is shown and the success toast appears even
                        // when the URL was empty.
                        imageUser.setImageBitmap(bitmap);
                        ToastUtils.showShort(mcontext, "更新头像成功");
                    }
                } catch (JSONException e) {
                    LogUtil.e("TGA", e.getMessage());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), MyInfoActivity.this, 0);
            }
        });
    }

    // 验证业主邀请码
    private void checkInivte(String inivteCode) {
        // Posts the code as the "invitecode" form pair through GetFailureInformationAsyncTask,
        // which is also given the loading dialog. The callback parses data[1] as the response
        // body.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("invitecode", inivteCode));
        new GetFailureInformationAsyncTask("POST", mcontext, "/1.0/Invite/System", params, loadingDialog,
                new GetFailureInformationAsyncTask.OnCallBackListener() {

                    @Override
                    public void onRespone(String[] data) {
                        try {
                            JSONObject resultObject = new JSONObject(data[1]).optJSONObject("result");
                            String resultCode = resultObject.optString("resultCode");
                            String resultMessage = resultObject.optString("resultMessage");
                            // Only resultCode "1" shows an alert with the server's message.
                            // Confirming it logs out through clearData when online; offline, it
                            // clears the preferences locally, opens LoginActivity and finishes
                            // this and the other activities. Other codes, and onFailure, do
                            // nothing.
                            if (resultCode.equals("1")) {
                                CustomAlertView.showAlertView(mcontext, "提示", resultMessage, "确定",
                                        new CustomAlertView.OnAlertViewClickListener() {

                                            @Override
                                            public void OnAlertViewClick() {
                                                if (DeviceUtil.isNetworkAvailable(mcontext)) {
                                                    clearData();
                                                } else {
                                                    sharedPreferences.edit().clear().commit();
                                                    Intent intents = new Intent(MyInfoActivity.this, LoginActivity.class);
                                                    startActivity(intents);
                                                    finishOther();
                                                    finish();
                                                }
                                            }
                                        }, null, null, false);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure() {

                    }
                }).execute();
    }
}
