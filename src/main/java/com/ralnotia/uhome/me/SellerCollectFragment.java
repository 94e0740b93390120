/*
 * Shows the user's collected sellers in a pull-to-refresh list that loads ten entries per page
 * from the server, gives each row a swipe-out delete button and opens the seller page on tap. The
 * refresh and load-more callbacks set pageno and call getData, which cancels any unfinished
 * request, fetches that page, replaces or extends mCollectSellers and turns load-more on only
 * while the list holds fewer entries than the server's total. The adapter wraps the same
 * mCollectSellers list that getData fills and removeCollectSeller shrinks, so every change goes
 * through that one list followed by an adapter update.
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
import com.ralnotia.uhome.me.adapter.SellerCollectAdapter;
import com.ralnotia.uhome.me.model.CollectSeller;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the list's refresh and load-more listener, so onRefresh and onLoadMore are
 * the entry points for loading data.
 */
public class SellerCollectFragment extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private View rootView;

    private Context mContext;
    private Dialog deletedialog;
    private PullToRefreshSwipeMenuListView swlvGoodCollect;
    private List<CollectSeller> mCollectSellers;
    private SellerCollectAdapter mCollectSellerAdapter;
    private TextView empty;
    private URLWebApi webApi;

    /**
     * pageno 要加载的页数
     */
    private int currentPage = 1;
    /**
     * pageno is the page the next request asks for, and currentPage keeps the last page that
     * loaded, so a failed request can roll pageno back. Example: after pages 1 and 2 load,
     * load-more raises pageno to 3; if that request fails, pageno returns to 2 and the next
     * load-more asks for 3 again.
     */
    private int pageno = 1;
    /**
     * Handle of the most recent list request, kept so getData can cancel it before starting a new
     * one.
     */
    HttpHandler<String> httphandler1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collect, container, false);
        // initView must run first, because initSellerCollectData reads mContext, mCollectSellers
        // and swlvGoodCollect, which initView sets.
        initView();
        initSellerCollectData();
        // In this class getData is called only from onRefresh and onLoadMore, so the list content
        // comes through those callbacks.
        swlvGoodCollect.showHeaderLoading();
        return rootView;
    }

    private void initView() {
        mContext = getActivity();
        deletedialog= Tool.createLoadingDialog(mContext);
        webApi=new URLWebApi(mContext);
        swlvGoodCollect = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.swlvGoodCollect);
        empty = (TextView) rootView.findViewById(android.R.id.empty);

        mCollectSellers = new ArrayList<CollectSeller>();
        // Every row gets exactly one menu item, so the click handler below sees index 0 for
        // delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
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
        swlvGoodCollect.setPullRefreshEnable(true);
        // Load-more stays off until a successful page shows the server holds more entries than the
        // list.
        swlvGoodCollect.setPullLoadEnable(false);
        swlvGoodCollect.setXListViewListener(this);
        // listener menu item click event
        swlvGoodCollect.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The menu position is passed unchanged as the index into mCollectSellers.
                        removeCollectSeller(position);
                        break;
                    default:
                        break;
                }
            }
        });
        swlvGoodCollect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false means the long press is not consumed.
                return false;
            }
        });
        swlvGoodCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The click position runs one ahead of mCollectSellers, so 1 is subtracted: a
                // click reported as position 1 opens element 0.
                CollectSeller item = mCollectSellers.get(position - 1);
                if (item != null) {

                    LogUtil.e("TGA", "跳转商品id=" + item.getId());
                    Intent intent = new Intent(
                            mContext,
                            SellerInfoActivity.class);
                    // The seller page receives the shop id under the key id, not the collection
                    // record id that is logged above.
                    intent.putExtra("id", item.getShop_id());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Deletes one collection record on the server by its id and removes it from the list only
     * after the server answers. A failure leaves the list as it was and shows an error toast.
     */
    public void removeCollectSeller(int removeposition) {
        // The object is captured here, and onSuccess removes it with remove(Object) rather than by
        // position.
        final CollectSeller seller = mCollectSellers.get(removeposition);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", seller.getId());
        String url=webApi.postParam("/1.0/customerCollectShops/deleteCollect");
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The loading dialog shown in onStart is dismissed on both outcomes.
                        deletedialog.dismiss();
                        LogUtil.i("结果", responseInfo.result.toString());
                        mCollectSellers.remove(seller);
                        mCollectSellerAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "删除收藏成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        deletedialog.dismiss();
                        ToastUtils.HttpToast(e.getExceptionCode(),mContext,0);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onStart() {
                        deletedialog.show();
                    }
                });
    }

    /**
     * The adapter gets the same list instance that getData and removeCollectSeller modify, so
     * notifying the adapter is enough to redraw it.
     */
    public void initSellerCollectData() {
        mCollectSellerAdapter = new SellerCollectAdapter(mContext, mCollectSellers);
        swlvGoodCollect.setAdapter(mCollectSellerAdapter);
    }

    /**
     * Loads page pageno with a page size of ten and merges the entries into mCollectSellers.
     */
    public void getData() {
        // A request still pending, meaning not failed, succeeded or cancelled, is cancelled first,
        // so only the newest request keeps running.
        if(httphandler1!=null){
            if(httphandler1.getState()!= HttpHandler.State.FAILURE &&
                    httphandler1.getState()!= HttpHandler.State.SUCCESS &&
                    httphandler1.getState()!= HttpHandler.State.CANCELLED)
            {
                httphandler1.cancel();
            }
        }

        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("/1.0/customerCollectShops?")
                .append("page=" ).append(pageno).append("&pagesize=10");
        String url=webApi.getParam(stringBuilder.toString());
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        httphandler1 = http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The page is recorded as loaded before parsing. Page 1 replaces the list, while
                // later pages append to it.
                currentPage = pageno;
                if (pageno == 1 && mCollectSellers != null) {
                    mCollectSellers.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int mTotalSize=jsonObject.getInt("total");
                    // A total of zero adds nothing and shows the empty text. Because page 1 has
                    // already cleared the list, the list ends up empty.
                    if (mTotalSize != 0) {
                        empty.setVisibility(View.GONE);
                        JSONArray arrayList = jsonObject.optJSONArray("arrayList");
                        for (int i=0; i < arrayList.length(); i++) {
                            CollectSeller seller = new CollectSeller();
                            seller.setDatas(arrayList.getJSONObject(i));

                            mCollectSellers.add(seller);
                        }

                    } else {
                        empty.setText("暂无收藏商家");
                        empty.setVisibility(View.VISIBLE);
                    }

                    swlvGoodCollect.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
                    swlvGoodCollect.stopRefresh();
                    swlvGoodCollect.stopLoadMore();
                    mCollectSellerAdapter.changeDatas(mCollectSellers);
                    // Load-more stays available only while the list holds fewer entries than the
                    // server total. With a total of 25, page 1 leaves 10 entries and enables it,
                    // and page 3 reaches 25 and disables it.
                    if(mCollectSellers.size() < mTotalSize)
                    {
                        swlvGoodCollect.setPullLoadEnable(true);
                    }
                    else {
                        swlvGoodCollect.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    swlvGoodCollect.stopRefresh();
                    swlvGoodCollect.stopLoadMore();
                    mCollectSellerAdapter.notifyDataSetChanged();
                    empty.setText("加载失败");
                    empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                swlvGoodCollect.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
                swlvGoodCollect.stopRefresh();
                swlvGoodCollect.stopLoadMore();
                // Rolls pageno back to the last page that loaded, which undoes the increment from
                // onLoadMore.
                pageno = currentPage;
                empty.setText("加载失败");
                empty.setVisibility(View.VISIBLE);
                ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels for this screen; for example, 70 dp at density
     * 2.0 gives 140 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1, which getData treats as a full replacement
        // of the list.
        pageno=1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after pageno; getData rolls pageno back if the request fails.
        pageno++;
        getData();
    }
}
