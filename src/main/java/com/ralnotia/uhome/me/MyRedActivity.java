/*
 * Shows the user's red packets in a pull-to-refresh list loaded ten per page. Pull-down and
 * pull-up both call httpGetData, with pageno set to 1 or advanced by one. Each response appends
 * rows to red_datas, the same list given to the adapter, and then the adapter is notified. current
 * holds the last page that loaded, so a failed request can restore pageno.
 */
package com.ralnotia.uhome.me;

import android.os.Bundle;
import android.widget.ListView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.me.adapter.MyRedAdapter;
import com.ralnotia.uhome.order.model.RedModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedActivity extends CommonActivity {

	private PullToRefreshListView mylistview;

	private MyRedAdapter red_adapter;

	private URLWebApi webapi;

	/**
	 * pageno is the page requested next; current is the last page that loaded.
	 */
	private int pageno = 1;
	private int current = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myred);
		findtop("红包");
		initViews();
		initEvents();
		// Starts the first page 1 load as soon as the screen is built.
		mylistview.setRefreshing();
	}

	private void initEvents() {
		mylistview.setMode(Mode.PULL_FROM_START);
		mylistview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno = 1;
				httpGetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno++;
				httpGetData();
			}
		});
	}

	private ArrayList<RedModel> red_datas = new ArrayList<RedModel>();

	private void initViews() {
		webapi = new URLWebApi(mcontext);
		mylistview = (PullToRefreshListView) findViewById(R.id.mylistview);
		red_adapter = new MyRedAdapter(mcontext);
		mylistview.getRefreshableView().setAdapter(red_adapter);
		// The adapter keeps this list, so rows added later appear after notifyDataSetChanged.
		red_adapter.changeDatas(red_datas);
	}

	/**
	 * @return: void
	 * @Description: TODO(请求红包)
	 */
	private void httpGetData() {
		HttpUtils http = new HttpUtils();
		String url = webapi.getParam("/1.0/redPacket/redIndex?page=" + pageno + "&pagesize=10");
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				mylistview.onRefreshComplete();
				// Undoes the increment made by pull-up, so the next pull-up asks for the same page
				// again.
				pageno = current;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mylistview.onRefreshComplete();
				current = pageno;
				// Page 1 replaces the list rather than appending to it.
				if (pageno == 1) {
					red_datas.clear();
				}
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					JSONObject result = obj.optJSONObject("result");
					// Success is resultCode "1" here; any other code shows the server's
					// resultMessage instead.
					if (result.optString("resultCode").equals("1")) {
						int totalSize = result.optInt("totalSize");
						JSONArray array = obj.optJSONArray("list");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								RedModel model = new RedModel();
								model.setDatas(array.getJSONObject(i));
								red_datas.add(model);
							}
						}
						if (totalSize == 0) {
							ToastUtils.showShort(mcontext, "暂无数据");
						}
						// With totalSize 23, two pages give 20 rows and enable pull-up; the third
						// page brings the count to 23 and turns it off.
						if (red_datas.size() < totalSize) {
							mylistview.setMode(Mode.BOTH);
						}else{
							mylistview.setMode(Mode.PULL_FROM_START);
						}
					} else {
						ToastUtils.showShort(mcontext, result.optString("resultMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not parsing succeeded, so a cleared page 1 list is still
					// shown.
					red_adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
