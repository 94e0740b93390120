/*
 * Shows the user's cart as an expandable list, with one group per shop and one child per item, and
 * keeps a running total in step with the check boxes. On each resume it fetches the cart over
 * HTTP. initShopCartData parses the JSON into parentSellerList, builds the adapter, expands every
 * group and calls reFlashGridView. That method is the only place that rebuilds allSellers, the
 * checked-only copy passed to order confirmation, and the shown total. The select-all box and both
 * onCheckedChanged callbacks registered with the adapter end by calling it. Deletes and quantity
 * changes are posted to the server, and a successful delete reloads the whole cart.
 */
package com.ralnotia.uhome.shopcart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralnotia.uhome.util.HttpErronMessage;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartActivity extends CommonActivity implements ShopCartExpandListViewAdapter.onCheckedChanged{

	private static final long serialVersionUID = 1L;
	private static final String TAG = ShopCartActivity.class.getSimpleName();
	/**
	 * A seller whose shopState equals this value is treated as closed by checkShopStatus, which
	 * blocks settlement.
	 */
	private static String SHOP_CLOSE="1";

	private ExpandableListView expandlvShopCart;
	/**
	 * Raw response text of the last cart request, kept so initShopCartData can parse it after the
	 * callback returns.
	 */
	private String shopcartdata;
	/**
	 * Sum of getItemSumMoney over checked items only; it is reset to zero and rebuilt on every
	 * reFlashGridView call.
	 */
	private double mShopcartamount = 0;
	public CheckBox rb_select_all;
	private TextView tvShopcartPrice;
	private Button btnSettleUpBill;
	private RelativeLayout rlayout;
	private Button btnShopcartEdit;
	/**
	 * Scratch counters for GroupNotify and ChildNotify; each is reset before use, so no value
	 * carries over between calls.
	 */
	public int sumGrouCount = 0;
	public int sumChildCount = 0;
	private Button btnDeletelShopcart;
	private Dialog loadingDialog;
	private LinearLayout llNodata;
	private Button btnChange;
	private TextView tvShopcartNoDataText;
	private ImageView imgBack;
	private TextView tv_freight;
	private URLWebApi webApi;
	/**
	 * Total number of items across all sellers, counted while parsing; ChildNotify compares
	 * against it to decide whether select-all should show as checked.
	 */
	private int childCount=0;
	private TextView tvSumUpMsg;
	
	/**
	 * Rebuilt from scratch by reFlashGridView. It holds one new Seller per shop that has at least
	 * one checked item, and each of those carries clones of only the checked items.
	 */
	public List<Seller> allSellers = new ArrayList<Seller>(); 		//结算时选中的商家集合
	public ArrayList<Seller> parentSellerList;		//商家集合
	private ArrayList<ShopCart> childGoodList;
	public Seller aSeller = null;									//创建临时对象
	private ShopCartExpandListViewAdapter shopadapter=null;
	/**
	 * True while the cart is in edit mode, where the settle controls are hidden and the delete
	 * button is shown; toggled by btnShopcartEdit.
	 */
	private boolean isEditComplete = false;
	/**
	 * Set when the cart loads empty or fails to parse; while true, the edit button only shows a
	 * toast instead of entering edit mode.
	 */
	private boolean isEmptyStatus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expandlvshopcart_list);
		findtop(getResources().getString(R.string.shopcarttitle));
		initView();
		initEvents();
		setUpListeners();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//重置全选状态并重新加载购物车
	     if(rb_select_all!=null){
	    	 rb_select_all.setChecked(false);
	     }
	     isEmptyStatus = false;
	     rlayout.setVisibility(View.GONE);
		requestMyShopCart();
	}

	private void initEvents() {
		btnSettleUpBill.setOnClickListener(onclick);
		btnShopcartEdit.setOnClickListener(onclick);
		btnDeletelShopcart.setOnClickListener(onclick);
		btnChange.setOnClickListener(onclick);

	}

	private void setUpListeners() {
		expandlvShopCart
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView arg0,
							View arg1, int arg2, long arg3) {
						// Returning true consumes the group click, so the default collapse never
						// runs and the groups expanded after loading stay open.
						return true;
					}
				});

		// 全选监听
		rb_select_all.setChecked(false);
		rb_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled by the time onClick runs, so isChecked gives the new
				// state, which is pushed down to every seller and every item.
				boolean value = ((CheckBox) v).isChecked();
				for (int i = 0; i < shopadapter.list.size(); i++) {
					shopadapter.list.get(i).setChecked(value);
				  for(int j=0;j<shopadapter.list.get(i).getChildlistview().size();j++){
					  shopadapter.list.get(i).getChildlistview().get(j).setChecked(value);
				  	}
				}
					if (value) {
						((CheckBox) v).setChecked(true);
					} else {
						((CheckBox) v).setChecked(false);
					}
				// The adapter is refreshed so the rows redraw their boxes, and then the total and
				// allSellers are recomputed from the new checked flags.
				shopadapter.notifyDataSetChanged();
				reFlashGridView();
			}
		});
	}

	private void initView() {
		webApi = new URLWebApi(this);
		tvSumUpMsg=(TextView)findViewById(R.id.tvSumUpMsg);
		// One dialog instance is reused by the load and delete requests, which show and dismiss it
		// around their calls.
		loadingDialog = Tool.createLoadingDialog(this, "加载数据中...");
		tv_freight=(TextView)findViewById(R.id.tv_freight);
		expandlvShopCart = (ExpandableListView) findViewById(R.id.expandlvShopCart);
		rb_select_all = (CheckBox) findViewById(R.id.rb_select_all);
		tvShopcartPrice = (TextView) findViewById(R.id.tv_shopcart_price);
		btnSettleUpBill = (Button) findViewById(R.id.btnSettleUpBill);
		rlayout = (RelativeLayout) findViewById(R.id.rlayout);
		btnShopcartEdit = (Button) findViewById(R.id.btnShopcartEdit);
		btnDeletelShopcart = (Button) findViewById(R.id.btnDeletelShopcart);
		llNodata=(LinearLayout)findViewById(R.id.linearaData);
		llNodata.setVisibility(View.GONE);
		tvShopcartNoDataText=(TextView)findViewById(R.id.tvText);
		btnChange=(Button)findViewById(R.id.btnChange);
		imgBack=(ImageView)findViewById(R.id.imgBack);
		tvShopcartNoDataText.setText(getResources().getString(R.string.shopcartEmptyTrip));
		btnChange.setText(getResources().getString(R.string.shopcartEmptyBtn));
		btnChange.setVisibility(View.VISIBLE);
		imgBack.setImageDrawable(getResources().getDrawable(R.drawable.picture_card));
	}

	// 获取购物车数据
	public void requestMyShopCart() {
		// Shown here and dismissed in both onSuccess and onFailure, so no path leaves it open.
		loadingDialog.show();
		HttpUtils http = new HttpUtils();
		String url=webApi.get("/1.0/myCart");
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						shopcartdata=responseInfo.result.toString();
						// A blank body, or a bare empty array preceded by a byte-order mark, means
						// an empty cart. In that case the empty layout is shown and parsing is
						// skipped. Any other body goes to initShopCartData.
						if (shopcartdata == null||shopcartdata.equals("")||shopcartdata.equals("\uFEFF[]")){  
							llNodata.setVisibility(View.VISIBLE);
							isEmptyStatus = true;
							btnShopcartEdit.setVisibility(View.GONE);
                       }else{
                    	   // The bottom bar was hidden in onResume and is shown again only on this
                    	   // non-empty path.
                    	   rlayout.setVisibility(View.VISIBLE);
                    	   btnShopcartEdit.setVisibility(View.VISIBLE);
                    	   llNodata.setVisibility(View.GONE);
                           initShopCartData();                    		
                       }
					}
					@Override
					public void onStart() {
		       		    super.onStart();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// The exception code is turned into text and handed to HttpErronMessage
						// for the user-facing toast.
						HttpErronMessage.HttpToast(error.getExceptionCode()+"",ShopCartActivity.this);
						loadingDialog.dismiss();
						}
					});
	}
	
	/**
	 * 解析购物车数据
	 */
	private void initShopCartData() {
		Seller seller;
		// Reset before parsing, because the count is accumulated below across every seller's
		// goodslist.
		childCount=0;
		// A fresh list on every load, so items from an earlier load never mix with the new
		// response.
		parentSellerList=new ArrayList<Seller>();
		try {
			JSONObject object=new JSONObject(shopcartdata);
			JSONArray arrayList=object.getJSONArray("list");
			LogUtil.e("按商家获取购物车长度","长度"+arrayList.length());
			 // An empty "list" switches on the empty layout, but the code still continues to build
			 // an empty adapter below, so the list view is cleared too.
			 if(arrayList.length()<=0){
				 llNodata.setVisibility(View.VISIBLE);
				 isEmptyStatus = true;
				   btnShopcartEdit.setVisibility(View.GONE);
				   rlayout.setVisibility(View.GONE);
			}
			for(int i=0;i<arrayList.length();i++){
				 JSONObject shopcartobject=arrayList.getJSONObject(i);
				 JSONObject sellerobject=shopcartobject.getJSONObject("obj");
				 seller=new Seller();
				 String shopid=sellerobject.getString("shop_id");
				 String name=sellerobject.getString("shopName");
				 seller.setShop_id(shopid);
				 seller.setShopName(name);
				 String shopstatus=sellerobject.getString("shopState");//店铺状态
				 seller.setShopState(shopstatus);
				 seller.setChecked(false) ;
				 //商家配送方式的集合
				 JSONArray deliverarray=sellerobject.optJSONArray("deliveryInfo");
				 ArrayList<DistributionMode> dismodes=new ArrayList<DistributionMode>();
				 for(int k=0;deliverarray!=null&&k<deliverarray.length();k++){
					  DistributionMode dmode=new DistributionMode();
					  dmode.setDatas(deliverarray.getJSONObject(k));
					  dismodes.add(dmode);
				 }
				 seller.setDeliveryInfo(dismodes);
				 parentSellerList.add(seller);
				 LogUtil.e("商家", "seller.id"+seller.getShop_id()+"seller.shopname"+seller.getShopName()+"配送方式的数量"+seller.getDeliveryInfo().size());
				 JSONArray shoparray=shopcartobject.getJSONArray("goodslist");
				  childGoodList=new ArrayList<ShopCart>();
				 for(int j=0;j<shoparray.length();j++){
					 ShopCart shopcart=new ShopCart();
					 shopcart.setDatas(shoparray.getJSONObject(j));
					 LogUtil.e("存储的购物车商品", "名字"+shopcart.getGood_name());
					 shopcart.setChecked(false);
					 // The seller and all of its items share this same dismodes list object rather
					 // than copies.
					 shopcart.setDeliveryInfo(dismodes);//添加子项的配送方式
					 //初始计算每个子项的价格
					 double price = 0;
						// The group-buy price is used only when it is set and non-zero; otherwise
						// the normal price applies. Example: number "3", group price "0", good
						// price "9.9" gives 3 × 9.9 = 29.7 as the item sum.
						if (shopcart.getGroup_buy_price().equals("")
								|| shopcart.getGroup_buy_price().equals("null")
								|| StringUtil.toDouble(shopcart
										.getGroup_buy_price()) == 0) {
							price = StringUtil.toDouble(shopcart
									.getGood_price());
						} else {
							price = StringUtil.toDouble(shopcart
									.getGroup_buy_price());
						}
					 shopcart.setItemSumMoney(StringUtil.toInt(shopcart.getNumber()) * price);
					 childGoodList.add(shopcart);
					 childCount++;
				 }
				  seller.setChildlistview(childGoodList);
			}
		} catch (JSONException e) {
			llNodata.setVisibility(View.VISIBLE);
			isEmptyStatus = true;
			rlayout.setVisibility(View.GONE);
			   btnShopcartEdit.setVisibility(View.GONE);
		}
		shopadapter=new ShopCartExpandListViewAdapter(ShopCartActivity.this,parentSellerList);
		expandlvShopCart.setAdapter(shopadapter);
		shopadapter.setOnCheckedChanged(this);//设置接口的反馈
		// Called right after setAdapter, when every group is still collapsed, so the view's item
		// count equals the group count.
		expandExpandListView(expandlvShopCart);
		// Computes the total and allSellers once, so the price text reads 0.00 for a freshly
		// loaded, fully unchecked cart.
		reFlashGridView();
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btnChange) {
			Intent intent =new Intent(this,MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity instead of
			// stacking a new one, and the "index" extra of 1 tells it which page to open.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("index", 1);
			startActivity(intent);
		}
		if (v == btnShopcartEdit) {
			if(isEmptyStatus){
			  Toast.makeText(this, getResources().getString(R.string.shopcartEmptyTrip), Toast.LENGTH_LONG).show();
			}else{
			 // Each press flips between edit mode, which hides the settle controls and shows
			 // delete, and the normal mode, which reverses this.
			 isEditComplete = !isEditComplete;
			 if (isEditComplete) {
				btnShopcartEdit.setText("取消");
				btnSettleUpBill.setVisibility(View.GONE);
				tvShopcartPrice.setVisibility(View.GONE);
				tvSumUpMsg.setVisibility(View.GONE);
				tv_freight.setVisibility(View.GONE);
				btnDeletelShopcart.setVisibility(View.VISIBLE);
				shopadapter.setState(0);
			  } else {
				btnShopcartEdit.setText("编辑全部");
				btnSettleUpBill.setVisibility(View.VISIBLE);
				tvShopcartPrice.setVisibility(View.VISIBLE);
				tvSumUpMsg.setVisibility(View.VISIBLE);
				tv_freight.setVisibility(View.VISIBLE);
				btnDeletelShopcart.setVisibility(View.GONE);
				shopadapter.setState(0);
			  }			
		  }
		}
		if (v == btnDeletelShopcart){
			// When nothing is checked, a different message is shown without a cancel button. Its
			// confirm also calls deleteSelectedShopcart, which returns early because no ids were
			// collected.
			if (checkHasDeleteShopCart()) {
				CustomAlertView.showAlertView(
						this,
						getResources().getString(R.string.tip_messgae),
						getResources().getString(R.string.removeshopcarttip),
						getResources().getString(R.string.sure_msg),
						new CustomAlertView.OnAlertViewClickListener() {
									// 点击了确定按钮执行删除购物车
									@Override
									public void OnAlertViewClick() {
										deleteSelectedShopcart();
									}
								}, new String[] {"取消"}, null,
						true);
			} else {
				CustomAlertView.showAlertView(
						this,
						getResources().getString(R.string.tip_messgae),
						getResources().getString(R.string.withoutremoveshopcarttip),
						getResources().getString(R.string.sure_msg),
						new CustomAlertView.OnAlertViewClickListener() {
							// 点击了确定按钮执行删除购物车
							@Override
							public void OnAlertViewClick() {
								deleteSelectedShopcart();
							}
						}, null, null, true);

			}
		}
		if (v == btnSettleUpBill) {
			// allSellers is kept current by reFlashGridView, so an empty list here means no item
			// is checked.
			if(allSellers.size()==0){
				 Toast.makeText(ShopCartActivity.this,getResources().getString(R.string.unselectedgoodmsg), Toast.LENGTH_LONG).show();
			}else if(!checkShopStatus()){
				LogUtil.e("选择的商家数量", allSellers.size()+"");
				Intent intent = new Intent(ShopCartActivity.this,SureOrderActivity.class);
				// The cast is needed because the field's declared type is List; the object itself
				// is an ArrayList. The receiver gets the checked-only copies, not
				// parentSellerList.
				intent.putExtra("purchaseGoodDetails",(Serializable) allSellers);
				intent.putExtra("submitflag","1");
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 检测含有已经歇业的店铺
	 */
	private boolean checkShopStatus(){
		// Returns true and shows an alert when a closed shop has a checked item, which stops
		// settlement in onMyClick.
		boolean hasShopClose=false;
		for(Seller s:parentSellerList){
			if(s!=null){
			  boolean hasChecked=false;
			  for(ShopCart c:s.getChildlistview()){
				  hasChecked=hasChecked||c.isChecked();
			  }
			  if(hasChecked){
				  StringBuilder sb=new StringBuilder();
				  sb.append(s.getShopName()).append("处于歇业状态").append("\n").append("暂不能购买商品");
				  // SHOP_CLOSE marks a closed shop. Only sellers with a checked item are tested, and
				  // the alert names just the first closed one found.
				  if(s.getShopState().equals(SHOP_CLOSE)){
					  CustomAlertView.showAlertView(ShopCartActivity.this,
								getResources().getString(R.string.tip_messgae),
								sb.toString(),
								getResources().getString(R.string.sure_msg),
								null, null, null, true);  
										hasShopClose=true;
										break;
				  }
			    }
			}
	     }
		return hasShopClose;
	}
	

	/**
	 * 判断是否还有可以删除的购物车
	 * 
	 * @return
	 */
	private boolean checkHasDeleteShopCart() {
		// The inner break ends only that seller's loop. The result is still correct, because the
		// flag is only ever set to true.
		boolean hasDeleteCart = false;
		for (Seller sellergroup : parentSellerList) {
			for (ShopCart child : sellergroup.getChildlistview()) {
				if (child.isChecked()) {
					hasDeleteCart = true;
					break;
				}
			}
		}
		return hasDeleteCart;
	}

	// 删除选中的商品
	public void deleteSelectedShopcart() {
		// Collects the server ids of checked items across every seller, joined by commas. For
		// example, ids 12 and 15 become "12,15" once the trailing comma is removed below.
		StringBuilder sb=new StringBuilder();
		for (Seller seller : parentSellerList) {
		 for (ShopCart shopcart : seller.getChildlistview()) {
				if (shopcart.isChecked()) {
				   sb.append(shopcart.getId()).append(",");
				}
			}
		}
		// 没有选中的商品时不请求
		if (sb.length() == 0) {
			return;
		}
		//去掉最后一个逗号
		sb.deleteCharAt(sb.length()-1);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", sb.toString());//删除的购物车
		String url=webApi.postParam("/1.0/myCart/deleteCart");
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						ErrorMessage message=new ErrorMessage();
						try {
							JSONObject value = new JSONObject(responseInfo.result.toString());
							message.setDatas(value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An error code of "0" means the server accepted the delete; any other
						// code leaves the list untouched and shows no message.
						if (message.getErrorCode().equals("0")) {
							Toast.makeText(ShopCartActivity.this,getResources().getString(R.string.deleteshopcart_sucess), Toast.LENGTH_SHORT).show();
							Log.i("商家的数量", parentSellerList.size()+"改变后的");
							// The cart is reloaded below, which drops the deleted items; the empty
							// layout appears here only if the list already held no sellers.
							if(parentSellerList!=null&&parentSellerList.size()==0){
							btnShopcartEdit.setVisibility(View.GONE);
							llNodata.setVisibility(View.VISIBLE);
							tvShopcartPrice.setText(getResources().getString(R.string.money_unit)+"0.00");
							btnShopcartEdit.setText("编辑全部");
							btnSettleUpBill.setVisibility(View.VISIBLE);
							tvShopcartPrice.setVisibility(View.VISIBLE);
							tvSumUpMsg.setVisibility(View.VISIBLE);
							tv_freight.setVisibility(View.VISIBLE);
							btnDeletelShopcart.setVisibility(View.GONE);
							rb_select_all.setVisibility(View.GONE);
							}else{
								llNodata.setVisibility(View.GONE);
								rb_select_all.setVisibility(View.VISIBLE);
								btnShopcartEdit.setVisibility(View.VISIBLE);								
							}
				           shopadapter.notifyDataSetChanged();
				           // Reloads from the server so the list, the counts and the total come
				           // from fresh data rather than being patched locally.
				           requestMyShopCart();
						}							
					}
					@Override
					public void onStart() {
						// Shown when the request starts and dismissed in both onSuccess and
						// onFailure; requestMyShopCart then shows it again for the reload.
						loadingDialog.show();
					}
			  @Override
			    public void onFailure(HttpException error, String msg) {
				  loadingDialog.dismiss();
				  HttpErronMessage.HttpToast(error.getExceptionCode()+"",ShopCartActivity.this);
					}
				});
	}

	/**
	 * 重新计算
	 */
	public void reFlashGridView() {
		// Both outputs are rebuilt from nothing, so calling this repeatedly after any change to
		// the checked flags is safe.
		allSellers.clear();
		mShopcartamount = 0; // 初始化支付总金额
		for(Seller sellergroup:parentSellerList){
			ArrayList<ShopCart> shopcartstemp=new ArrayList<ShopCart>();
			ShopCart stemp = null;
			Seller gtemp=new Seller();
			for(ShopCart child:sellergroup.getChildlistview()){
				if (child.isChecked()) {
					// Example: a checked line of 2 × 12.5 (sum 25.0) plus one of 3.333 gives
					// 28.333, and the "0.00" format below shows it as 28.33.
					mShopcartamount = mShopcartamount + child.getItemSumMoney();
					try{
	                  	stemp=(ShopCart) child.clone();
	                 }catch(CloneNotSupportedException e){
		             e.printStackTrace();
	                 }
				 shopcartstemp.add(stemp);
				}
			}
		   gtemp.setChildlistview(shopcartstemp);
		   // Sellers with no checked item are left out, so the order screen receives only shops
		   // that have something to buy.
		   if(gtemp.getChildlistview()!=null&&gtemp.getChildlistview().size()>0){
			 gtemp.setShopName(sellergroup.getShopName());
			 gtemp.setShop_id(sellergroup.getShop_id());
			 gtemp.setDeliveryInfo(sellergroup.getDeliveryInfo());
			 allSellers.add(gtemp);
		 }
	 }
		DecimalFormat df = new DecimalFormat("0.00");
		String amount = df.format(mShopcartamount);// 四舍五入后的支付金额
		tvShopcartPrice.setText(getResources().getString(R.string.money_unit)
					+ amount);
			
	}  

	@Override
	public void GroupNotify(boolean isChecked, ShopCart adapter_shopcart) {
	   // Each checked seller adds one and each unchecked seller subtracts one, so the total
	   // reaches the list size only when every seller is checked. Example: 2 checked and 1
	   // unchecked gives 1, not 3.
	   sumGrouCount =0; 
	   for (int i=0;i<parentSellerList.size();i++) {
		   if (parentSellerList.get(i).isChecked()) {
			sumGrouCount++;
		   }else{
			sumGrouCount--;   
		   }
	    }
	   if(sumGrouCount==parentSellerList.size()){
		 rb_select_all.setChecked(true);
	  }else{
		 rb_select_all.setChecked(false);
	  }
	   reFlashGridView();
	}
		
	@Override
	public void ChildNotify(boolean isChecked, Seller adapter_seller) {
			 // Uses the same plus-one and minus-one counting over every item, compared with
			 // childCount from parsing, so select-all turns on only when every item is checked.
			 sumChildCount =0;
			for (int i=0;i<parentSellerList.size();i++) {
				for(int j=0;j<parentSellerList.get(i).getChildlistview().size();j++){
					if(parentSellerList.get(i).getChildlistview().get(j).isChecked()){
					  sumChildCount++;
					}else{
					  sumChildCount--;
					}
				}
			}
			if (sumChildCount == childCount) {
				rb_select_all.setChecked(true);
			} else {
				rb_select_all.setChecked(false);
		    }	
			reFlashGridView();
		}

	private void expandExpandListView(ExpandableListView view) {
		// getCount counts visible rows. Because of that, it equals the number of groups only while
		// all groups are collapsed, as they are right after setAdapter.
		int intgroupCount = view.getCount();
		for (int i = 0; i < intgroupCount; i++) {
			view.expandGroup(i);
		}

	}
	//数量修改后同步远程服务器数据
	@Override
	public void updateRemoteNumberByid(ShopCart updateshopcart,int type) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends the item's new quantity together with its goods id and cart id; the local item
		// already holds the new number before this call.
		params.addBodyParameter("goods_num", updateshopcart.getNumber());
		params.addBodyParameter("goods_id", updateshopcart.getGood_id());
		params.addBodyParameter("id", updateshopcart.getId());
		String url=webApi.postParam("/1.0/myCart/updateCart");
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ErrorMessage message=new ErrorMessage();
						try {
							JSONObject value = new JSONObject(responseInfo.result.toString());
							message.setDatas(value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// On success only, the adapter redraws and the dialog is dismissed. The
						// quantity change itself is not reverted on failure.
						if (message.getErrorCode().equals("0")) {
							Toast.makeText(
									ShopCartActivity.this,
									getResources().getString(R.string.updatesuccess),
									Toast.LENGTH_SHORT).show();
							shopadapter.notifyDataSetChanged();
							loadingDialog.dismiss();
						}							
					}
					@Override
					public void onStart() {
					}
			    @Override  
			    public void onFailure(HttpException error, String msg) { 
			    	 HttpErronMessage.HttpToast(error.getExceptionCode()+"",ShopCartActivity.this);
			    }
				});	
	}
}
