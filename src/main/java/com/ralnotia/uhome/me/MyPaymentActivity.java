/*
 * Shows the bill list for the room stored in preferences and lets the user filter it by a
 * charge-name keyword. Refresh gestures and the search action all end in searchBilling, which
 * posts the room id, keyword and page number, then pages the results into searchbilldatas, the
 * list handed to the adapter. searchpageno is the page being requested and serchcurrent the last
 * one that loaded, so a failed request can roll back. Responses are applied only if the keyword
 * they were sent with still matches key.
 */
package com.ralnotia.uhome.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.renrelin.frame.pulltorefresh.PullToRefreshExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.payment.adapter.JiaoFeiExpandableAdapter;
import com.ralnotia.uhome.payment.model.MyBillingModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: TODO(我的缴费)
 */

public class MyPaymentActivity extends CommonActivity {
	private PullToRefreshExpandableListView list_view;

	/**
	 * Accumulates every loaded page; a page 1 response or a new search clears it before new rows
	 * are added.
	 */
	private List<MyBillingModel> searchbilldatas = new ArrayList<MyBillingModel>();

	private JiaoFeiExpandableAdapter adapter;

	private TextView select_room;

	private String room_id = "";

	private Button search_button;
	private EditText search_edit;

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myproperty);

		findtop("我的账单");

		inintViews();

		initEvents();

		// Starts the first load 300 ms after creation by putting the list into its refreshing
		// state, which the pull-to-refresh list reports to the refresh listener.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				list_view.setRefreshing();
			}
		}, 300);

	}

	private void initEvents() {
		search_button.setOnClickListener(onclick);
		// Only pull-down is allowed at first; onSuccess switches to BOTH once fewer rows are
		// loaded than the server's totalSize.
		list_view.setMode(Mode.PULL_FROM_START);
		list_view.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
				// Pull-down reloads from page 1 with the current key; the old rows stay until the
				// page 1 response clears them.
				searchpageno = 1;
				searchBilling(key);
			}

			@Override
			public void onPullUpToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
				// Advances the page before the request; if it fails, onFailure sets it back to
				// serchcurrent.
				searchpageno++;
				searchBilling(key);
			}
		});

		search_edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏键盘
					tosearch();
				}
				// Returning false lets the editor continue its default handling of the action.
				return false;
			}
		});
	}

	private void inintViews() {
		list_view = (PullToRefreshExpandableListView) findViewById(R.id.list_view);
		select_room = (TextView) findViewById(R.id.select_room);
		search_button = (Button) findViewById(R.id.search_button);
		search_edit = (EditText) findViewById(R.id.search_edit);
		adapter = new JiaoFeiExpandableAdapter(MyPaymentActivity.this);
		list_view.getRefreshableView().setAdapter(adapter);
		list_view.getRefreshableView().setGroupIndicator(null);
		list_view.getRefreshableView().setSelector(
				android.R.color.transparent);

		// Shows community, building and room joined by dashes; a missing value leaves an empty
		// part between the dashes.
		select_room.setText(sharedPreferences.getString(
				"jiaofei_community_name", "")
				+ "-"
				+ sharedPreferences.getString("jiaofei_build_name", "")
				+ "-" + sharedPreferences.getString("jiaofei_room", ""));

		// An empty room id makes every searchBilling call stop without sending a request.
		room_id = new UserPreferences(mcontext).loadSelecte_Room_id("");
	}

	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == search_button) {
			tosearch();
		}
	
	}

	/**
	 * Keyword of the latest search; both refresh directions reuse it, and the callbacks compare it
	 * with the keyword their request was sent with.
	 */
	private String key = "";

	/**
	 * Restarts the search from an empty list: the keyboard is hidden, the text becomes the new
	 * key, both page counters return to 1 and the adapter is told the rows are gone.
	 */
	private void tosearch() {
		((InputMethodManager) search_edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						search_edit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		key = search_edit.getText().toString();
		if (searchbilldatas != null) {
			searchbilldatas.clear();
		} else {
			searchbilldatas = new ArrayList<MyBillingModel>();
		}
		searchpageno = 1;
		serchcurrent = 1;
		adapter.notifyDataSetChanged();
		// Ends any refresh still showing and resets the mode to pull-down only, so setRefreshing
		// can start a fresh page 1 load for the new key.
		list_view.onRefreshComplete();
		list_view.setMode(Mode.PULL_FROM_START);
		list_view.setRefreshing();
	}

	/**
	 * searchpageno is the page being requested; serchcurrent is the last page that loaded
	 * successfully.
	 */
	private int searchpageno = 1;
	private int serchcurrent = 1;

	private void searchBilling(final String searchkey) {
		// A previous request that is still running is cancelled, so normally only the newest one
		// reaches the callbacks; handlers that have already succeeded, failed or been cancelled
		// are left alone.
		if (httphandler2 != null) {
			if (httphandler2.getState() != State.FAILURE
					&& httphandler2.getState() != State.SUCCESS
					&& httphandler2.getState() != State.CANCELLED) {
				httphandler2.cancel();
			}
		}

		HttpUtils http = new HttpUtils();
		// With no room id, no request is sent: the refresh ends and a toast is shown.
		if ("".equals(room_id)) {
			list_view.onRefreshComplete();
			ToastUtils.showShort(MyPaymentActivity.this, "找不到房间id");

		} else {
			String url = new URLWebApi(MyPaymentActivity.this)
					.postParam("/1.0/propertyFees/search");
			RequestParams params = new RequestParams();
			params.addBodyParameter("room_id", room_id);
			params.addBodyParameter("charge_name", searchkey);
			params.addBodyParameter("page", String.valueOf(searchpageno));

			httphandler2 = http.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// A response for a keyword that is no longer current is ignored, so a
							// slow older search cannot overwrite newer results.
							if (key.equals(searchkey)) {
								list_view.onRefreshComplete();
								searchpageno = serchcurrent;
								ToastUtils.HttpToast(
										exception.getExceptionCode(),
										MyPaymentActivity.this, 0);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (key.equals(searchkey)) {
								list_view.onRefreshComplete();
								// Confirms the requested page; a later failure rolls back to this
								// one.
								serchcurrent = searchpageno;
								if (searchpageno == 1) {
									if (searchbilldatas != null) {
										searchbilldatas.clear();
									}
								}
								try {
									JSONObject obj = new JSONObject(
											responseInfo.result);
									JSONObject resultobj = obj
											.getJSONObject("result");
									// Here resultCode "0" means success; the rows come from the
									// top-level list array, not from inside result.
									if (resultobj.getString("resultCode")
											.equals("0")) {
										int totalSize = resultobj
												.getInt("totalSize");
										JSONArray array = obj
												.getJSONArray("list");
										if (array != null) {
											for (int i = 0; i < array.length(); i++) {
												MyBillingModel model = new MyBillingModel();
												model.setDatas(array
														.getJSONObject(i));
												searchbilldatas.add(model);
											}
										}

										adapter.changeDatas(searchbilldatas);
										if (searchbilldatas.size() == 0) {
											ToastUtils.showShort(
													MyPaymentActivity.this,
													"未搜索到相关数据");
										} else {
											// Pull-up stays on while rows remain: with totalSize
											// 25 and 20 rows loaded, 20 < 25 gives BOTH; at 25
											// rows it returns to pull-down only.
											if (searchbilldatas.size() < totalSize) {
												list_view.setMode(Mode.BOTH);
											} else {
												list_view.setMode(Mode.PULL_FROM_START);
											}
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.showShort(MyPaymentActivity.this,
											"未搜索到相关数据");
								}
							}
						}
					});
		}

	}
}
