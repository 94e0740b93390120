/*
 * Builds a screen for entering a new delivery address and posting it to the server. A tap on save
 * runs InforVerification and then saveDatas. The request callbacks toggle isruning, so a second
 * tap during the upload only shows a toast. The first tap on the region text runs InitAreaTask,
 * which parses the bundled address.txt asset into provinces and builds the picker dialog. onPicked
 * then fills the three region fields that saveDatas sends, and an error code of "0" returns
 * RESULT_OK and closes the screen.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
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
import com.ralnotia.uhome.util.MatcherUtil;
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

public class AddAdressActivity extends NewBaseActivity implements CityPickerDialog.onCityPickedListener {

	private URLWebApi webApi;
	private CityPickerDialog dialog;
	private TextView tvAddress = null;
	/**
	 * Region fields are sent as they stand, so if the picker is never used the request carries
	 * these preset province and city values and an empty county.
	 */
	private String ProvinceName = "北京市";
	private String cityName = "西城区";
	private String DistrictcityName = "";
	private EditText etName = null;
	private EditText etPhone = null;
	private EditText etPostalCode = null;
	private EditText etDetailAddress = null;
	/**
	 * Holds the message of the first rule InforVerification found broken; onMyClick toasts it when
	 * validation fails.
	 */
	private String infoVer = "";
	/**
	 * Filled by InitAreaTask in the background and read on the main thread in onPostExecute; once
	 * it is non-empty it feeds the cached picker dialog.
	 */
	private ArrayList<Province> provinces = new ArrayList<Province>();

	/**
	 * True from the request's onStart until onSuccess or onFailure, so taps on save during an
	 * upload are refused.
	 */
	private boolean isruning = false;
	private Dialog savedialog;

	private static final String TAG = "AddAdressActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		findtop("新建收货地址");

		this.initViews();
		this.initEvents();

	}

	private void initEvents() {
		btn_right.setOnClickListener(onclick);
		tvAddress.setOnClickListener(onclick);

	}

	private void initViews() {
		webApi = new URLWebApi(this);
		tvAddress = (TextView) findViewById(R.id.tv_alladdress);
		savedialog = Tool.createLoadingDialog(this);

		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPostalCode = (EditText) findViewById(R.id.et_postalCode);
		etDetailAddress = (EditText) findViewById(R.id.et_detailaddress);

		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("保存");

	}

	/*
	 * 保存数据网路连接
	 */
	private void saveDatas() {
		HttpUtils http = new HttpUtils();

		String url = webApi.postParam("/1.0/orderAddress");
		RequestParams params = new RequestParams();
		params.addBodyParameter("receiver", etName.getText().toString());
		params.addBodyParameter("receiver_mobile", etPhone.getText().toString());
		params.addBodyParameter("receiver_code", etPostalCode.getText().toString());
		params.addBodyParameter("address_province", ProvinceName);
		params.addBodyParameter("address_city", cityName);
		params.addBodyParameter("address_county", DistrictcityName);
		params.addBodyParameter("address_detail", etDetailAddress.getText().toString());

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				savedialog.dismiss();
				isruning = false;
				ErrorMessage message = new ErrorMessage();
				try {
					JSONObject value = new JSONObject(responseInfo.result.toString());
					message.setDatas(value);
					// Only error code "0" closes the screen with RESULT_OK; any other code leaves
					// the form open with no message, while isruning is already reset so the user
					// can retry.
					if (message.getErrorCode().equals("0")) {

						Toast.makeText(AddAdressActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}

			}

			@Override
			public void onStart() {
				savedialog.show();
				isruning = true;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				savedialog.dismiss();
				isruning = false;
				ToastUtils.HttpToast(error.getExceptionCode(), AddAdressActivity.this, 0);
			}
		});
	}

	// 判断输入的信息
	private boolean InforVerification() {
		boolean issucced = false;
		// Checks run in the order name, phone length, phone pattern, postal code, detail, and stop
		// at the first failure; e.g. a 2-character name, an 11-digit phone accepted by isMobileNO
		// and a 5-digit postal code end with the postal code message.
		if (etName.getText().length() <= 15 && etName.getText().length() >= 2) {
			if (etPhone.getText().length() <= 20 && etPhone.getText().length() >= 6) {
				if (!MatcherUtil.isMobileNO(etPhone.getText().toString())) {
					infoVer = "请输入正确的手机号";
				} else {
					if (etPostalCode.getText().length() != 6) {
						infoVer = "邮政编码必须为6位";
					} else {
						if (etDetailAddress.getText().length() <= 200 && etDetailAddress.getText().length() >= 5) {
							issucced = true;
						} else {
							infoVer = "详细地址的字符长度必须在5-200个字符";
						}
					}
				}
			} else {
				infoVer = "大陆手机号码为11位，海外6-20位";
			}
		} else {
			infoVer = "收货人姓名：2-15字符限制";
		}
		return issucced;
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btn_right) {
			// Validation and the upload are skipped entirely while a save is in flight.
			if (isruning) {
				Toast.makeText(this, "数据提交中", Toast.LENGTH_SHORT).show();
			} else {
				if (InforVerification()) {
					saveDatas();
				} else {
					Toast.makeText(getApplicationContext(), infoVer, Toast.LENGTH_SHORT).show();
				}
			}

		} else if (v == tvAddress) {
			// The picker is built only once: the first tap starts InitAreaTask, which creates it
			// through Tool.showAddressDialog, and later taps reuse the stored dialog.
			if (dialog != null) {
				dialog.show();
			} else {
				new InitAreaTask(AddAdressActivity.this).execute(0);
			}
		}
	}

	@Override
	public void onPicked(Province selectProvince, City selectCity, County selectCounty) {
		ProvinceName = selectProvince.getAreaName();
		cityName = selectCity.getAreaName();
		// A missing county, or one whose name is null or the text "null", becomes an empty string,
		// so the label and the request carry no county; e.g. province A, city B, county null gives
		// the label "AB".
		DistrictcityName = selectCounty == null ? "" : selectCounty.getAreaName();
		DistrictcityName = DistrictcityName == null || DistrictcityName.equals("null") ? "" : DistrictcityName;

		StringBuilder sb = new StringBuilder();
		sb.append(ProvinceName).append(cityName).append(DistrictcityName);
		tvAddress.setText(sb.toString());

	}

	/**
	 * Loads the region tree off the main thread, behind a loading dialog that its constructor
	 * builds and that onPreExecute shows.
	 */
	private class InitAreaTask extends AsyncTask<Integer, Integer, Boolean> {

		Context mContext;
		Dialog progressDialog;

		public InitAreaTask(Context context) {
			this.mContext = context;
			progressDialog = Util.createLoadingDialog(mContext, "请稍等...", true, 0);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		};

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// Success is judged by the list size rather than by the returned flag, so provinces
			// parsed before a later error still build a picker, and an empty array counts as
			// failure.
			if (provinces.size() > 0) {
				dialog = Tool.showAddressDialog(mContext, provinces, AddAdressActivity.this);

			} else {
				Toast.makeText(mContext, "数据初始化失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			InputStream in = null;
			try {

				in = mContext.getResources().getAssets().open("address.txt");
				// The whole asset is read into one buffer sized by available() and decoded as
				// UTF-8 before JSON parsing.
				byte[] addRess = new byte[in.available()];
				in.read(addRess);
				String context = EncodingUtils.getString(addRess, "UTF-8");

				JSONArray arr = new JSONArray(context);
				for (int i = 0; i < arr.length(); i++) {
					Province province = new Province();
					JSONObject json = arr.getJSONObject(i);
					province.setDatas(json);
					// Each array element becomes one Province filled by its own setDatas; any
					// exception jumps to the catch and returns false, keeping whatever was added
					// so far.
					provinces.add(province);
				}
				return true;
			} catch (Exception e) {

			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {

					}
				}

			}
			return false;
		}
	}
}
