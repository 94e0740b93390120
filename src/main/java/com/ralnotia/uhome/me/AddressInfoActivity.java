/*
 * Shows one saved delivery address, passed in the launching intent's "data" extra, and lets the
 * user edit it, delete it or make it the default. Editing opens EidtAdressActivity; a RESULT_OK
 * reply carries the changed model under "editmodel", refreshes the views and is passed back to
 * this screen's caller as the UPDATA result. Delete and set-default each POST the address id and
 * show loadingDialog during the request. On error code "0" they update the default-address entries
 * in the inherited sharedPreferences, set DELETE or SETDEFAULT with an "id" extra, and finish.
 */
package com.ralnotia.uhome.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.model.ErrorMessage;
import com.ralnotia.uhome.me.model.AddressModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心地址详情页面
 */
public class AddressInfoActivity extends CommonActivity {

	/**
	 * Result codes this screen hands back to its caller; each comes with an Intent naming the
	 * affected address, so the caller can tell a removal, an edit and a new default apart.
	 */
	public static final int DELETE = 1;
	public static final int UPDATA = 2;
	public static final int SETDEFAULT = 3;

	private Button btnDelectAddress = null;// 删除收货信息
	private Button btnDefaultAddress = null;// 设为默认地址
	private TextView tvName = null;
	private TextView tvPhone = null;
	private TextView tvPostalCode = null;
	private TextView tvDetailAddress = null;
	private AddressModel addressModel = null;
	private TextView tvAllAddress = null;
	/**
	 * Id of the shown address, copied from the model in AdressInfo and sent as the only key by
	 * both the delete and set-default requests; it stays empty if no model arrived.
	 */
	private String id = "";
	private URLWebApi webApi;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressinfo);
		// The extras bundle must be present because get is called on it directly; a missing "data"
		// entry leaves addressModel null, and AdressInfo then only logs.
		addressModel = (AddressModel) getIntent().getExtras().get("data");
		findtop("收货地址");
		initViews();
		initEvents();

		AdressInfo();

	}

	private void initEvents() {
		btnDelectAddress.setOnClickListener(onclick);
		btnDefaultAddress.setOnClickListener(onclick);
	}

	private void initViews() {
		webApi = new URLWebApi(this);
		loadingDialog = Tool.createLoadingDialog(this);
		btnDelectAddress = (Button) findViewById(R.id.btn_delectaddress);
		btnDefaultAddress = (Button) findViewById(R.id.btn_defaultaddress);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPostalCode = (TextView) findViewById(R.id.tv_postalCode);
		tvDetailAddress = (TextView) findViewById(R.id.tv_detailaddress);
		tvAllAddress = (TextView) findViewById(R.id.tv_alladdress);

		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("修改");

	}

	private void AdressInfo() {
		if (addressModel != null) {
			tvName.setText(addressModel.getReceiver());
			tvPhone.setText(addressModel.getReceiver_mobile());
			tvPostalCode.setText(addressModel.getReceiver_code());
			tvDetailAddress.setText(addressModel.getAddress_detail());
			// The region line is the plain concatenation of province, city and county, with no
			// separator.
			tvAllAddress.setText(addressModel.getAddress_province() + addressModel.getAddress_city() + addressModel.getAddress_county());
			this.id = addressModel.getId();

		} else {
			LogUtil.e("model", null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and then data must carry a serializable "editmodel"; the same
		// bundle is forwarded, so the caller receives the edited model with UPDATA even though
		// this screen stays open.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			addressModel = (AddressModel) bundle.getSerializable("editmodel");
			AdressInfo();
			Intent updataintent = new Intent();
			updataintent.putExtras(bundle);
			setResult(UPDATA, updataintent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 删除收货地址网络连接
	 */
	protected void deleteAddressDatas() {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);

		String url = webApi.postParam("/1.0/orderAddress/deleteAddress");

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					ErrorMessage message = new ErrorMessage();
					JSONObject value = new JSONObject(responseInfo.result.toString());
					message.setDatas(value);
					if (message.getErrorCode().equals("0")) {

						Toast.makeText(AddressInfoActivity.this, getResources().getString(R.string.addressdelete), Toast.LENGTH_SHORT).show();

						// Cached default-address entries are cleared only when the deleted id
						// matches the stored default id, so deleting any other address keeps them.
						if (id.equals(sharedPreferences.getString("defaultaddressid", ""))) {
							sharedPreferences.edit().remove("defaultaddressid").remove("defaultreceiver").remove("defaultphone").remove("defaultaddress").remove("defaultcode")
									.commit();
						}
						Intent deleteintent = new Intent();
						deleteintent.putExtra("id", id);
						setResult(DELETE, deleteintent);
						AddressInfoActivity.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
				// Dismissed after the response is handled whatever the error code, including after
				// a JSON parse error.
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), AddressInfoActivity.this, 0);
			}
		});
	}

	/**
	 * 设为默认地址
	 */
	protected void setDefaultAddressDatas() {

		HttpUtils http = new HttpUtils();
		// The URL comes from putparam while the request goes out as POST; the body marks this id
		// with is_default 1.
		String url = webApi.putparam("/1.0/orderAddress/updateAddress");
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_default", "1");
		params.addBodyParameter("id", id);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ErrorMessage message = new ErrorMessage();
					JSONObject value = new JSONObject(responseInfo.result.toString());
					message.setDatas(value);
					if (message.getErrorCode().equals("0")) {
						Toast.makeText(AddressInfoActivity.this, getResources().getString(R.string.addressdefault), Toast.LENGTH_SHORT).show();
						// The five stored keys mirror the ones deleteAddressDatas removes;
						// defaultaddress joins province, city, county and detail with no
						// separator, e.g. parts P, C, K and D are stored as "PCKD".
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putString("defaultaddressid", addressModel.getId());
						editor.putString("defaultreceiver", addressModel.getReceiver());
						editor.putString("defaultphone", addressModel.getReceiver_mobile());
						editor.putString("defaultaddress", addressModel.getAddress_province()+addressModel.getAddress_city()+
								addressModel.getAddress_county()+addressModel.getAddress_detail());
						editor.putString("defaultcode", addressModel.getReceiver_code());
						editor.commit();

						Intent setdefaultintent = new Intent();
						setdefaultintent.putExtra("id", id);
						setResult(SETDEFAULT, setdefaultintent);
						AddressInfoActivity.this.finish();
					} else if (message.getErrorCode().equals("1")) {
						Toast.makeText(AddressInfoActivity.this, "设置默认地址失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), AddressInfoActivity.this, 0);

			}
		});
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btn_right) {
			Intent intent = new Intent(this, EidtAdressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", addressModel);
			intent.putExtras(bundle);
			// Request code 1 is not checked in onActivityResult, which reacts to the result code
			// alone.
			startActivityForResult(intent, 1);
		} else if (v == btnDelectAddress) {// 删除收货地址
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("请选择");
			dialog.setMessage("是否删除该地址？");
			// The confirm dialog can't be dismissed by the back key or an outside tap; only the
			// positive button starts the delete request, and the negative one just closes the
			// dialog.
			dialog.setCancelable(false);
			dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					deleteAddressDatas();
				}
			});
			dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		} else if (v == btnDefaultAddress) {// 设为默认地址
			// Setting the default runs immediately, with no confirmation step.
			setDefaultAddressDatas();
		}
	}
}
