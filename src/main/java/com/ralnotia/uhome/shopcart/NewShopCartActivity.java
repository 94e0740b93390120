/*
 * Shows the user's shopping cart as sellers with their goods beneath them, lets the user check
 * items, change quantities, delete items and go on to order confirmation. requestMyShopCart
 * fetches the cart, initShopCartData turns the JSON into parentSellerList, and every later step
 * reads or edits that one list. Checkbox callbacks from the adapter and the select-all box change
 * the checked flags, then reFlashGridView recomputes the displayed total. The list's
 * pull-to-refresh mode doubles as the edit-mode flag: PULL_FROM_START is normal mode and DISABLED
 * is edit mode. A successful delete, or a successful order, clears the list and refreshes it,
 * which reloads the cart.
 */
package com.ralnotia.uhome.shopcart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshExpandableListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.model.ErrorMessage;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.main.goods.model.DistributionMode;
import com.ralnotia.uhome.main.goods.model.ShopCart;
import com.ralnotia.uhome.order.SureOrderActivity;
import com.ralnotia.uhome.order.model.Seller;
import com.ralnotia.uhome.shopcart.adapter.ShopCartExpandListViewAdapter;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's onCheckedChanged callbacks so that checkbox taps and quantity changes
 * inside rows come back here to update shared state and the total.
 */
public class NewShopCartActivity extends CommonActivity implements ShopCartExpandListViewAdapter.onCheckedChanged {
    private CheckBox rb_select_all;
    private LinearLayout all_words;
    private TextView tv_shopcart_price;
    private Button btnSettleUpBill;//提交
    private Button btnDeletelShopcart;
    private LinearLayout no_data;//无数据
    private Button btnChange;
    private LinearLayout listview_ll;
    /**
     * The working copy of the cart, grouped by seller. It is rebuilt on each load, handed to each
     * new adapter, and walked by every total, selection and submit check.
     */
    private ArrayList<Seller> parentSellerList = new ArrayList<Seller>();
    private PullToRefreshExpandableListView listview;

    /**
     * Replaced with a new instance on each successful parse, so the callbacks that use it are
     * meant to run only after the first load.
     */
    private ShopCartExpandListViewAdapter shopadapter;
    /**
     * Shown while an update or delete request is in flight and dismissed in those requests'
     * success and failure handlers.
     */
    private Dialog loadingDialog;
    private URLWebApi webApi;

    /**
     * initViews must run before initEvents, because the listeners are attached to views that
     * initViews looks up. The first cart request follows once both have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newshopcart);
        findtop("购物车");
        initViews();
        initEvents();
        requestMyShopCart();
    }


    private void initEvents() {
        btnSettleUpBill.setOnClickListener(onclick);
        btnDeletelShopcart.setOnClickListener(onclick);
        btnChange.setOnClickListener(onclick);
        rb_select_all.setOnClickListener(onclick);
        // Pull from the top only. onMyClick switches this to DISABLED for edit mode and checks it
        // to tell the two modes apart.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                requestMyShopCart();
            }
        });
    }

    /**
     * Asynchronous GET of the cart. Success with a usable body hands off to initShopCartData. An
     * empty body, or one that is only a byte-order mark followed by an empty JSON array, shows the
     * empty state instead.
     */
    public void requestMyShopCart() {
        HttpUtils http = new HttpUtils();
        String url = webApi.get("/1.0/myCart");
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends the pull-to-refresh animation whatever the body holds, so a refresh started
                // by a pull or by setRefreshing always finishes.
                listview.onRefreshComplete();
                String shopcartdata = responseInfo.result;
                // Hides the edit button while the cart is empty, so edit mode cannot be entered
                // with nothing in the list.
                if (shopcartdata != null && !shopcartdata.equals("") && !shopcartdata.equals("\ufeff[]")) {
                    no_data.setVisibility(View.GONE);
                    btn_right.setVisibility(View.VISIBLE);
                    listview_ll.setVisibility(View.VISIBLE);
                    initShopCartData(shopcartdata);
                } else {
                    no_data.setVisibility(View.VISIBLE);
                    btn_right.setVisibility(View.GONE);
                    listview_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure, the old list and visibility stay as they were. Only the spinner
                // stops and a toast is shown for the error code.
                listview.onRefreshComplete();
                ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);
                LogUtil.e("TAG", msg);

            }
        });
    }

    /**
     * Expects an object with a "list" array. Each entry has an "obj" holding shop_id, shopName,
     * shopState and an optional deliveryInfo array, plus a "goodslist" array of items. Parse
     * errors and an empty list both switch to the empty state. The adapter is still rebuilt, so
     * the view matches whatever sellers were parsed before the failure.
     */
    private void initShopCartData(String result) {
        // Cleared first so a reload replaces the cart rather than appending to it. A partial parse
        // therefore leaves only the sellers read before the failing entry.
        parentSellerList.clear();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray arrayList = object.getJSONArray("list");
            if (arrayList != null && arrayList.length() > 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    Seller seller = new Seller();
                    JSONObject seller_obj = arrayList.getJSONObject(i).getJSONObject("obj");
                    String shopid = seller_obj.getString("shop_id");
                    String name = seller_obj.getString("shopName");
                    seller.setShop_id(shopid);
                    seller.setShopName(name);
                    String shopstatus = seller_obj.getString("shopState");
                    seller.setShopState(shopstatus);
                    // A fresh load always starts with nothing checked. Select-all is reset to
                    // match further down.
                    seller.setChecked(false);

                    JSONArray deliverarray = seller_obj.optJSONArray("deliveryInfo");
                    if (deliverarray != null && deliverarray.length() > 0) {
                        ArrayList<DistributionMode> dismodes = new ArrayList<DistributionMode>();
                        for (int k = 0; k < deliverarray.length(); k++) {
                            DistributionMode dmode = new DistributionMode();
                            dmode.setDatas(deliverarray.getJSONObject(k));
                            dismodes.add(dmode);
                        }
                        seller.setDeliveryInfo(dismodes);
                    }
                    JSONArray shoparray = arrayList.getJSONObject(i).getJSONArray("goodslist");
                    if (shoparray != null && shoparray.length() > 0) {
                        ArrayList<ShopCart> childGoodList = new ArrayList<ShopCart>();
                        for (int j = 0; j < shoparray.length(); j++) {
                            ShopCart shopcart = new ShopCart();
                            shopcart.setDatas(shoparray.getJSONObject(j));
                            shopcart.setChecked(false);
                            // Each item gets its seller's delivery modes, so a cloned item still
                            // carries them when it is passed to the order screen.
                            shopcart.setDeliveryInfo(seller.getDeliveryInfo());
                            double price = 0;
                            // A group-buy price wins only when it is non-empty, not the text
                            // "null" and not zero. Otherwise the normal price is used. For
                            // example, group "8.5" with normal "10" gives 8.5, while group "0"
                            // falls back to 10.
                            if (!shopcart.getGroup_buy_price().equals("") && !shopcart.getGroup_buy_price().equals("null") && StringUtil.toDouble(shopcart.getGroup_buy_price()) != 0) {
                                price = StringUtil.toDouble(shopcart.getGroup_buy_price());
                            } else {
                                price = StringUtil.toDouble(shopcart.getGood_price());
                            }
                            // Line total is quantity times unit price, rounded to 2 places. For
                            // example, number "3" at 8.5 gives 25.5.
                            double total = StringUtil.round(StringUtil.toInt(shopcart.getNumber()) * price, 2);
                            shopcart.setItemSumMoney(total);
                            childGoodList.add(shopcart);
                        }
                        seller.setChildlistview(childGoodList);
                    }

                    parentSellerList.add(seller);
                }
            } else {
                // Reached when "list" is present but empty. The refresh callback has already shown
                // the list container, so it is hidden again here.
                no_data.setVisibility(View.VISIBLE);
                btn_right.setVisibility(View.GONE);
                listview_ll.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            no_data.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.GONE);
            listview_ll.setVisibility(View.GONE);

        }
        // A new adapter is built on every load, including the failure path. The checked-change
        // listener must be set again on each one, or row taps would stop reaching this activity.
        shopadapter = new ShopCartExpandListViewAdapter(mcontext, parentSellerList);
        listview.getRefreshableView().setAdapter(shopadapter);
        shopadapter.setOnCheckedChanged(NewShopCartActivity.this);
        expandExpandListView(listview.getRefreshableView());
        // Keeps select-all in line with the unchecked state just given to every seller and item.
        rb_select_all.setChecked(false);

        reFlashGridView();

    }

    private void reFlashGridView() {
        double total_price = 0.0d;
        for (Seller seller : parentSellerList) {
            for (ShopCart shopcart : seller.getChildlistview()) {
                int stock = StringUtil.toInt(shopcart.getStock());
                if (shopcart.isChecked()) {
                    if (stock > 0) {
                        total_price = StringUtil.add(total_price, shopcart.getItemSumMoney());
                    }
                }
            }
        }
        tv_shopcart_price.setText(new StringBuilder().append(this.getResources().getString(R.string.money_unit)).append(Util.getNotE(total_price)).toString());
    }

    /**
     * Opens every seller group so items are visible without tapping. It runs right after
     * setAdapter, while every group is still collapsed, so the visible-item count matches the
     * group count.
     */
    private void expandExpandListView(ExpandableListView listview) {
        int intgroupCount = listview.getCount();
        for (int i = 0; i < intgroupCount; i++) {
            listview.expandGroup(i);
        }
    }


    /**
     * webApi is created here and is needed before the first request in onCreate. Passing null to
     * setGroupIndicator removes the default expand arrow from seller rows.
     */
    private void initViews() {
        webApi = new URLWebApi(mcontext);
        btn_right.setText("编辑全部");
        loadingDialog = Tool.createLoadingDialog(mcontext);
        listview = (PullToRefreshExpandableListView) findViewById(R.id.listview);
        listview.getRefreshableView().setGroupIndicator(null);
        rb_select_all = (CheckBox) findViewById(R.id.rb_select_all);
        all_words = (LinearLayout) findViewById(R.id.all_words);
        tv_shopcart_price = (TextView) findViewById(R.id.tv_shopcart_price);
        btnSettleUpBill = (Button) findViewById(R.id.btnSettleUpBill);
        btnDeletelShopcart = (Button) findViewById(R.id.btnDeletelShopcart);
        no_data = (LinearLayout) findViewById(R.id.no_data);
        listview_ll = (LinearLayout) findViewById(R.id.listview_ll);
        btnChange = (Button) findViewById(R.id.btnChange);
    }


    /**
     * Called with an item whose checkbox changed. It recomputes its seller's flag as checked only
     * when every item of that seller is checked. The select-all box is checked only when every
     * seller ends up checked, and the total is redrawn.
     */
    @Override
    public void GroupNotify(boolean isChecked, ShopCart adapter_shopcart) {
        boolean all_isselect = true;
        for (Seller seller : parentSellerList) {
            if (seller.getShop_id().equals(adapter_shopcart.getShop_id())) {
                boolean isallselect = true;
                for (ShopCart shopcart : seller.getChildlistview()) {
                    if (!shopcart.isChecked()) {
                        isallselect = false;
                    }
                }
                seller.setChecked(isallselect);
            }

            if (!seller.isChecked()) {
                all_isselect = false;
            }
        }

        rb_select_all.setChecked(all_isselect);
        reFlashGridView();

    }

    /**
     * Called with a seller whose checkbox changed. It pushes isChecked down to all of that
     * seller's items. Select-all is worked out from each seller's checked flag as it stands when
     * the loop reaches it, and the total is redrawn.
     */
    @Override
    public void ChildNotify(boolean isChecked, Seller adapter_seller) {
        boolean all_isselect = true;
        for (Seller seller : parentSellerList) {
            if (!seller.isChecked()) {
                all_isselect = false;
            }
            if (seller.getShop_id().equals(adapter_seller.getShop_id())) {
                for (ShopCart shopcart : seller.getChildlistview()) {
                    shopcart.setChecked(isChecked);
                }
            }
        }
        rb_select_all.setChecked(all_isselect);
        reFlashGridView();
    }

    /**
     * type is added to the current quantity, so number "2" with type -1 sends "1". Local quantity
     * and line total change only after the server answers with error code "0". On any other code,
     * parse error or failure, only the dialog is closed.
     */
    @Override
    public void updateRemoteNumberByid(final ShopCart updateshopcart, int type) {
        String zonghe = String.valueOf(Integer.valueOf(updateshopcart.getNumber()) + Integer.valueOf(type));
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("goods_num", zonghe);
        params.addBodyParameter("goods_id", updateshopcart.getGood_id());
        params.addBodyParameter("id", updateshopcart.getId());
        String url = webApi.postParam("/1.0/myCart/updateCart");
        loadingDialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                ErrorMessage message = new ErrorMessage();
                try {
                    JSONObject value = new JSONObject(responseInfo.result.toString());
                    message.setDatas(value);
                    if (message.getErrorCode().equals("0")) {
                        double price = 0;
                        if (!updateshopcart.getGroup_buy_price().equals("") && !updateshopcart.getGroup_buy_price().equals("null") && StringUtil.toDouble(updateshopcart.getGroup_buy_price()) != 0) {
                            price = StringUtil.toDouble(updateshopcart.getGroup_buy_price());
                        } else {
                            price = StringUtil.toDouble(updateshopcart.getGood_price());
                        }
                        // Uses the same price rule as initShopCartData, so the new line total
                        // matches what a reload would compute. For example, 4 at 10 gives 40.
                        double order_price_sum = Integer.parseInt(zonghe) * price;
                        double totalMoney = StringUtil.round(order_price_sum, 2);
                        updateshopcart.setNumber(zonghe);
                        updateshopcart.setItemSumMoney(totalMoney);
                        shopadapter.notifyDataSetChanged();
                        reFlashGridView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Each branch returns once handled, so a click matches at most one button.
     */
    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // Leaves the cart for the main screen's tab at index 1. CLEAR_TOP with SINGLE_TOP reuses
        // an existing MainActivity instead of stacking a new one.
        if (v == btnChange) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("index", 1);
            startActivity(intent);
            return;
        }
        if (v == btn_right) {
            // In edit mode, pull-to-refresh is turned off, the total and settle button are hidden,
            // the delete button is shown and the adapter gets state 1. Leaving edit mode reverses
            // each of these and recomputes the total, since checks may have changed while it was
            // hidden.
            if (listview.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                listview.setMode(PullToRefreshBase.Mode.DISABLED);//关闭下拉刷新
                btn_right.setText("取消");
                all_words.setVisibility(View.GONE);
                btnSettleUpBill.setVisibility(View.GONE);
                btnDeletelShopcart.setVisibility(View.VISIBLE);
                shopadapter.setState(1);
            } else if (listview.getMode() == PullToRefreshBase.Mode.DISABLED) {
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//开启下拉刷新
                btn_right.setText("编辑全部");
                all_words.setVisibility(View.VISIBLE);
                btnSettleUpBill.setVisibility(View.VISIBLE);
                btnDeletelShopcart.setVisibility(View.GONE);
                shopadapter.setState(0);
                reFlashGridView();
            }
            return;
        }
        // The confirm alert appears only if at least one item is checked. Otherwise an alert with
        // just an OK button says nothing is selected.
        if (v == btnDeletelShopcart) {//删除购物车商品
            boolean hastremove = checkHasDeleteShopCart();
            if (hastremove) {
                CustomAlertView.showAlertView(this, this.getResources().getString(R.string.tip_messgae), this.getResources().getString(R.string.removeshopcarttip), this
                        .getResources().getString(R.string.sure_msg), new CustomAlertView.OnAlertViewClickListener() {

                    @Override
                    public void OnAlertViewClick() {
                        deleteSelectedShopcart();
                    }
                }, new String[]{"取消"}, null, true);
            } else {
                CustomAlertView.showAlertView(this, this.getResources().getString(R.string.tip_messgae), this.getResources().getString(R.string.withoutremoveshopcarttip), this
                        .getResources().getString(R.string.sure_msg), null, null, null, true);
            }
            return;
        }
        // Only checked items are sent, grouped per seller. Request code 3 is what onActivityResult
        // looks for to trigger a reload after a successful order.
        if (v == btnSettleUpBill) {//购物车提交属性
            List<Seller> allSellers = getShopData();
            if (allSellers.size() > 0) {
                boolean statusisok = checkShopStatus();
                // checkShopStatus returns true when it found a blocking problem and has already
                // shown an alert, so the order screen opens only on false.
                if (!statusisok) {
                    Intent intent = new Intent(this, SureOrderActivity.class);
                    intent.putExtra("purchaseGoodDetails", (Serializable) allSellers);
                    intent.putExtra("submitflag", "1");
                    startActivityForResult(intent, 3);
                }
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.unselectedgoodmsg), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The box's new state is copied to every seller and item. The adapter is told to redraw
        // when one exists, and the total is recomputed.
        if (v == rb_select_all) {
            for (Seller sellergroup : parentSellerList) {
                sellergroup.setChecked(rb_select_all.isChecked());
                for (ShopCart child : sellergroup.getChildlistview()) {
                    child.setChecked(rb_select_all.isChecked());
                }
            }
            if (shopadapter != null) {
                shopadapter.notifyDataSetChanged();
            }
            reFlashGridView();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isupdata is set only when the order screen started with request code 3 returns
        // RESULT_OK, and is cleared here so later resumes keep the list and its checks. Clearing
        // before the refresh keeps the ordered items from showing until the cart reloads.
        if (isupdata) {
            isupdata = false;
            parentSellerList.clear();
            shopadapter.notifyDataSetChanged();
            listview.setRefreshing();
        }
    }

    /**
     * Set in onActivityResult and read in onResume, which runs after it when returning to this
     * screen.
     */
    private boolean isupdata = false;

    /**
     * Any other request code or result leaves the cart as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            isupdata = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a separate list for the order screen. Each seller with at least one checked item is
     * copied with its name, id and delivery modes and clones of only the checked items. Sellers
     * with nothing checked are left out, so an empty result means nothing is selected.
     */
    private List<Seller> getShopData() {
        List<Seller> allSellers = new ArrayList<>();
        for (Seller sellergroup : parentSellerList) {
            List<ShopCart> shopcarts = sellergroup.getChildlistview();
            ArrayList<ShopCart> shopcartstemp = new ArrayList<>();
            ShopCart stemp = null;
            Seller gtemp = new Seller();
            for (ShopCart child : shopcarts) {
                if (child.isChecked()) {
                    try {
                        // Cloned so the order screen receives its own item objects, separate from
                        // the ones in parentSellerList.
                        stemp = (ShopCart) child.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    shopcartstemp.add(stemp);
                }
            }

            gtemp.setChildlistview(shopcartstemp);
            if (gtemp.getChildlistview() != null && gtemp.getChildlistview().size() > 0) {
                gtemp.setShopName(sellergroup.getShopName());
                gtemp.setShop_id(sellergroup.getShop_id());
                gtemp.setDeliveryInfo(sellergroup.getDeliveryInfo());
                allSellers.add(gtemp);
            }
        }
        return allSellers;
    }

    /**
     * Returns true as soon as any checked item is found in any seller, stopping both loops at that
     * point.
     */
    private boolean checkHasDeleteShopCart() {
        boolean hasDeleteCart = false;
        for (Seller sellergroup : parentSellerList) {
            for (ShopCart child : sellergroup.getChildlistview()) {
                if (child.isChecked()) {
                    hasDeleteCart = true;
                    break;
                }
            }
            if (hasDeleteCart) {
                return hasDeleteCart;
            }
        }
        return hasDeleteCart;
    }

    /**
     * Compared with each seller's shopState in checkShopStatus.
     */
    private static String SHOP_CLOSE = "1";

    /**
     * Walks sellers in list order and stops at the first problem, so at most one alert is shown. A
     * checked item with stock of exactly 0 is reported before its seller's closed state is
     * checked. A closed seller blocks only when one of its items is checked.
     */
    private boolean checkShopStatus() {
        boolean hasShopClose = false;
        for (Seller s : parentSellerList) {
            boolean isSelecte = false;
            boolean isbugou = false;
            List<ShopCart> childrens = s.getChildlistview();
            for (ShopCart shopCart : childrens) {
                if (!shopCart.isChecked()) {
                    continue;
                } else {
                    isSelecte = true;
                }
                int stock = StringUtil.toInt(shopCart.getStock());
                // Only a stock of exactly zero blocks ordering here.
                if (stock == 0) {
                    isbugou = true;
                    StringBuilder sb = new StringBuilder();
                    sb.append(shopCart.getGood_name()).append("库存不足\n暂不能购买商品");
                    CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae), sb.toString(), this.getResources().getString(R.string
                            .sure_msg), null, null, null, true);
                    break;
                }
            }
            if (isbugou) {
                return true;
            }
            if (s.getShopState().equals(SHOP_CLOSE) && isSelecte) {
                StringBuilder sb = new StringBuilder();
                sb.append(s.getShopName()).append("处于歇业状态\n暂不能购买商品");
                CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae), sb.toString(), this.getResources().getString(R.string
                        .sure_msg), null, null, null, true);
                return true;
            }
        }
        return hasShopClose;
    }

    /**
     * Sends the ids of all checked items as one comma-joined string. For example, ids 5 and 9
     * become "5,9" once the trailing comma is dropped. It is reached only through the confirm
     * alert, which is shown only when at least one item is checked.
     */
    public void deleteSelectedShopcart() {
        StringBuilder sb = new StringBuilder();
        for (Seller seller : parentSellerList) {
            for (ShopCart shopcart : seller.getChildlistview()) {
                if (shopcart.isChecked()) {
                    sb.append(shopcart.getId()).append(",");
                }
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", sb.toString());
        String url = webApi.postParam("/1.0/myCart/deleteCart");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                ErrorMessage message = new ErrorMessage();
                try {
                    JSONObject value = new JSONObject(responseInfo.result.toString());
                    message.setDatas(value);
                    // Clears the list before the redraw so deleted rows vanish at once, then
                    // reloads through the refresh listener set in initEvents.
                    if (message.getErrorCode().equals("0")) {
                        parentSellerList.clear();
                        shopadapter.notifyDataSetChanged();
                        // Runs the btn_right branch of onMyClick. Coming from edit mode, that
                        // branch switches the list back to PULL_FROM_START and normal-mode
                        // buttons, so the list can refresh again before setRefreshing is called.
                        btn_right.performClick();
                        listview.setRefreshing();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // The dialog is opened in onStart here, while updateRemoteNumberByid opens it
                // before sending.
                loadingDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);
            }
        });
    }

}
