/*
 * Shows the user's collected goods in a pull-to-refresh list, loads them from the server ten at a
 * time, and lets the user delete an entry from a swipe menu. onRefresh and onLoadMore set the page
 * number and call getData. getData's callback fills mCollectGoods, the same list the adapter
 * displays, and turns load-more on or off against the server's total. pageno is the page being
 * requested and currentPage is the last page that loaded, so a failed request can fall back.
 * Deletion posts the entry's id and removes the entry locally only in the request's success
 * callback.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.ralnotia.uhome.components.swipemenulistview.SwipeMenu;
import com.ralnotia.uhome.components.swipemenulistview.SwipeMenuCreator;
import com.ralnotia.uhome.components.swipemenulistview.SwipeMenuItem;
import com.ralnotia.uhome.components.swipemenulistview.pulltorefresh.RefreshTime;
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.me.adapter.GoodCollectAdapter;
import com.ralnotia.uhome.me.model.CollectGood;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodCollectFragment extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener{

	private PullToRefreshSwipeMenuListView swlvGoodCollect;
	private List<CollectGood> mCollectGoods;
	private GoodCollectAdapter mCollectGoodAdapter;

	private View rootView;
	private Context mContext;
	private Dialog deletedialog;
	private TextView empty;

	/**
	 * Handle of the latest list request, kept so getData can cancel a request that is still
	 * running before it starts a new one.
	 */
	HttpHandler<String> httphandler1;
	private URLWebApi webApi;
	/**
	 * Page number of the last successful load, copied back into pageno when a request fails.
	 */
	private int currentPage = 1;
	/**
	 * Page number that the next getData call will request, starting at 1.
	 */
	private int pageno = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_collect, container, false);
		initView();
		initGoodCollectData();
		swlvGoodCollect.showHeaderLoading();
		return rootView;
	}

	private void initView() {
		mContext = getActivity();
		deletedialog = Tool.createLoadingDialog(mContext);
		webApi = new URLWebApi(mContext);

		swlvGoodCollect = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.swlvGoodCollect);
		empty = (TextView) rootView.findViewById(android.R.id.empty);

		mCollectGoods = new ArrayList<CollectGood>();
		// Gives each row's swipe menu a single delete item, so that item has index 0, the case
		// handled in the menu click listener.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
						63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(70));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		swlvGoodCollect.setMenuCreator(creator);
		//设置下拉刷新的监听
		swlvGoodCollect.setPullRefreshEnable(true);
		// Load-more stays off until a response shows that the server holds more items than the
		// list has.
		swlvGoodCollect.setPullLoadEnable(false);
		swlvGoodCollect.setXListViewListener(this);



		// 编辑列表项的点击事件
		swlvGoodCollect.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					removeCollectGood(position);
					break;

				default:
					break;
				}
			}
		});

		// 设置列表项长按事件
		swlvGoodCollect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				return false;
			}
		});
		// 设置列表项的点击事件
		swlvGoodCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The click position counts one row ahead of the data index, so position 1 opens
				// mCollectGoods[0].
				CollectGood good = mCollectGoods.get(position - 1);
				if(good != null){
					Intent intent = new Intent(mContext, GoodDetailActivity.class);
					intent.putExtra("goodid", good.getGoods_id());
					intent.putExtra("from", "collect");
					mContext.startActivity(intent);
				}

			}
		});


	}
	/**
	 * 删除收藏
	 */
	public void removeCollectGood(int removeposition){
		// The entry is captured before the request, so the success callback removes that exact
		// entry even if the list has changed in the meantime.
		final CollectGood good = mCollectGoods.get(removeposition);
		RequestParams params = new RequestParams();						
		params.addBodyParameter("id", good.getId());					
		LogUtil.e("删除的id","删除" + good.getId());
		String url =webApi.postParam("/1.0/customerCollectGoods/deleteCollect");	
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			//成功执行
			public void onSuccess(ResponseInfo<String> responseInfo) {
				deletedialog.dismiss();
				LogUtil.i("结果", responseInfo.result.toString());
				// Removes the captured object rather than an index, then tells the adapter to
				// redraw.
				mCollectGoods.remove(good);
				mCollectGoodAdapter.notifyDataSetChanged();		
				Toast.makeText(mContext, "删除收藏成功", Toast.LENGTH_LONG).show();							
			}
			//连接开始
			@Override
			public void onStart() {
				// The loading dialog is shown when the request starts and dismissed in both the
				// success and failure callbacks.
				deletedialog.show();							
			}
			/**
			 * 失败执行方法		
			 */
			@Override
			public void onFailure(HttpException error, String msg) {
				deletedialog.dismiss();							
				ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
			}
		});			
	}

	public void initGoodCollectData() {
		mCollectGoodAdapter = new GoodCollectAdapter(mContext,mCollectGoods);
		swlvGoodCollect.setAdapter(mCollectGoodAdapter);

	}

	/**
	 * 获取数据
	 */
	public void getData() {
		// A request counts as still running unless its state is FAILURE, SUCCESS or CANCELLED;
		// only then is it cancelled, so a late response cannot overwrite the newer one.
		if (httphandler1!=null) {
			if (httphandler1.getState()!=HttpHandler.State.FAILURE&&httphandler1.getState()!=HttpHandler.State.SUCCESS&&httphandler1.getState()!=HttpHandler.State.CANCELLED) {
				httphandler1.cancel();
			}	
		}
		StringBuilder  param = new StringBuilder();
		param.append("/1.0/customerCollectGoods?");
		// The page comes from pageno and the size is fixed at 10, which the load-more check below
		// relies on.
		param.append("page=").append(pageno);
		param.append("&pagesize=10");
		String url = webApi.getParam(param.toString());
		HttpUtils http = new HttpUtils();
		//连接开始
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			//成功执行
			public void onSuccess(ResponseInfo<String> responseInfo) {
					// Records the page as loaded, and for page 1 clears the old entries so a
					// refresh replaces the list instead of adding to it.
					currentPage = pageno;
					if (pageno == 1 && mCollectGoods!=null) 
					mCollectGoods.clear();

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(responseInfo.result);
						int mTotalSize = jsonObject.getInt("total");

						// A total of zero shows the empty-state text instead of parsing the array;
						// otherwise each element becomes a CollectGood appended to the shared
						// list.
						if (mTotalSize != 0) {
							empty.setVisibility(View.GONE);
							JSONArray arrayList = jsonObject.optJSONArray("arrayList");
							for (int i = 0; i < arrayList.length(); i++) {
								//获取收藏信息的response 
								CollectGood good = new CollectGood();
								good.setDatas(arrayList.getJSONObject(i));
								mCollectGoods.add(good);
							}
						} else {
							empty.setText("暂无收藏商品");
							empty.setVisibility(View.VISIBLE);

						}
						swlvGoodCollect.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
						swlvGoodCollect.stopRefresh();
						swlvGoodCollect.stopLoadMore();
						// Hands the updated list to the adapter after the pull header and footer
						// are stopped.
						mCollectGoodAdapter.changeDatas(mCollectGoods);
						
						// Example: total 25 gives 10 items after page 1, so load-more turns on;
						// after page 3 the list holds 25, so it turns off.
						if(mCollectGoods.size() < mTotalSize){
							swlvGoodCollect.setPullLoadEnable(true);
						}else{
							swlvGoodCollect.setPullLoadEnable(false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			/**		
			 * 失败执行方法		
			 */
			@Override
			public void onFailure(HttpException error, String msg) {
				swlvGoodCollect.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
				swlvGoodCollect.stopRefresh();
				swlvGoodCollect.stopLoadMore();
				// Rolls back the page increment from onLoadMore. Example: currentPage 2, load-more
				// sets pageno to 3, the request fails and pageno returns to 2, so the next
				// load-more asks for page 3 again.
				pageno = currentPage ;
				empty.setText("加载失败");
				empty.setVisibility(View.VISIBLE);
				ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
			}

		});

	}

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Scales by the display density and truncates to int; at density 2.0, 70 dp gives 140 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Going back to page 1 makes the success callback clear the list before it fills it.
		pageno = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Requests the next page; the failure callback resets this if the load fails.
		pageno++;
		getData();
	}

}
