/*
 * Shows the user's shipping addresses in a pull-to-refresh list, fetched as a JSON array from
 * "/1.0/orderAddress" and parsed into AddressModel rows that the adapter holds. A fetch runs on
 * create, on each pull-down, and after the add-address screen returns. Tapping a row opens the
 * detail screen with request code 2. Its delete, set-default or update result is applied directly
 * to the adapter's list, with no new request. Each new fetch first cancels a previous request that
 * has not finished, so only the latest response fills the list.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Intent;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.components.SuperSwipeRefreshLayout;
import com.ralnotia.uhome.me.model.AddressModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收货地址
 */
public class MyShippingAddressActivity extends CommonActivity {


    private Button btnAddAddress = null;
    private ListView listview = null;
    /**
     * Holds the displayed rows in its inherited list field; onActivityResult edits that list in
     * place and then calls notifyDataSetChanged.
     */
    private Adapter adpter = null;
    /**
     * Kept apart from the literal 2 used for the detail screen, so onActivityResult can tell a
     * finished add (full reload) from a finished edit (local patch).
     */
    private static final int ADD_ADDRESS_CODE = 101;    // 跳转新增收货地址请求码

    private static final String TAG = "MyShippingAdressActivity";

    //下拉控件
    private SuperSwipeRefreshLayout swipe_container;
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;

    private URLWebApi webApi;

    /**
     * Handle of the latest list request, kept only so loadDatas can cancel it if it is still
     * running.
     */
    private HttpHandler<String> httphandler1;   // 数据请求

    /**
     * Set to null after the first response, success or failure, so only the first load shows this
     * dialog; later pull-to-refresh loads rely on the header indicator instead.
     */
    private Dialog loadingDialog;   // 数据加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshippingadress);
        findtop("我的收货地址");

        // Must run before loadDatas, because loadDatas uses webApi, loadingDialog, the adapter and
        // swipe_container, which are all created in initViews.
        initViews();
        initEvents();
        loadDatas();
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // The button is matched by reference, so only the instance found in initViews triggers the
        // add screen.
        if (v == btnAddAddress) {
            Intent addIntent = new Intent(this, com.ralnotia.uhome.me.AddAdressActivity.class);
            // The result returns with ADD_ADDRESS_CODE, and onActivityResult then refetches the
            // whole list.
            this.startActivityForResult(addIntent, ADD_ADDRESS_CODE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 编辑返回
        if (requestCode == 2) {
            switch (resultCode) {
                case AddressInfoActivity.DELETE://删除
                    // Only the row whose id equals the returned "id" is removed; the loop stops at
                    // the first match.
                    String delete_id = data.getStringExtra("id");
                    if (adpter.list != null) {
                        for (int i = 0; i < adpter.list.size(); i++) {
                            AddressModel model = (AddressModel) adpter.list.get(i);
                            if (model.getId().equals(delete_id)) {
                                // The break is needed because removing while indexing shifts later
                                // rows down one place, so continuing the loop would skip the next
                                // row.
                                adpter.list.remove(model);
                                break;
                            }
                        }
                    }
                    break;
                case AddressInfoActivity.SETDEFAULT://更新默认的地址
                    String setdefault_id = data.getStringExtra("id");
                    if (adpter.list != null) {
                        for (int i = 0; i < adpter.list.size(); i++) {
                            AddressModel model = (AddressModel) adpter.list.get(i);
                            if (model.getId().equals(setdefault_id)) {
                                // Every row is rewritten, so the match becomes "1" and all others
                                // become "0". For ids [a,b,c] with "b" returned, the flags become
                                // 0,1,0, and at most one default shows unless ids repeat.
                                model.setIs_default("1");
                            } else {
                                model.setIs_default("0");
                            }
                        }
                    }
                    break;
                case AddressInfoActivity.UPDATA://更新地址
                    // The edited address comes back whole under "editmodel" and replaces the row
                    // with the same id.
                    AddressModel addressModel = (AddressModel) data.getExtras().getSerializable("editmodel");
                    if (adpter.list != null) {
                        for (int i = 0; i < adpter.list.size(); i++) {
                            AddressModel model = (AddressModel) adpter.list.get(i);
                            if (model.getId().equals(addressModel.getId())) {
                                adpter.list.remove(model);
                                // Reinserting at index i keeps the row's position. For [A,B,C]
                                // with B edited at i=1, removal gives [A,C] and the insert gives
                                // [A,B',C].
                                adpter.list.add(i, addressModel);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs for every result under request code 2, including ones that match no case and
            // leave the list unchanged.
            adpter.notifyDataSetChanged();

        } else if (requestCode == ADD_ADDRESS_CODE) { // 新增地址完成重新请求加载数据

            // The returned data is not read here; the new address appears only through this
            // refetch.
            loadDatas();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initEvents() {
        btnAddAddress.setOnClickListener(onclick);
    }

    private void initViews() {
        webApi = new URLWebApi(this);

        // Created once per activity. loadDatas later nulls it after the first response.
        loadingDialog = Tool.createLoadingDialogCanCancle(this);

        btnAddAddress = (Button) findViewById(R.id.btn_add_address);
        listview = (ListView) findViewById(R.id.list_view);

        adpter = new Adapter();
        // The adapter is attached empty; rows arrive only when loadDatas calls changeDatas.
        listview.setAdapter(adpter);

        swipe_container = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_container);
        //自定义的Header
        View headerView = LayoutInflater.from(mcontext).inflate(
                R.layout.layout_head, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        // Idle header state: hint text and down arrow visible, spinner hidden. onPullEnable
        // restores this state on later pulls.
        textView.setText("下拉刷新");
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.down_arrow);
        progressBar.setVisibility(View.GONE);
        swipe_container.setHeaderView(headerView);
        swipe_container
                .setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Switches the header to its busy state. Both request callbacks end it
                        // with setRefreshing(false), but neither resets this text.
                        textView.setText("正在刷新");
                        imageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadDatas();
                    }

                    @Override
                    public void onPullEnable(boolean enable) {
                        progressBar.setVisibility(View.GONE);
                        // enable reports whether the pull has passed the release point; the arrow
                        // turns 180 degrees to show that releasing will refresh.
                        textView.setText(enable ? "松开刷新" : "下拉刷新");
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setRotation(enable ? 180 : 0);
                    }

                    @Override
                    public void onPullDistance(int distance) {
                        // 滑动距离的回调
                    }
                });

    }

    private void loadDatas() {
        // The request is cancelled only while it is pending or running, that is, in none of the
        // FAILURE, SUCCESS or CANCELLED states. A finished handler is simply replaced.
        if (httphandler1 != null
                && (httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1
                .getState() != HttpHandler.State.CANCELLED)) {
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/1.0/orderAddress");
        // webApi.get turns the relative API path into the URL that is requested.
        String url = webApi.get(urlBuilder.toString());
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Nulling the field makes later loads skip both show and dismiss.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                swipe_container.setRefreshing(false);
                try {
                    // The body must be a top-level JSON array. Each element becomes one
                    // AddressModel through setDatas.
                    JSONArray array = new JSONArray(responseInfo.result.toString());
                    ArrayList<AddressModel> list = new ArrayList<AddressModel>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        AddressModel model = new AddressModel();
                        model.setDatas(object);
                        list.add(model);
                    }

                    // The list is swapped only after every element parses. A JSONException partway
                    // leaves the previous rows on screen and only shows a toast.
                    adpter.changeDatas(list);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            e1.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onStart() {
                // Runs when the request starts, so the dialog appears only on loads before the
                // first response.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                swipe_container.setRefreshing(false);
                // The exception code is passed to ToastUtils.HttpToast, which chooses the message;
                // the list keeps its current rows.
                ToastUtils.HttpToast(exception.getExceptionCode(), MyShippingAddressActivity.this, 0);
            }


        });

    }


    /**
     * Renders AddressModel rows from the inherited list and opens the detail screen when a row is
     * tapped.
     */
    private class Adapter extends CommonListAdapter {

        @Override
        public View bindView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // A fresh row is inflated when there is no view to reuse or the view carries no
            // ViewHolder tag. Otherwise the cached child views are reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(MyShippingAddressActivity.this).inflate(R.layout.item_address, null);

                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);

                holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
                holder.Rlayout = (RelativeLayout) convertView.findViewById(R.id.rlayout);
                holder.default_icon = (ImageView) convertView.findViewById(R.id.default_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AddressModel model = (AddressModel) list.get(position);
            holder.tvName.setText(model.getReceiver());
            holder.tvNumber.setText(model.getReceiver_mobile());

            // "1" marks the default address, the same flag value onActivityResult writes for
            // set-default.
            if (model.getIs_default().equals("1")) {
                holder.default_icon.setVisibility(View.VISIBLE);
                holder.tvText.setText("[默认]" + model.getAddress_province()
                        + model.getAddress_city() + model.getAddress_county()
                        + model.getAddress_detail());
                // Both branches set every background, text color and icon visibility, because a
                // recycled view may still carry the other style. A former default row would
                // otherwise stay white-on-color.
                convertView.setBackgroundColor(getResources().getColor(R.color.addressback));
                holder.Rlayout.setBackgroundColor(getResources().getColor(R.color.addressback));
                holder.tvName.setTextColor(Color.WHITE);
                holder.tvNumber.setTextColor(Color.WHITE);
                holder.tvText.setTextColor(Color.WHITE);
            } else {
                holder.default_icon.setVisibility(View.GONE);
                holder.tvText.setText(model.getAddress_province() + model.getAddress_city()
                        + model.getAddress_county() + model.getAddress_detail());
                convertView.setBackgroundColor(Color.WHITE);
                holder.Rlayout.setBackgroundColor(Color.WHITE);
                holder.tvName.setTextColor(getResources().getColor(R.color.addresstext));
                holder.tvNumber.setTextColor(getResources().getColor(R.color.addresstext1));
                holder.tvText.setTextColor(getResources().getColor(R.color.addresstext2));
            }
            // A new listener is bound on each call, so a recycled view always opens the model
            // currently at this position.
            convertView.setOnClickListener(new IListener(model));
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvNumber;
            RelativeLayout Rlayout;
            ImageView default_icon;
            TextView tvText;
        }

        /**
         * Captures one row's model and sends it as the Serializable "data" extra to the detail
         * screen.
         */
        class IListener implements View.OnClickListener {
            AddressModel model;

            public IListener(AddressModel model) {
                super();
                this.model = model;
            }

            @Override
            public void onClick(View arg0) {
                Intent infointent = new Intent(MyShippingAddressActivity.this, com.ralnotia.uhome.me.AddressInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", model);
                infointent.putExtras(bundle);
                // Request code 2 routes the detail screen's result to the in-place update branch
                // of onActivityResult.
                MyShippingAddressActivity.this.startActivityForResult(infointent, 2);        // 编辑收获地址
            }

        }
    }
}
