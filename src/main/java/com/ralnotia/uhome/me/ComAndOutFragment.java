/*
 * Shows a paged, pull-to-refresh list whose server list is picked by the "type" argument.
 * newinstance stores the type, onCreateView reads it, builds the views and starts the first
 * refresh, and each refresh calls getData. getData requests page pageno, ten items per page. Its
 * callback either rolls pageno back to currentno on failure or commits it, then replaces or
 * extends out_datas and turns pull-up on only while fewer than totalSize items are loaded.
 */
package com.ralnotia.uhome.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.me.adapter.ComAndOutAdapter;
import com.ralnotia.uhome.me.model.ComAndOutModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：收件管理或访客
 */
public class ComAndOutFragment extends Fragment{

	// 数据接口
	private URLWebApi api = null;
	/**
	 * pageno is the page being requested and currentno the last page that loaded. Example: with
	 * page 2 shown, pull-up sets pageno to 3, and a failure puts it back to 2, so the next pull-up
	 * asks for page 3 again.
	 */
	private int pageno = 1;
	private int currentno = 1;
	/**
	 * Items from every page loaded so far, in order; page 1 empties it first.
	 */
	private List<ComAndOutModel> out_datas = new ArrayList<ComAndOutModel>();

	// UI基本组件
	private Context mcontext = null;
	private View root_view = null;
	private TextView isempty;

	// 控件组件
	private PullToRefreshListView list_view = null;
	private ComAndOutAdapter out_adapter = null;

	// 网络数据网上加载
	private HttpHandler<String> httphandler1;

	private int type = 0;// 为1是访客管理，为0是收件管理

	/**
	 * The type goes into the argument Bundle rather than a field, so it is still there when the
	 * system re-creates the fragment.
	 */
	public static ComAndOutFragment newinstance(int type) {

		ComAndOutFragment fragment = new ComAndOutFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		root_view = inflater.inflate(R.layout.item_comandout_fargment, container, false);
		mcontext = getActivity();
		// Requires creation through newinstance; a fragment without arguments has a null
		// getArguments() here.
		type = getArguments().getInt("type");
		initViews();
		// initEvents must run before the refresh below so the listener exists when the first load
		// starts.
		initEvents();
		// 开始网络加载数据
		list_view.setRefreshing();
		return root_view;
	}

	private void initEvents() {

		// Only pull-down at first; onSuccess turns on pull-up (BOTH) while more items remain on
		// the server.
		list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number moves ahead before the request; onFailure restores it from
				// currentno.
				pageno += 1;
				getData();
			}

		});
	}

	private void initViews() {
		isempty = (TextView) root_view.findViewById(R.id.isempty);
		api = new URLWebApi(mcontext);
		list_view = (PullToRefreshListView) root_view.findViewById(R.id.listview);
		out_adapter = new ComAndOutAdapter(mcontext, type);
		list_view.setAdapter(out_adapter);
	}

	public void getData() {

		// A request that is still running is cancelled, so two page loads never run at once.
		if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		HttpUtils http = new HttpUtils();
		String url = null;
		if (type == 0) {
			// 快递信息刷新url
			url = api.getParam("/1.0/ReleaseList?status=-1&page=" + pageno + "&" + "pagesize=10");
		} else {
			// 到访自己的访客信息刷新url
			url = api.getParam("/1.0/CallerList?status=-1&page=" + pageno + "&" + "pagesize=10");
		}
		// The empty hint is hidden while loading and shown again when a page-1 answer empties
		// the list or a load leaves no items.
		isempty.setVisibility(View.GONE);
		// The handle is kept so the next getData call can cancel this request.
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				list_view.onRefreshComplete();
				pageno = currentno;
				ToastUtils.HttpToast(error.getExceptionCode(), mcontext, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				list_view.onRefreshComplete();
				// The page counts as loaded once any answer arrives, even if the JSON later fails
				// to parse.
				currentno = pageno;
				// Page 1 replaces the list and later pages append. The clear happens before
				// resultCode is checked, and shows the empty hint until items are read.
				if (pageno == 1) {
					out_datas.clear();
					out_adapter.notifyDataSetChanged();
					isempty.setVisibility(View.VISIBLE);
				}
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String resultCode = obj.optJSONObject("result").optString("resultCode");
					// optInt gives 0 when totalSize is absent, which turns pull-up off below.
					int totalsize = obj.optJSONObject("result").optInt("totalSize");
					// Items are read only when resultCode is "0". Any other code leaves the
					// adapter and the empty hint as they are.
					if (resultCode.equals("0")) {
						JSONArray array = obj.optJSONArray("list");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								ComAndOutModel model = new ComAndOutModel();
								model.setDatas(array.getJSONObject(i));
								out_datas.add(model);
							}
						}
						// The adapter is handed the same accumulated list, not just the new page.
						out_adapter.changeDatas(out_datas);
						// Example: totalSize 25 gives 20 items after page 2, so BOTH stays on;
						// page 3 makes 25 and leaves only pull-down.
						if (out_datas.size() < totalsize) {
							list_view.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if (out_datas.size() == 0) {
							isempty.setVisibility(View.VISIBLE);
						} else {
							isempty.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
