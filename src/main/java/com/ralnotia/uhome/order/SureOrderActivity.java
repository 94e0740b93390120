/*
 * Shows an order confirmation screen for goods grouped by shop, lets the buyer pick a shipping
 * address and a delivery mode for each shop, and submits the order to the server. onCreate builds
 * the views, reads the seller list from the intent, fetches the default address, computes each
 * shop's goods total and default freight into its Seller, then binds the list through
 * OrderListsAdapter. The Seller objects are the shared state: the adapter's spinners write payment
 * type, delivery mode and freight into them, updateTotalBuyMoney sums them, and postOrder
 * serialises them into the order string. Address data comes either from the server through
 * SharedPreferences or from the address picker's result.
 */
package com.ralnotia.uhome.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrelin.frame.adapters.CommonListAdapter;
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
import com.ralnotia.uhome.main.goods.model.DistributionMode;
import com.ralnotia.uhome.main.goods.model.ShopCart;
import com.ralnotia.uhome.main.neighbor.model.ParseJsonModelTask;
import com.ralnotia.uhome.me.model.AddressModel;
import com.ralnotia.uhome.order.model.RedModel;
import com.ralnotia.uhome.order.model.Seller;
import com.ralnotia.uhome.order.model.ShopFavourable;
import com.ralnotia.uhome.pay.PaymentActivity;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;
import com.ralnotia.uhome.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields filled during onCreate; the address fields stay null until a
 * default address loads or the picker returns, and that gates submission.
 */
public class SureOrderActivity extends CommonActivity {
    /**
     * Payment type codes stored in each Seller's payment type; postOrder sends them as the third
     * field of every item.
     */
    public final static String PAYMENT_ONLINE = "1";
    public final static String PAYMENT_CASH_ON_DELIVERY = "0";
    private static final long serialVersionUID = 1L;
    /**
     * Every seller starts with online payment here, and onMyClick compares against this value to
     * decide whether the payment screen follows submission.
     */
    private static String DEFAULT_PAY_TYPE = PAYMENT_ONLINE;
    /**
     * Written as the red packet id and coupon id of every seller in processCountPurchaseMoney, so
     * each submitted item carries 0 for both unless another value is set on the Seller.
     */
    private static String DEFAULT_FAVOUR_ID_AND_MONEY = "0";

    private Button btnSettleAccount;
    /**
     * Address fields sent with the order, filled by initLocalAddres from preferences or by
     * onActivityResult from the picker; a null or empty mDefaultAddressId blocks submission and
     * prompts for an address.
     */
    private String mDefaultAddressId;
    private String mDefaultReceiver;
    private String mDefaultPhone;
    private String mDefaultAddress;
    private String mDefaultReceiverCode;
    /**
     * Loading dialog shown while the order request is running.
     */
    private Dialog mLoadingDialog;

    private OrderListsAdapter adapter = null;
    private ListView lvPurchaseGoodDetail = null;
    /**
     * Request code for the address picker; onActivityResult does not check it and acts on any
     * returned data.
     */
    private int REQUEST_SHIPPING_ADDRESS = 1;
    /**
     * Header row of the list holding receiver, phone and address; clicking it opens the address
     * picker.
     */
    private LinearLayout hearderViewLayout = null;

    /**
     * Sellers passed in the intent, each holding its cart items and delivery modes; they are
     * changed in place with computed money, freight and the buyer's choices.
     */
    ArrayList<Seller> mPurchaselist;
    /**
     * Order total shown at the bottom and sent as amount; processCountPurchaseMoney sets it to the
     * goods sum and updateTotalBuyMoney to goods plus freight.
     */
    double totalprice = 0d;
    private TextView tvUsername;
    private TextView tvMobilePhone;
    private TextView tvDeliverAddress;
    private TextView tvOrderTotalPrice;
    private URLWebApi webApi;
    /**
     * 0 when at least one seller pays online, so a successful order opens the payment screen; 1
     * otherwise, which opens the order list. Set in onMyClick just before postOrder.
     */
    private int totalOnlinestate = 0;
    /**
     * Order kind read from the extras; postOrder sends it as flag and adds group-buy fields when
     * it is "0".
     */
    private String submitflag;
    private List<ShopFavourable> mShopFavourables = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmorder);
        // Views must exist before initEvents attaches listeners and before
        // processCountPurchaseMoney writes the total text.
        initViews();
        initEvents();
        // The extras must be stored before processCountPurchaseMoney, which reads submitflag from
        // them.
        bundle = getIntent().getExtras();
        mPurchaselist = (ArrayList<Seller>) bundle.get("purchaseGoodDetails");
        // The address request is asynchronous, so the header fills in only when its response
        // arrives.
        requestDefaultAddress();
        processCountPurchaseMoney();
        // Binds after totals and default delivery modes are set, so rows show computed money.
        initPurchaseDetail();
    }

    /**
     * Intent extras kept as a field so processCountPurchaseMoney can read submitflag later.
     */
    Bundle bundle = null;

    /**
     * 返回该家店可用的红包优惠券信息
     *
     * @param params_coupon
     */
    private void getShopFavourable(String params_coupon) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String url = webApi.postParam("/1.0/redPacket/effectPrefer");
        params.addBodyParameter("param", params_coupon);
        mLoadingDialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mLoadingDialog.dismiss();
                String result = responseInfo.result.toString();
                ParseJsonModelTask task = new ParseJsonModelTask(ShopFavourable.class, 1);
                mShopFavourables = (List<ShopFavourable>) task.parseStringValue(result);
                if (mShopFavourables != null) {
                    for (int i = 0; i < mShopFavourables.size(); i++) {
                        ShopFavourable favourable = mShopFavourables.get(i);
                        String shop_id = favourable.getShop_id();
                        for (Seller seller : mPurchaselist) {
                            if (seller.getShop_id().equals(shop_id) || shop_id.equals("-1")) {
                                if (favourable.getRed() != null && favourable.getRed().size() > 0) {
                                    seller.setReds(favourable.getRed());
                                    seller.getReds().add(0, new RedModel("0", "不使用红包", "0"));
                                }
                            }
                        }
                    }
                }
                initPurchaseDetail();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mLoadingDialog.dismiss();

            }
        });
    }

    /**
     * Loads the user's default address from the server and caches it in SharedPreferences. Nothing
     * is requested when no user id is stored, and network failures are ignored, which leaves the
     * address fields null so settlement prompts for an address.
     */
    private void requestDefaultAddress() {
        String userid = sharedPreferences.getString("id", "");
        if (!userid.equals("")) {
            HttpUtils http = new HttpUtils();
            String url = webApi.getParamById("/1.0/orderAddress", "id=" + userid + "&flag=" + 1);
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result.toString();
                    // An empty JSON array means there is no default address, so the user is
                    // prompted to pick one.
                    if (result.equals("[]")) {// 没有默认的收货地址
                        reMindAddAddress();
                    } else {// 查询到了默认的收货地址
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            AddressModel model = new AddressModel();
                            model.setDatas(jsonObj);
                            // Province, city, county and detail are joined with no separator, the
                            // same way onActivityResult builds the address.
                            StringBuilder sb = new StringBuilder();
                            sb.append(model.getAddress_province())
                                    .append(model.getAddress_city())
                                    .append(model.getAddress_county())
                                    .append(model.getAddress_detail());
                            LogUtil.e("address", sb.toString());
                            // The address is cached under the default* keys and then read back by
                            // initLocalAddres, which fills both the fields and the header.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("defaultaddressid", model.getId());
                            editor.putString("defaultreceiver", model.getReceiver());
                            editor.putString("defaultphone", model.getReceiver_mobile());
                            editor.putString("defaultaddress", sb.toString());
                            editor.putString("defaultcode", model.getReceiver_code());
                            editor.commit();
                            initLocalAddres();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                }
            });
        }
    }

    /**
     * 本地加载SharedPreferences里面的用户地址
     */
    private void initLocalAddres() {
        // Reads back the values written by requestDefaultAddress; missing keys give empty strings,
        // and an empty id still makes postOrder prompt for an address.
        mDefaultAddressId = sharedPreferences.getString("defaultaddressid", "");
        mDefaultReceiver = sharedPreferences.getString("defaultreceiver", "");
        mDefaultPhone = sharedPreferences.getString("defaultphone", "");
        mDefaultAddress = sharedPreferences.getString("defaultaddress", "");
        mDefaultReceiverCode = sharedPreferences.getString("defaultcode", "");
        tvUsername.setText("收货人：" + mDefaultReceiver);
        tvMobilePhone.setText(mDefaultPhone);
        tvDeliverAddress.setText("收货地址：" + mDefaultAddress);
    }

    private void initEvents() {
        btnSettleAccount.setOnClickListener(onclick);
        hearderViewLayout.setOnClickListener(onclick);
    }

    private void initViews() {
        // webApi and the loading dialog are created first because the requests and postOrder use
        // them.
        webApi = new URLWebApi(this);
        mLoadingDialog = Tool.createLoadingDialog(this, "加载数据中...");
        findtop(getResources().getString(R.string.sureordertitle));
        btnSettleAccount = (Button) findViewById(R.id.btnSettleAccount);
        adapter = new OrderListsAdapter(this);
        lvPurchaseGoodDetail = (ListView) findViewById(R.id.lvPurchaseGoodDetail);
        // Added as a list header so the address block scrolls with the shop rows.
        hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_list_head, null);
        lvPurchaseGoodDetail.addHeaderView(hearderViewLayout);
        tvUsername = (TextView) hearderViewLayout.findViewById(R.id.tvUsername);
        tvMobilePhone = (TextView) hearderViewLayout.findViewById(R.id.tvMobilePhone);
        tvDeliverAddress = (TextView) hearderViewLayout.findViewById(R.id.tvDeliverAddress);
        tvOrderTotalPrice = (TextView) findViewById(R.id.tvOrderTotalPrice);
    }


    /**
     * Computes each seller's goods total and item count, resets its payment, red packet and coupon
     * choices to the defaults, picks its default delivery mode and freight, then shows the sum of
     * the goods totals. Freight is not in this sum; it enters the total when updateTotalBuyMoney
     * runs.
     */
    private String processCountPurchaseMoney() {
        totalprice = 0;
        StringBuilder sb = new StringBuilder();
        for (Seller aseller : mPurchaselist) {
            int ashopaccount = 0;
            double ashopmoney = 0;
            aseller.setPaymentType(DEFAULT_PAY_TYPE);
            aseller.setUseredpacketid(DEFAULT_FAVOUR_ID_AND_MONEY);
            aseller.setUsecouponmoneyid(DEFAULT_FAVOUR_ID_AND_MONEY);
            List<ShopCart> shopcarts = aseller.getChildlistview();
            for (ShopCart ashopcart : shopcarts) {
                int buyaccount = StringUtil.toInt(ashopcart.getNumber());
                double price;
                // Uses the group-buy price when it is present and non-zero, otherwise the normal
                // price. Example: number "3" with group price "2.50" adds round(7.5, 2) = 7.5 to
                // the shop total; with group price "0" the good price is used instead.
                if (ashopcart.getGroup_buy_price() != null && !ashopcart.getGroup_buy_price().equals("")
                        && StringUtil.toDouble(ashopcart.getGroup_buy_price()) != 0) {
                    price = StringUtil.toDouble(ashopcart.getGroup_buy_price());
                } else {
                    price = StringUtil.toDouble(ashopcart.getGood_price());
                }
                // 店铺的商品价格
                ashopmoney = StringUtil.add(ashopmoney, StringUtil.round(buyaccount * price, 2));
                // 店铺购买的商品数量
                ashopaccount = ashopaccount + buyaccount;
            }

            // 总支付需要的金额
            totalprice = StringUtil.add(totalprice, ashopmoney);// 加店铺的总金额

            aseller.setShoppurchasemoney(ashopmoney);
            aseller.setShoppurchasenumber(ashopaccount);
            // The favourable buy money starts equal to the goods total; updateTotalBuyMoney and
            // each row's displayed money read this value rather than the purchase money.
            aseller.setUseFavourableshopBuyMoney(ashopmoney);

            // 获取配送方式的总运费
            ArrayList<DistributionMode> delives = aseller.getDeliveryInfo();
            if (delives != null) {
                for (int i = 0; i < delives.size(); i++) {
                    DistributionMode dis_model = delives.get(i);
                    // Only the first mode flagged is_default "1" is applied, and the loop stops
                    // there; if none is flagged, this method sets no delivery mode or freight.
                    if (dis_model.getIs_default().equals("1")) {
                        String dmodetype = dis_model.getId();
                        String dfreight = dis_model.getDelivery_fee();
                        double sellerfreight = StringUtil.toDouble(dfreight);
                        // Freight is waived only when the goods total strictly exceeds the mode's
                        // delivery_option. Example: total 50 with option "49" gives freight 0;
                        // total 49 with option "49" charges delivery_fee.
                        if (aseller.getShoppurchasemoney() > StringUtil.toDouble(dis_model.getDelivery_option())) {
                            aseller.setTotalDisFreight(0);
                        } else {
                            aseller.setTotalDisFreight(sellerfreight);
                        }
                        aseller.setDistributionMode(dmodetype);
                        break;
                    }
                }
            }
            sb.append("-1").append(",")
                    .append(aseller.getShoppurchasemoney())
                    .append("|");
        }

        tvOrderTotalPrice.setText(Util.getNotE(totalprice));
        // submitflag is read here, so this method must run after bundle is set in onCreate.
        submitflag = bundle.getString("submitflag");
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Passes the seller list to the adapter and reattaches it, which rebinds every row; does
     * nothing while the list is null.
     */
    public void initPurchaseDetail() {
        if (mPurchaselist != null) {
            adapter.changeDatas(mPurchaselist);
            lvPurchaseGoodDetail.setAdapter(adapter);
        }
    }

    /**
     * 处理选择收货地址回退的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the picker returned data with an AddressModel under choiceaddressobj. The
        // values go straight into the fields postOrder sends and are not written to
        // SharedPreferences.
        if (data != null) {
            AddressModel model = (AddressModel) data.getExtras().get("choiceaddressobj");
            if (model != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(model.getAddress_province())
                        .append(model.getAddress_city())
                        .append(model.getAddress_county())
                        .append(model.getAddress_detail());
                tvUsername.setText("收货人：" + model.getReceiver());
                tvMobilePhone.setText(model.getReceiver_mobile());
                tvDeliverAddress.setText("收货地址：" + sb.toString());
                mDefaultAddressId = model.getId();
                mDefaultReceiverCode = model.getReceiver_code();
                mDefaultReceiver = model.getReceiver();
                mDefaultPhone = model.getReceiver_mobile();
                mDefaultReceiverCode = model.getReceiver_code();
                mDefaultAddress = model.getAddress_province() + model.getAddress_city() + model.getAddress_county()
                        + model.getAddress_detail();
                LogUtil.i("选择的地址id为", mDefaultAddressId);
            }
        }
    }

    /**
     * Recomputes the payable total as the sum over sellers of freight plus favourable buy money.
     * Example: shop A with 30 and freight 5 plus shop B with 20 and freight 0 shows 55. Called
     * when a delivery mode is chosen.
     */
    public void updateTotalBuyMoney() {
        totalprice = 0d;
        for (Seller aseller : mPurchaselist) {
            totalprice = StringUtil.add(totalprice, aseller.getTotalDisFreight());
            totalprice = StringUtil.add(totalprice, aseller.getUseFavourableshopBuyMoney());
        }

        tvOrderTotalPrice.setText(Util.getNotE(totalprice));
    }

    /**
     * 确认提交订单
     */
    private void postOrder() {
        // Without an address id the user is prompted for an address instead of submitting.
        if (mDefaultAddressId != null && !mDefaultAddressId.equals("")) {
            StringBuilder sb = new StringBuilder();
            List<ShopCart> purchaseShopcarts = null;
            int purchaselength = mPurchaselist.size();

            // Builds the order string: items of one seller are joined by ";" and sellers by "|",
            // each item as good id, number, payment type, delivery mode, red packet id and coupon
            // id. Example: shop A with g1 x2 and g2 x1 and shop B with g3 x1, all online with no
            // discounts, give g1,2,1,mA,0,0;g2,1,1,mA,0,0|g3,1,1,mB,0,0.
            for (int i = 0; i < purchaselength; i++) {
                Seller aseller = mPurchaselist.get(i);
                String paytype = aseller.getPaymentType();
                String useredpacketid = aseller.getUseredpacketid();
                String usecouponid = aseller.getUsecouponmoneyid();
                String disstributemode = aseller.getDistributionMode();
                purchaseShopcarts = aseller.getChildlistview();
                int shopcartlength = purchaseShopcarts.size();

                for (int j = 0; j < shopcartlength; j++) {
                    ShopCart ashopcart = purchaseShopcarts.get(j);
                    // 商品编号 购买的数量 支付类型 配送方式 红包优惠ID 优惠券ID
                    sb.append(ashopcart.getGood_id())// 商品ID
                            .append(",")
                            .append(ashopcart.getNumber())// 商品购买数量
                            .append(",")
                            .append(paytype)// 支付类型
                            .append(",")
                            .append(disstributemode)// 配送方式
                            .append(",")
                            .append(useredpacketid)// 使用的红包
                            .append(",")
                            .append(usecouponid);// 使用的优惠券
                    // Separators go only between entries, so the string never ends with one.
                    if (j != shopcartlength - 1) {
                        sb.append(";");
                    }
                }

                if (i != purchaselength - 1) {
                    sb.append("|");
                }
            }

            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("flag", submitflag);// 1电商订单，0团购订单

            params.addBodyParameter("order", sb.toString());
            params.addBodyParameter("order_address_id", mDefaultAddressId);
            params.addBodyParameter("receiver", mDefaultReceiver);
            params.addBodyParameter("receiver_mobile", mDefaultPhone);
            params.addBodyParameter("receiver_code", mDefaultReceiverCode);
            params.addBodyParameter("receiver_address", mDefaultAddress);
            // amount is the current value of totalprice formatted by Util.getNotE.
            params.addBodyParameter("amount", Util.getNotE(totalprice));

            // For flag "0", purchaseShopcarts still holds the last seller's items after the loop,
            // so the group-buy goods id comes from that seller's first item; the community id
            // falls back to "-1" when none is stored.
            if (submitflag.equals("0")) {
                params.addBodyParameter("group_buy_goods_id", purchaseShopcarts.get(0).getGroup_buy_goods_id());
                UserPreferences userPreferences = new UserPreferences(mcontext); // 拿到社区id
                params.addBodyParameter("community_id", userPreferences.getOneString("goods_selecte_community_id", "-1"));
            }

            String url = webApi.postParam("/1.0/order");
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onStart() {
                    // The loading dialog shows when the request starts and is dismissed on both
                    // success and failure.
                    mLoadingDialog.show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    mLoadingDialog.dismiss();
                    String value = responseInfo.result.toString();// 服务器返回的结果
                    ErrorMessage message = new ErrorMessage();
                    try {
                        JSONObject jsonobject = new JSONObject(value);
                        message.setDatas(jsonobject);
                        // Error code "0" means success: the caller gets RESULT_OK, the next screen
                        // opens and this one finishes. Any other code shows the server message and
                        // keeps the screen open.
                        if (message.getErrorCode().equals("0")) {
                            setResult(RESULT_OK);
                            // This local totalprice is the server's price string; it hides the
                            // field and is handed to the payment screen.
                            String totalprice = jsonobject.optString("price");
                            if (totalOnlinestate == 0) {
                                Intent intent = new Intent(SureOrderActivity.this, PaymentActivity.class);
                                intent.putExtra("totalmoney", totalprice);
                                intent.putExtra("orderids", message.getIds());
                                intent.putExtra("sn", jsonobject.optString("sn"));
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "订单已提交！", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(SureOrderActivity.this, MyOrderActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            ToastUtils.showShort(mcontext, message.getErrorMessage());
                        }

                    } catch (JSONException e) {
                        // A response that is not a JSON object shows a generic backend error
                        // toast.
                        Toast.makeText(SureOrderActivity.this, "后台接口出错了", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mLoadingDialog.dismiss();
                    // Failures are reported through ToastUtils by HTTP exception code.
                    ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);
                }
            });

        } else {
            reMindAddAddress();
        }
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == hearderViewLayout) {
            Intent intent = new Intent(this, ChoiceShippingAddressActivity.class);
            startActivityForResult(intent, REQUEST_SHIPPING_ADDRESS);
        }

        /**
         * 确认提交订单
         */
        if (v == btnSettleAccount) {
            // Nothing happens when the seller list is empty or missing.
            if (mPurchaselist != null && mPurchaselist.size() != 0) {
                if (mDefaultAddressId != null) {
                    // Counts sellers still on online payment; one or more means the order goes to
                    // payment after submission. Example: three sellers with payment types 1, 0 and
                    // 0 give a count of 1, so totalOnlinestate becomes 0.
                    int payponlinetotal = 0;
                    for (Seller aseller : mPurchaselist) {
                        if (aseller.getPaymentType().equals(DEFAULT_PAY_TYPE)) {
                            payponlinetotal++;
                        }
                    }
                    if (payponlinetotal > 0) {
                        totalOnlinestate = 0;
                    } else {
                        totalOnlinestate = 1;
                    }
                    postOrder();

                } else {
                    reMindAddAddress();
                }
            }
        }
    }

    /**
     * Shows an alert asking for a shipping address; confirming opens the address picker with the
     * same request code as the header click.
     */
    public void reMindAddAddress() {
        CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae), getResources().getString(R.string.withoutdefaultaddress), getResources().getString(R.string.sure_msg), new CustomAlertView.OnAlertViewClickListener() {

            @Override
            public void OnAlertViewClick() {
                Intent intent = new Intent(SureOrderActivity.this, ChoiceShippingAddressActivity.class);
                startActivityForResult(intent, REQUEST_SHIPPING_ADDRESS);
            }
        }, null, null, true);
    }

    /**
     * Binds one row per Seller: shop name, its goods, item count, row money and the payment and
     * delivery-mode spinners. The spinner listeners find their Seller through the spinner's tag
     * and write choices back into it, so the rows and postOrder share the same objects.
     */
    public class OrderListsAdapter extends CommonListAdapter {
        private Context context;
        private LayoutInflater layoutInflater;

        public OrderListsAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View bindView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are inflated and listeners attached only when no holder is cached; recycled
            // rows reuse them, and only the data binding below runs again.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.ll_confirm_ordersitem, parent, false);
                holder.tvBusinessname = (TextView) convertView.findViewById(R.id.tv_businessnameo);
                holder.tvAllgood = (TextView) convertView.findViewById(R.id.tv_allgood);
                holder.tvAllmoney = (TextView) convertView.findViewById(R.id.tv_allmoney);
                holder.linearlist = (LinearLayout) convertView.findViewById(R.id.linear_list);
                holder.llDistributionMode = (LinearLayout) convertView.findViewById(R.id.llDistributionMode);
                holder.spinner = (Spinner) convertView.findViewById(R.id.spinner);
                // The payment spinner is given a single online-payment entry; its listener maps
                // position 0 to PAYMENT_ONLINE and any other position to cash on delivery.
                holder.spinnerAdapter = new ArrayAdapter<String>(mcontext, R.layout.simple_spinner_item_order,
                        Arrays.asList(new String[]{"网上支付",}));
                holder.spinnerAdapter.setDropDownViewResource(R.layout.simple_list_item_checked_order);// 设置样式
                holder.spinner.setAdapter(holder.spinnerAdapter);// 每个spinner都与各自的holer中的adapter关联起来
                // 为spinner添加事件
                holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // 支付方式
                        Seller seller = (Seller) parent.getTag();
                        if (position == 0) {
                            seller.setPaymentType(PAYMENT_ONLINE);// 网上支付
                        } else {
                            seller.setPaymentType(PAYMENT_CASH_ON_DELIVERY);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                holder.line_Distribution = convertView.findViewById(R.id.line_Distribution);

                holder.spDistributionMode = (Spinner) convertView.findViewById(R.id.spDistributionMode);
                holder.distributionModeAdapter = new ArrayAdapter<String>(mcontext, R.layout.simple_spinner_item_order);
                holder.distributionModeAdapter.setDropDownViewResource(R.layout.simple_list_item_checked_order);// 设置样式
                holder.spDistributionMode.setAdapter(holder.distributionModeAdapter);// 每个spinner都与各自的holer中的adapter关联起来
                holder.spDistributionMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {// 配送方式

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Seller seller = (Seller) parent.getTag();
                        // The position indexes the seller's delivery list directly, matching the
                        // order in which bindView added the spinner entries.
                        DistributionMode distributionmode = seller.getDeliveryInfo().get(position);
                        String dmodetype = distributionmode.getId();
                        String dfreight = distributionmode.getDelivery_fee();
                        double sellerfreight = StringUtil.toDouble(dfreight);
                        // Same strict free-freight threshold as in processCountPurchaseMoney.
                        if (seller.getShoppurchasemoney() > StringUtil.toDouble(distributionmode.getDelivery_option())) {
                            seller.setTotalDisFreight(0);
                        } else {
                            seller.setTotalDisFreight(sellerfreight);
                        }

                        seller.setDistributionMode(dmodetype);
                        // Rebinding the rows refreshes each row's money text, then the footer
                        // total is recomputed with the new freight.
                        notifyDataSetChanged();
                        updateTotalBuyMoney();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Seller model = (Seller) list.get(position);
            holder.tvBusinessname.setText(model.getShopName());

            List<ShopCart> shopcarts = model.getChildlistview();
            // Good views are rebuilt on each bind because the row may be recycled from another
            // seller.
            holder.linearlist.removeAllViews();
            for (ShopCart shopCart : shopcarts) {
                holder.linearlist.addView(createView(shopCart));
                // Each cart item gets its seller's delivery modes when the seller has any.
                if (model.getDeliveryInfo() != null && model.getDeliveryInfo().size() > 0) {
                    shopCart.setDeliveryInfo(model.getDeliveryInfo());
                }
            }

            // Count and money come from values prepared in processCountPurchaseMoney and the
            // delivery-mode logic; for example, favourable money 30 with freight 5 shows 35 after
            // the currency unit.
            holder.tvAllgood.setText("共" + model.getShoppurchasenumber() + "件商品");// 购物商品总数
            // 购物总金额=最佳优惠金额+运费
            holder.tvAllmoney.setText(getResources().getString(R.string.money_unit)
                    + Util.getNotE(StringUtil.add(model.getTotalDisFreight(), model.getUseFavourableshopBuyMoney())));

            // Only the online payment type selects the first entry; other types leave the spinner
            // where it is.
            if (model.getPaymentType().equals(PAYMENT_ONLINE)) {
                holder.spinner.setSelection(0, true);
            }
            // This tag is what the payment listener reads to find the row's seller.
            holder.spinner.setTag(model);


            // The delivery adapter is cleared and refilled on every bind so a recycled row never
            // keeps another seller's modes.
            holder.distributionModeAdapter.clear();
            ArrayList<DistributionMode> odistributionModes = model.getDeliveryInfo();
            int count = 0;
            int index = 0;
            if (odistributionModes != null && odistributionModes.size() > 0) {
                holder.llDistributionMode.setVisibility(View.VISIBLE);
                holder.line_Distribution.setVisibility(View.VISIBLE);
                // Each non-null mode becomes one label: the name with a free-freight note when the
                // goods total exceeds delivery_option, otherwise the name, fee and currency word.
                // Example: total 60 with option "50" and fee "8" shows the free label; total 40
                // shows the name followed by 8 and the unit.
                for (DistributionMode distributionMode : odistributionModes) {
                    if (distributionMode != null) {// 购物金额大于免费配送费

                        double current_spinner_money = model.getShoppurchasemoney();
                        if (current_spinner_money > StringUtil.toDouble(distributionMode.getDelivery_option())) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(distributionMode.getDelivery_name())
                                    .append("(")
                                    .append(getResources().getString(R.string.free_freight))
                                    .append(")");
                            holder.distributionModeAdapter.add(sb.toString());
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append(distributionMode.getDelivery_name())
                                    .append(distributionMode.getDelivery_fee())
                                    .append(getResources().getString(R.string.money_unit_word));//元
                            holder.distributionModeAdapter.add(sb.toString());
                        }
                        // index records where the seller's chosen mode sits among the added
                        // entries; it stays 0 when none matches.
                        if (model.getDistributionMode() != null
                                && model.getDistributionMode().equals(distributionMode.getId())) {
                            index = count;
                        }
                        count++;
                    }
                }

                // When index is 0, the first mode is applied to the seller. That is either its
                // chosen mode already or the fallback when nothing matched, and freight follows
                // the same strict threshold rule.
                if (index == 0) {
                    if (odistributionModes != null) {
                        String modetype = odistributionModes.get(0).getId();
                        String freight = odistributionModes.get(0).getDelivery_fee();
                        double sellerfreight = StringUtil.toDouble(freight);
                        if (model.getShoppurchasemoney() > StringUtil.toDouble(odistributionModes.get(0).getDelivery_option())) {
                            model.setTotalDisFreight(0);
                        } else {
                            model.setTotalDisFreight(sellerfreight);
                        }
                        // 设置默认配送方式
                        model.setDistributionMode(modetype);
                    }
                }
                holder.distributionModeAdapter.notifyDataSetChanged();
                holder.spDistributionMode.setSelection(index, true);
                // This tag is what the delivery-mode listener reads to find the row's seller.
                holder.spDistributionMode.setTag(model);

            } else {
                // Rows of sellers without delivery modes hide the spinner and its divider line.
                holder.llDistributionMode.setVisibility(View.GONE);
                holder.line_Distribution.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Builds one good's view with name, price, quantity and image. The group-buy price is
         * shown only when it is non-empty, not the text "null" and non-zero; otherwise the normal
         * price is shown. Glide loads the image into the view.
         */
        private View createView(ShopCart good) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_good, null);
            ImageView imageGood = (ImageView) view.findViewById(R.id.image_good);
            TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_goodsname);
            TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
            TextView tvNumber = (TextView) view.findViewById(R.id.tv_number);
            tvGoodsName.setText(good.getGood_name());
            if (good.getGroup_buy_price() != null && !good.getGroup_buy_price().equals("")
                    && !good.getGroup_buy_price().equals("null") && StringUtil.toDouble(good.getGroup_buy_price()) != 0) {
                // 默认价格之外，有团购价格，显示团购价格
                tvMoney.setText(getResources().getString(R.string.money_unit) + Util.getNotE(StringUtil.toDouble(good.getGroup_buy_price())));
            } else {// 显示商品正常价格
                tvMoney.setText(getResources().getString(R.string.money_unit) + Util.getNotE(StringUtil.toDouble(good.getGood_price())));
            }
            tvNumber.setText("x" + good.getNumber());
            Glide.with(SureOrderActivity.this).load(good.getGoodImgUrl()).into(imageGood);
            return view;
        }

        /**
         * Caches a row's views and the spinner adapters created with them, so bindView can reuse
         * them for recycled rows.
         */
        class ViewHolder {
            TextView tvBusinessname;
            TextView tvFavourable;
            TextView tvAllgood;
            TextView tvAllmoney;
            LinearLayout linearlist;
            LinearLayout llDistributionMode; // 配送方式
            Spinner spDistributionMode; // 配送方式的spinner
            View line_Distribution;

            ArrayAdapter<String> distributionModeAdapter = null;

            LinearLayout llRedPacket;
            LinearLayout llCoupons;
            View vLineRed;
            View vLineCoupon;
            Spinner spRedPackets;
            Spinner spCoupons;
            Spinner spinner;
            TextView tvFreight;
            ArrayAdapter<String> spinnerAdapter = null;

            ArrayAdapter<String> redpacketAdapter = null;
            ArrayAdapter<String> couponAdapter = null;
        }

        private void ChangePinTaiRed(RedModel red_model) {
            for (int i = 0; i < list.size(); i++) {
                Seller seller = (Seller) list.get(i);
                if (seller.getUseredpacketid().equals(red_model.getId())) {
                    seller.setUseredpacketid(DEFAULT_FAVOUR_ID_AND_MONEY);
                    seller.setRedmoney(DEFAULT_FAVOUR_ID_AND_MONEY);
                    seller.setUseFavourableshopBuyMoney(seller.getShoppurchasemoney());
                }
            }
        }
    }
}
