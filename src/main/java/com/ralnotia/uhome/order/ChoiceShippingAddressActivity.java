/*
 * Lists the user's shipping addresses from the server in a pull-to-refresh list and hands the
 * tapped one back to the calling screen as a serializable extra under "choiceaddressobj". onCreate
 * builds the views, wires the add button and loads the list; the add screen is started with
 * request code 1, and a RESULT_OK return reloads the list. A long press offers set-as-default or
 * delete, each sent as a POST whose success edits the adapter's list in place and the
 * default-address entries in sharedPreferences. loadDatas cancels any list request still pending
 * in httphandler1 before sending a new one, so only the latest response replaces the rows.
 */
package com.ralnotia.uhome.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.model.ErrorMessage;
import com.ralnotia.uhome.components.SuperSwipeRefreshLayout;
import com.ralnotia.uhome.me.AddAdressActivity;
import com.ralnotia.uhome.me.model.AddressModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择收件地址
 */
public class ChoiceShippingAddressActivity extends CommonActivity
{

	/**
	 * Opens the add-address screen; assigned in initViews, so listeners can only be attached after
	 * that runs.
	 */
	private Button btnAddAddress = null;

	private ListView listview = null;

	/**
	 * Holds the AddressModel rows; the set-default and delete callbacks read and change its list
	 * directly, then call notifyDataSetChanged.
	 */
	private Adapter adpter = null;

	/**
	 * Shown while a set-default or delete request runs. Unlike loadingDialog it is never set to
	 * null, so every such request can reuse it.
	 */
	private Dialog deleteandsetdialog;

	/**
	 * Parts of the pull-to-refresh header, switched between arrow and spinner by the pull
	 * listener.
	 */
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView imageView;
	private SuperSwipeRefreshLayout swipe_container;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshippingadress);
		findtop("我的收货地址");
		// Order matters: initViews creates webApi, the dialogs, the button and the adapter, which
		// initEvents and loadDatas both dereference.
		initViews();
		initEvents();
		loadDatas();
	}

	@Override
	public void onMyClick(View v)
	{
		super.onMyClick(v);
		// Only the add button is handled here; request code 1 is what onActivityResult checks
		// before reloading.
		if (v == btnAddAddress)
		{
			Intent intent = new Intent(ChoiceShippingAddressActivity.this,
					AddAdressActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	private void initEvents()
	{
		btnAddAddress.setOnClickListener(onclick);
	}

	private void initViews()
	{

		// Built first because loadDatas and the set and delete requests all build their URLs
		// through it.
		webApi = new URLWebApi(this);

		// loadingDialog is set to null once the first load ends, so later loads (pull refresh,
		// return from the add screen) show only the header spinner.
		loadingDialog = Tool.createLoadingDialogCanCancle(ChoiceShippingAddressActivity.this);
		deleteandsetdialog = Tool.createLoadingDialog(ChoiceShippingAddressActivity.this);

		btnAddAddress = (Button) findViewById(R.id.btn_add_address);

		listview = (ListView) findViewById(R.id.list_view);

		// 下拉刷新控件
		swipe_container = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Inflated without a parent and handed to the swipe layout; the listener below changes its
		// text, arrow and spinner as the pull state changes.
		View header = LayoutInflater.from(mcontext).inflate(R.layout.layout_head, null);
		progressBar = (ProgressBar) header.findViewById(R.id.pb_view);
		textView = (TextView) header.findViewById(R.id.text_view);
		textView.setText("下拉刷新");
		imageView = (ImageView) header.findViewById(R.id.image_view);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.down_arrow);
		progressBar.setVisibility(View.GONE);
		swipe_container.setHeaderView(header);
		swipe_container.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onRefresh()
			{
				// Swaps the arrow for the spinner while the reload runs; the swipe layout is
				// stopped again in both loadDatas callbacks.
				textView.setText("正在刷新");
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				loadDatas();
			}

			@Override
			public void onPullEnable(boolean enable)
			{
				progressBar.setVisibility(View.GONE);
				// enable is true once the pull is far enough that releasing will refresh, so the
				// arrow turns 180 degrees and the prompt changes.
				textView.setText(enable ? "松开刷新" : "下拉刷新");
				imageView.setVisibility(View.VISIBLE);
				imageView.setRotation(enable ? 180 : 0);
			}

			@Override
			public void onPullDistance(int distance)
			{
			}

		});

		adpter = new Adapter(this);
		listview.setAdapter(adpter);

	}

	private void loadDatas()
	{
		// 请求地址列表数据
		if (httphandler1 != null)
		{
			// Cancels only while the previous request is still pending, that is, in none of the
			// three finished states. Without this, two overlapping loads could each replace the
			// list, in either order.
			if (httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED)
			{
				httphandler1.cancel();
			}
		}

		HttpUtils httpgetcode = new HttpUtils();
		String url = webApi.get("/1.0/orderAddress");

		// Kept so the next loadDatas call can see whether this request is still running.
		httphandler1 = httpgetcode.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart()
			{
				if (loadingDialog != null)
				{
					loadingDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				swipe_container.setRefreshing(false);
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
					// Nulled so the initial dialog is shown only for the first load.
					loadingDialog = null;
				}
				ToastUtils.HttpToast(error.getExceptionCode(), ChoiceShippingAddressActivity.this, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				swipe_container.setRefreshing(false);
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				JSONArray jsonarray = null;
				ArrayList<AddressModel> arrayList = null;
				try
				{
					// The body must be a JSON array of address objects; anything else throws
					// JSONException, which is caught below and leaves the current rows unchanged.
					// For example, an array of two objects yields two models in server order.
					jsonarray = new JSONArray(responseInfo.result.toString());
					arrayList = new ArrayList<AddressModel>();
					for (int i = 0; i < jsonarray.length(); i++)
					{
						AddressModel model = new AddressModel();
						model.setDatas(jsonarray.getJSONObject(i));
						arrayList.add(model);
					}
					// Replaces the whole data set, so an empty array empties the list.
					adpter.changeDatas(arrayList);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	/**
	 * Renders each AddressModel row, styling the default address differently, and attaches the
	 * per-row tap and long-press listeners.
	 */
	private class Adapter extends CommonListAdapter
	{

		private LayoutInflater inflater;

		public Adapter(Context mContext)
		{
			super();
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A recycled view without a holder tag is treated like a new one and re-inflated.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = inflater.inflate(R.layout.item_address, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
				holder.Rlayout = (RelativeLayout) convertView.findViewById(R.id.rlayout);
				holder.default_icon = (ImageView) convertView.findViewById(R.id.default_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			AddressModel model = (AddressModel) list.get(position);

			holder.tvName.setText(model.getReceiver());
			holder.tvNumber.setText(model.getReceiver_mobile());

			// An is_default value of "1" marks the default address, which gets the "[默认]" prefix,
			// the highlight background and white text.
			if (model.getIs_default().equals("1"))
			{
				holder.default_icon.setVisibility(View.VISIBLE);
				holder.tvText
						.setText("[默认]"
								+ model.getAddress_province()
								+ model.getAddress_city()
								+ model.getAddress_county() + model.getAddress_detail());
				// Both branches set every colour and visibility, because a recycled row may still
				// carry the other style.
				convertView.setBackgroundColor(getResources().getColor(R.color.addressback));
				holder.Rlayout.setBackgroundColor(getResources().getColor(R.color.addressback));
				holder.tvName.setTextColor(Color.WHITE);
				holder.tvNumber.setTextColor(Color.WHITE);
				holder.tvText.setTextColor(Color.WHITE);
			}
			else
			{
				holder.default_icon.setVisibility(View.GONE);
				holder.tvText.setText(model.getAddress_province() + model.getAddress_city() + model.getAddress_county()
						+ model.getAddress_detail());
				convertView.setBackgroundColor(Color.WHITE);
				holder.Rlayout.setBackgroundColor(Color.WHITE);
				holder.tvName.setTextColor(getResources().getColor(R.color.tv_common));
				holder.tvNumber.setTextColor(getResources().getColor(R.color.tv_common));
				holder.tvText.setTextColor(getResources().getColor(R.color.tv_common));
			}

			// Listeners are rebuilt on every bind so they hold this position's model, not one left
			// over from a recycled view.
			convertView.setOnClickListener(new IListener(model));
			convertView.setOnLongClickListener(new LongListener(model));

			return convertView;
		}

		/**
		 * Returns the tapped address to the caller with RESULT_OK and closes this screen.
		 */
		class IListener implements View.OnClickListener
		{

			AddressModel model;

			public IListener(AddressModel model)
			{
				super();
				this.model = model;
			}

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller must read the address under this exact key.
				bundle.putSerializable("choiceaddressobj", model);
				intent.putExtras(bundle);

				ChoiceShippingAddressActivity.this.setResult(RESULT_OK, intent);
				finish();
			}

		}

		class LongListener implements View.OnLongClickListener
		{
			AddressModel model;

			public LongListener(AddressModel model)
			{
				super();
				this.model = model;
			}

			@Override
			public boolean onLongClick(View arg0)
			{
				// The which index follows the order of arry: 0 sets the default and 1 deletes, so
				// reordering arry means changing these checks too.
				new AlertDialog.Builder(ChoiceShippingAddressActivity.this)
						.setTitle("操作")
						.setItems(arry, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (which == 0)
								{
									setDefaultAddressDatas(model);
								}
								else if (which == 1)
								{
									deleteAddressDatas(model);
								}
							}

						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
				// Returning true consumes the long press so it is not also handled as a tap that
				// would close the screen.
				return true;
			}

		}

		class ViewHolder
		{
			TextView tvName;
			TextView tvNumber;
			TextView tvText;
			RelativeLayout Rlayout;
			ImageView default_icon;
		}

		/**
		 * 将地址设为默认地址，以后下单就使用该地址
		 */
		protected void setDefaultAddressDatas(final AddressModel model)
		{
			// Sends is_default=1 with the address id; the rows are changed locally only after the
			// server answers with error code "0".
			HttpUtils httpsetaddress = new HttpUtils();
			String url = webApi.putparam("/1.0/orderAddress/updateAddress");
			RequestParams params = new RequestParams();
			params.addBodyParameter("is_default", "1");
			params.addBodyParameter("id", model.getId());

			httpsetaddress.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart()
						{
							deleteandsetdialog.show();
						}

						@Override
						public void onFailure(HttpException error, String msg)
						{
							deleteandsetdialog.dismiss();
							ToastUtils.HttpToast(error.getExceptionCode(), ChoiceShippingAddressActivity.this, 0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							deleteandsetdialog.dismiss();
							ErrorMessage errorMsg;
							JSONObject json;
							try
							{
								errorMsg = new ErrorMessage();
								json = new JSONObject(responseInfo.result.toString());

								errorMsg.setDatas(json);
								LogUtil.e("TGA", "设置默认地址的返回结果=" + errorMsg.getErrorMessage());
								// "0" means success and "1" shows a failure toast; any other code
								// only reaches the log.
								if (errorMsg.getErrorCode().equals("0"))
								{
									// 成功把地址设为默认地址
									Toast.makeText(mcontext, getResources().getString(R.string.addressdefault), Toast.LENGTH_SHORT).show();
									// Caches the new default so it can be read later without
									// reloading; the stored address joins province, city, county
									// and detail, matching the row text without the prefix.
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("defaultaddressid", model.getId());
									editor.putString("defaultreceiver", model.getReceiver());
									editor.putString("defaultphone", model.getReceiver_mobile());
									editor.putString("defaultaddress", model.getAddress_province()
											+ model.getAddress_city()
											+ model.getAddress_county() + model.getAddress_detail());
									editor.putString("defaultcode", model.getReceiver_code());
									editor.commit();

									// 刷新数据
									for (int i = 0; i < adpter.list.size(); i++)
									{
										AddressModel m = (AddressModel) adpter.list.get(i);
										m.setIs_default("0");
									}
									model.setIs_default("1");
									adpter.notifyDataSetChanged();
								}
								else if (errorMsg.getErrorCode().equals("1"))
								{
									// 失败
									Toast.makeText(ChoiceShippingAddressActivity.this, "设置默认地址失败", Toast.LENGTH_SHORT).show();
								}

							}
							catch (JSONException e)
							{
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}

		/**
		 * 删除地址数据
		 */
		protected void deleteAddressDatas(final AddressModel model)
		{
			// Posts only the id; the row disappears only after the server answers with error code
			// "0".
			HttpUtils httpdeleteaddress = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", model.getId());
			String url = webApi.postParam("/1.0/orderAddress/deleteAddress");
			httpdeleteaddress.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart()
						{
							deleteandsetdialog.show();
						}

						@Override
						public void onFailure(HttpException error, String msg)
						{
							deleteandsetdialog.dismiss();
							ToastUtils.HttpToast(error.getExceptionCode(), ChoiceShippingAddressActivity.this, 0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							deleteandsetdialog.dismiss();
							ErrorMessage errorMsg;
							JSONObject json;
							try
							{
								errorMsg = new ErrorMessage();
								json = new JSONObject(responseInfo.result.toString());

								errorMsg.setDatas(json);
								// Only code "0" is handled; any other code leaves the list and
								// preferences unchanged, with no message.
								if (errorMsg.getErrorCode().equals("0"))
								{
									// 成功删除了数据
									Toast.makeText(ChoiceShippingAddressActivity.this, getResources().getString(R.string.addressdelete), Toast.LENGTH_SHORT).show();
									// The stored default entries are cleared only when the deleted
									// address is the cached default, so no stale default outlives
									// its address.
									if (model.getId().equals(sharedPreferences.getString("defaultaddressid", "")))
									{
										// 删除的地址与默认地址ID一致，就删除默认地址的配置文件
										sharedPreferences.edit()
												.remove("defaultaddressid")
												.remove("defaultreceiver")
												.remove("defaultphone")
												.remove("defaultaddress")
												.remove("defaultcode")
												.commit();
									}
									// Removes the same instance that was bound to the row, then
									// redraws without reloading from the server.
									adpter.list.remove(model);
									adpter.notifyDataSetChanged();
								}

							}
							catch (JSONException e)
							{
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}

	}

	/**
	 * Long-press menu labels; their positions are the which values checked in LongListener.
	 */
	private CharSequence[] arry = { "设为默认地址", "删除" };

	/**
	 * Latest address-list request, checked in loadDatas to cancel a pending one.
	 */
	private HttpHandler<String> httphandler1;

	/**
	 * Cancelable loading dialog for the first list load; null afterwards.
	 */
	private Dialog loadingDialog;

	private URLWebApi webApi;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 matches the add-address launch in onMyClick; a cancelled add returns no
		// RESULT_OK and triggers no reload.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			// 添加地址成功,回来要刷新数据
			loadDatas();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
