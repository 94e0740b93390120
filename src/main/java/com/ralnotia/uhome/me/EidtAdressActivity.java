/*
 * Edits one delivery address passed in as the "data" extra, checks the fields, posts the update
 * and returns the changed model. onCreate fills the fields from that model. The save button runs
 * InforVerification, which stops at the first failed rule and leaves its message in infoVer, then
 * saveDatas posts the fields. Tapping the region text opens a picker; InitAreaTask loads its
 * province data from an asset the first time, and onPicked writes the chosen region into
 * editmodel. After a successful update the model is returned with RESULT_OK and the activity
 * closes.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvenor.address.City;
import com.pelvenor.address.County;
import com.pelvenor.address.Province;
import com.pelvenor.demo.CityPickerDialog;
import com.pelvenor.demo.Util;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.model.ErrorMessage;
import com.ralnotia.uhome.me.model.AddressModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 功能：地址编辑界面，主要是修改地址

public class EidtAdressActivity extends NewBaseActivity implements View.OnClickListener, CityPickerDialog.onCityPickedListener {
	private static final String TAG = "EidtAdressActivity";

	// UI基本组件
	private ImageButton ibtnLeft = null;// 左上角返回
	private TextView tvTitle = null;// 标题
	private TextView tvAddress = null;// 所属区域
	private TextView btnRight = null;// 保存
	/**
	 * Name, Phone, PostalCode and DetailAddress are copies of the field text taken when saving;
	 * onSuccess puts these copies into editmodel instead of reading the fields again.
	 */
	private String Name = "";
	private String Phone = "";
	private String PostalCode = "";
	private String DetailAddress = "";
	private String id = "";
	/**
	 * Message of the first check that failed, shown as a toast by onClick.
	 */
	private String infoVer = "";

	// UI组件
	private EditText etName = null;// 姓名
	private EditText etPhone = null;// 电话号码
	private EditText etPostalCode = null;// 邮政编码
	private EditText etDetailAddress = null;// 地址详情
	private URLWebApi webApi;// 网络API接口
	/**
	 * The region parts live only in this model: onPicked changes them and saveDatas sends them.
	 */
	private AddressModel editmodel = null;// 被修改的对象
	private Dialog loadingDialog;// 加载Diaog

	// 区域选择
	private ArrayList<Province> provinces = new ArrayList<Province>();
	private CityPickerDialog dialog;// 区域选择Diaog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editaddress);
		initViews();
		initEvents();
		AdressInfo();
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
	}

	private void initViews() {
		webApi = new URLWebApi(this);
		loadingDialog = Tool.createLoadingDialog(this);
		ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvAddress = (TextView) findViewById(R.id.tv_alladdress);

		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPostalCode = (EditText) findViewById(R.id.et_postalCode);
		etDetailAddress = (EditText) findViewById(R.id.et_detailaddress);
		btnRight = (TextView) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("保存");
		tvTitle.setText("编辑收货地址");
	}

	private void AdressInfo() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		// The "data" extra must be an AddressModel, or the cast fails.
		editmodel = bundle == null ? null : (AddressModel) bundle.get("data");
		if (editmodel != null) {
			etName.setText(editmodel.getReceiver());
			etPhone.setText(editmodel.getReceiver_mobile());
			etPostalCode.setText(editmodel.getReceiver_code());
			etDetailAddress.setText(editmodel.getAddress_detail());
			tvAddress.setText(editmodel.getAddress_province() + editmodel.getAddress_city() + editmodel.getAddress_county());
			id = editmodel.getId();
		} else {
			// With no model, the fields stay empty, id stays "" and an empty model takes the
			// picked region.
			editmodel = new AddressModel();
			LogUtil.e("model", null);
		}
	}

	/**
	 * The checks run in order and stop at the first failure. Example: a one-character name fails
	 * the first rule, and its message is the one shown whatever the phone number is. Lengths count
	 * characters of the field text.
	 */
	private boolean InforVerification() {
		boolean isvalid = false;
		if (etName.getText().length() > 15 || etName.getText().length() < 2) {
			infoVer = "收货人姓名：2-15字符限制";
		} else if (etPhone.getText().length() > 20 || etPhone.getText().length() < 6) {
			infoVer = "大陆手机号码为11位，海外6-20位";
		} else if (!StringUtil.Mobile(etPhone.getText().toString())) {
			infoVer = "请输入正确的手机号";
		} else if (etPostalCode.getText().length() != 6) {
			infoVer = "邮政编码必须为6位";
		} else if (etDetailAddress.getText().length() > 200 || etDetailAddress.getText().length() < 5) {
			infoVer = "详细地址的字符长度必须在5-200个字符";
		} else {
			isvalid = true;
		}
		return isvalid;
	}

	private void saveDatas() {
		Name = etName.getText().toString();
		Phone = etPhone.getText().toString();
		PostalCode = etPostalCode.getText().toString();
		DetailAddress = etDetailAddress.getText().toString();
		HttpUtils http = new HttpUtils();
		String url = webApi.putparam("/1.0/orderAddress/updateAddress");
		RequestParams params = new RequestParams();
		params.addBodyParameter("receiver", Name);
		params.addBodyParameter("receiver_mobile", Phone);
		params.addBodyParameter("receiver_code", PostalCode);
		Log.i("胜风能", "" + editmodel.getAddress_province());
		params.addBodyParameter("address_province", editmodel.getAddress_province());
		params.addBodyParameter("address_city", editmodel.getAddress_city());
		params.addBodyParameter("address_county", editmodel.getAddress_county());
		params.addBodyParameter("address_detail", DetailAddress);
		// id is "" when the activity got no model.
		params.addBodyParameter("id", id);
		// onStart shows the loading dialog, and onSuccess and onFailure both close it.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				try {
					ErrorMessage message = new ErrorMessage();
					JSONObject value = new JSONObject(responseInfo.result.toString());
					message.setDatas(value);
					LogUtil.e("TGA", "修改地址=" + message.getErrorCode() + "  " + message.getErrorMessage());
					// On "0" the edited fields are copied into editmodel. Only the default address
					// is written to the default* preference keys; it is returned as "editmodel"
					// with RESULT_OK. Codes other than "0" and "1" show nothing.
					if (message.getErrorCode().equals("0")) {
						Toast.makeText(EidtAdressActivity.this, getResources().getString(R.string.addressupdat), Toast.LENGTH_SHORT).show();
						editmodel.setReceiver(Name);
						editmodel.setReceiver_code(PostalCode);
						editmodel.setReceiver_mobile(Phone);
						editmodel.setAddress_detail(DetailAddress);
						if ("1".equals(editmodel.getIs_default())) {
						// sharedPreferences is not declared in this class, so it comes from
						// NewBaseActivity.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("defaultaddressid", editmodel.getId());
						editor.putString("defaultreceiver", editmodel.getReceiver());
						editor.putString("defaultphone", editmodel.getReceiver_mobile());
						// Region and detail are joined with no separator, the same way tvAddress
						// shows the region.
						editor.putString("defaultaddress", editmodel.getAddress_province() + editmodel.getAddress_city() + editmodel.getAddress_county() + editmodel.getAddress_detail());
						editor.putString("defaultcode", editmodel.getReceiver_code());
						editor.commit();
						}
						Log.i("onSuccess", editmodel.getAddress_province());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("editmodel", editmodel);
						intent.putExtras(bundle);
						EidtAdressActivity.this.setResult(RESULT_OK, intent);
						finish();
					} else {
						// Only code "1" gets its own toast.
						if (message.getErrorCode().equals("1")) {
							Toast.makeText(EidtAdressActivity.this, "更新地址失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The loading dialog is already closed, so only the exception message appears.
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), EidtAdressActivity.this, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			finish();
		} else if (v == btnRight) {
			if (InforVerification()) {
				saveDatas();
			} else {
				Toast.makeText(getApplicationContext(), infoVer, Toast.LENGTH_SHORT).show();
			}
		} else if (v == tvAddress) {
			// The picker dialog is built once and reused; the first tap loads the region data.
			if (dialog != null)
				dialog.show();
			else
				new InitAreaTask(this).execute(0);
		}
	}

	@Override
	public void onPicked(Province selectProvince, City selectCity, County selectCounty) {
		editmodel.setAddress_province(selectProvince.getAreaName());
		editmodel.setAddress_city(selectCity.getAreaName());
		// County may be null for a region without counties, and is then stored as "".
		editmodel.setAddress_county((selectCounty != null) ? selectCounty.getAreaName() : "");
		StringBuilder sb = new StringBuilder();
		sb.append(editmodel.getAddress_province()).append(editmodel.getAddress_city()).append(editmodel.getAddress_county());
		tvAddress.setText(sb.toString());
	}

	// 加载地址数据，显示地址选择Diaog
	private class InitAreaTask extends AsyncTask<Integer, Integer, Boolean> {
		Context mContext;
		Dialog progressDialog;

		public InitAreaTask(Context context) {
			mContext = context;
			progressDialog = Util.createLoadingDialog(mContext, "请稍等...", true, 0);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// The decision rests on the size of provinces, not on the returned flag, so a parse
			// that stopped after some provinces still opens the picker with those.
			if (provinces.size() > 0) {
				dialog = Tool.showAddressDialog(mContext, provinces, EidtAdressActivity.this);
			} else
				Toast.makeText(mContext, "数据初始化失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			InputStream in = null;
			try {
				in = mContext.getResources().getAssets().open("address.txt");
				// The asset is read into a buffer sized by available() and decoded as UTF-8 before
				// JSON parsing.
				byte[] arrayOfByte = new byte[in.available()];
				in.read(arrayOfByte);
				String address = EncodingUtils.getString(arrayOfByte, "UTF-8");
				JSONArray jsonList = new JSONArray(address);
				// Each array element is one province object, read by Province.setDatas.
				for (int i = 0; i < jsonList.length(); i++) {
					Province province = new Province();
					JSONObject obj = jsonList.getJSONObject(i);
					province.setDatas(obj);
					provinces.add(province);
				}
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				// The stream is closed whether or not parsing succeeded, and errors on close are
				// ignored.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

	}
}
