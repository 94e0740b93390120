/*
 * Shows a room's unpaid property and other charges as an expandable list grouped by charge name,
 * and lets the user tick the items to pay. onCreate looks up the views, wires pull-to-refresh to
 * loadDate and starts the first load. loadDate's callback either clears the list and shows the
 * empty hint or hands the parsed items to dealWithData. dealWithData fills billdatas, the one list
 * shared with MyExpandableAdapter, whose checkboxes record the ticks in the models. onMyClick then
 * needs the confirmation checkbox ticked, collects the ticked items through getResultList and
 * passes their clone() results to ParkActivity.
 */
package com.ralnotia.uhome.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshExpandableListView;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.payment.model.NewBillModel;
import com.ralnotia.uhome.payment.model.NewDetailBillingModel;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailActivity extends CommonActivity
{
	private PullToRefreshExpandableListView myexpandablelistview;
	private RelativeLayout sure_right;
	/**
	 * Groups shown in the list. The adapter keeps this same list instance, so clearing or filling
	 * it here and then calling changdeDate is enough to redraw.
	 */
	private List<NewBillModel> billdatas = new ArrayList<NewBillModel>();
	private MyExpandableAdapter myExpandableAdapter;
	/**
	 * Loading dialog. Both response handlers dismiss it and set it to null, so only the first
	 * request of this screen shows it.
	 */
	private Dialog dialog;
	private TextView isempty;
	/**
	 * Confirmation checkbox that must be ticked before the confirm bar leads on to ParkActivity.
	 */
	private CheckBox item_children_cb;
	/**
	 * Confirm bar. Its click listener is only set in dealWithData, once there are bills to pay.
	 */
	private RelativeLayout biaoji_bootom;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertydetail);
		// initViews must run first, because initEvents and loadDate use the list view, adapter,
		// dialog and hint it looks up.
		initViews();
		initEvents();
		findtop("缴物业费");
		loadDate();
	}
	
	
	/**
	 * Sends one GET for the current room's bills. It runs on create and on every pull-down
	 * refresh.
	 */
	private void loadDate()
	{
		// A request that is neither failed, finished nor cancelled is still running. It is
		// cancelled so that an older response cannot overwrite the newer one.
		if(httphandler1
						!=
						null&&httphandler1.getState()
							!=HttpHandler.State.FAILURE&&httphandler1
									.getState()
							!=HttpHandler.State.SUCCESS&&httphandler1
									.getState()
							!=HttpHandler.State.CANCELLED)
		{
			httphandler1.cancel();
		}
		HttpUtils http=new HttpUtils();
		// The room id comes from shared preferences. With no stored id, no request is made.
		String	room_id=sharedPreferences.getString("jiaofei_room_id", "");
		if("".equals(room_id))
		{
			ToastUtils.showShort(this,"找不到房间id");
			return;
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM",Locale.CHINA);
		String date="";
		// The query month is formatted as yyyy-MM. The room category extra picks which Util end
		// date is used: getnextJiEnd for "车位", getThisJiEnd for anything else, including a missing
		// extra.
		String room_category=getIntent().getStringExtra("room_category");
		if(room_category!=null
				&&room_category.equals("车位"))
		{
			date=sdf.format(Util.getnextJiEnd());
		}
		else
		{
			date=sdf.format(Util.getThisJiEnd());
		}
		// The room id and month are concatenated into the path as they are, and URLWebApi.getParam
		// builds the final request URL from it.
		String url=new URLWebApi(this).getParam("/1.0/propertyFees/queryProperty?room_id="
				+room_id+"&date="+date);
		// The empty hint stays hidden while a query is in flight.
		isempty.setVisibility(View.GONE);
		httphandler1=http
				.send(HttpRequest.HttpMethod.GET,
						url,
						new RequestCallBack<String>()
						{
							
							
							@Override
							public void onStart()
							{
								super.onStart();
								// dialog is null here after the first completed request, so the
								// check keeps later reloads from failing.
								if(dialog!=null)
								{
									dialog.show();
								}
							}


							@Override
							public void onFailure(HttpException error,
									String msg)
							{
								// On failure the refresh header is closed, and ToastUtils turns
								// the exception code into a message. The list keeps the bills it
								// showed before.
								if(dialog!=null)
								{
									dialog.dismiss();
									dialog=null;
								}
								myexpandablelistview.onRefreshComplete();
								ToastUtils.HttpToast(error.getExceptionCode(),getApplicationContext(),0);
								
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo)
							{
								if(dialog!=null)
								{
									dialog.dismiss();
									dialog=null;
								}
								myexpandablelistview.onRefreshComplete();
								try
								{
									JSONObject obj=new JSONObject(responseInfo.result);
									// Only result.resultCode decides whether the list array is
									// read. The message fields are ignored.
									String resultcode= obj.optJSONObject("result").optString("resultCode");
								    List<NewDetailBillingModel> origindata=new ArrayList<NewDetailBillingModel>();
									
									// Result codes "0" and "1" both count as having data. Any
									// other code leaves origindata empty, so the empty hint is
									// shown and the earlier bills and confirm bar are taken away.
									if("0".equals(resultcode)
											||"1".equals(resultcode))
									{
										JSONArray array=obj.optJSONArray("list");
										
										// A missing list array is treated like an empty one and
										// leads to the empty branch below.
										if(array
												!=null)
										{
											
											for(int i=0;i<array
													.length();i++)
											{
												NewDetailBillingModel model=new NewDetailBillingModel();
												model.setDatas(array
														.getJSONObject(i));
												origindata.add(model);
											}
										}
									}
									// An empty result must also reset billdatas and the adapter,
									// or bills from an earlier load would stay on screen.
									if(origindata
											.size()
											==0)
									{
										isempty.setVisibility(View.VISIBLE);
										billdatas.clear();
										sure_right.setVisibility(View.GONE);
										myExpandableAdapter.changdeDate(billdatas);
									}
									else
									{
										isempty.setVisibility(View.GONE);
										dealWithData(origindata);
										
									}
									
								}
								catch(JSONException e)
								{
									e.printStackTrace();
									ToastUtils.showShort(PropertyDetailActivity.this,"加载失败");
								}
								
							}
						});
	}
	
	// Groups the bill items by charge name; the ApplicationSetting.KEYJIAOFEI group is put first.
	private void dealWithData(List<NewDetailBillingModel> origindata)
	{
		// The list is rebuilt from scratch on each successful load, so any earlier checkbox state
		// is dropped with the old models.
		billdatas.clear();
		sure_right.setVisibility(View.VISIBLE);
		biaoji_bootom.setOnClickListener(onclick);
		// Maps each charge name to its group, so items that share a name add into one NewBillModel
		// in the order they arrive.
		Map<String,NewBillModel> map=new HashMap<String,NewBillModel>();
		for(int i=0;i<origindata.size();i++)
		{
			NewBillModel model=null;
			if(map.containsKey(origindata.get(i)
					.getCharge_name()))
			{
				model=map.get(origindata.get(i)
						.getCharge_name());
			}
			else
			{
				model=new NewBillModel(origindata.get(i)
						.getCharge_name());
				// Example: items named A, KEYJIAOFEI, A give billdatas = [KEYJIAOFEI group, A
				// group]. The A group holds two details and the sum of their fees.
				if(origindata.get(i)
						.getCharge_name()
						.equals(ApplicationSetting.KEYJIAOFEI))
				{
					billdatas.add(0,model);
				}
				else 
				{
					billdatas.add(model);
				}
				map.put(origindata.get(i)
						.getCharge_name(),model);
				
			}
			
			// Each detail keeps a reference to its group, set before the detail is added to that
			// group.
			origindata.get(i)
			.setModel(model);
			// total_fee must parse as a number. Double.parseDouble throws NumberFormatException
			// otherwise, and the JSONException handler in loadDate does not catch that.
			model.addPrice(Double.parseDouble(origindata.get(i)
					.getTotal_fee()));
			model.addDetail(origindata.get(i));
		}
		myExpandableAdapter.changdeDate(billdatas);
	}

	private void initEvents()
	{
		myexpandablelistview
		.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Only pull-down is enabled, and it reloads the whole list. The pull-up callback stays
		// empty.
		myexpandablelistview
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>()
		{
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView)
			{
				loadDate();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView)
			{
				
			}
		});
		
	}


	private void initViews()
	{
		// Created here so that onStart of the first request can show it.
		dialog=Tool.createLoadingDialogCanCancle(this);
		sure_right=(RelativeLayout) findViewById(R.id.sure_right);
		isempty=(TextView) findViewById(R.id.isempty);
		item_children_cb=(CheckBox) findViewById(R.id.item_children_cb);
		biaoji_bootom=(RelativeLayout) findViewById(R.id.biaoji_bootom);
		myexpandablelistview=(PullToRefreshExpandableListView) findViewById(R.id.myexpandablelistview);
		// The adapter is handed billdatas itself, not a copy, which is why dealWithData can refill
		// that list in place.
		myExpandableAdapter=new MyExpandableAdapter(this,billdatas);
		myexpandablelistview.getRefreshableView()
		.setAdapter(myExpandableAdapter);
	}
	
	/**
	 * Two-level adapter: groups are NewBillModel entries and children are each group's getDetail()
	 * items. Checkbox clicks write straight into those models and then redraw.
	 */
	private class MyExpandableAdapter extends BaseExpandableListAdapter
	{
		
		private LayoutInflater inflater;
		
		
		
		private List<NewBillModel> datas;
		

		
		
		public MyExpandableAdapter(Context mcontext,List<NewBillModel> datas)
		{
			this.datas=datas;
			inflater=LayoutInflater.from(mcontext);
			
		}

		@Override
		public Object getChild(int groupPosition,int childPosition)
		{
			// Groups and children are looked up by position every time, so indexes follow the
			// current order of billdatas.
			return datas.get(groupPosition)
					.getDetail()
					.get(childPosition);
		}

		@Override
		public long getChildId(
				int groupPosition,int childPosition)
		{
			// Ids are just positions, and hasStableIds reports false to match.
			return childPosition;
		}

		@Override
		public View getChildView(
				int groupPosition,final int childPosition,boolean isLastChild,View convertView,
				ViewGroup parent)
		{
			ChildrenHolderView children=null;
			// Row views are reused, so the holder caches lookups and every field is set again
			// below for the current model.
			if(convertView==null)
			{
				children=new ChildrenHolderView();
				convertView=inflater
						.inflate(R.layout.item_children_newjiaofeidetail,null);
				
				children.jiaofei_price_month=(TextView) convertView
						.findViewById(R.id.jiaofei_price_month);
				children.mianji=(TextView) convertView
						.findViewById(R.id.mianji);
				children.weijiaofei_tv_month=(TextView) convertView
						.findViewById(R.id.weijiaofei_tv_month);
				
				children.unite=(TextView) convertView
						.findViewById(R.id.unite);
				
				children.mianji_attention=(TextView) convertView
						.findViewById(R.id.mianji_attention);
				children.delay_ll=(RelativeLayout) convertView
						.findViewById(R.id.delay_ll);
				children.delay_tv=(TextView) convertView
						.findViewById(R.id.delay_tv);
				
				children.weijiaofei_checkbox_month=(CheckBox) convertView
						.findViewById(R.id.weijiaofei_checkbox_month);
				convertView.setTag(children);
			}
			else
			{
				children=(ChildrenHolderView) convertView.getTag();
					
			}
			NewDetailBillingModel model=datas.get(groupPosition).getDetail().get(childPosition);
			children.jiaofei_price_month.setText(model.getTotal_fee()+"元");
			children.unite.setText(model.getUnit_price()+"元");
			// delaying_fee must parse as a number. A value of exactly 0 hides the late-fee row,
			// and any other value shows it with the amount.
			if(Double.parseDouble(model.getDelaying_fee())==0)
			{
				children.delay_ll.setVisibility(View.GONE);
			}
			else
			{
				children.delay_ll.setVisibility(View.VISIBLE);
				children.delay_tv.setText(model.getDelaying_fee()+"元");
				
			}
					 
			// Rows under the KEYJIAOFEI group show area in m² and a month string passed through
			// MatcherUtil.StringReplace.
			if(datas.get(groupPosition)
					.getPayment_name()
					.equals(ApplicationSetting.KEYJIAOFEI))
			{
				children.mianji_attention.setText("面积");
				children.weijiaofei_tv_month.setText(MatcherUtil.StringReplace(model.getMonths(),"-","年","月"));
				children.mianji.setText(model.getLine_c()+"m²");
			}
			else
			{
				// Other charge groups always hide the late-fee row, even when it is non-zero, and
				// show a start–end period and a billing quantity.
				children.delay_ll.setVisibility(View.GONE);
				children.mianji_attention.setText("计费数量");
				children.weijiaofei_tv_month.setText(model.getStart_time()+"至"+model.getEnd_time());
				children.mianji.setText(model.getLine_c());
				
				
			}
			if(model.isChecked())
			{
				children.weijiaofei_checkbox_month.setChecked(true);
			}
			else
			{
				children.weijiaofei_checkbox_month.setChecked(false);
			}
			// The model rides on the checkbox tag, so the shared click listener acts on whichever
			// item the reused view now shows.
			children.weijiaofei_checkbox_month.setTag(model);
			children.weijiaofei_checkbox_month.setOnClickListener(new NoDoubleOnClickListener(){

				@Override
				public void onNoDoubleClick(View v)
				{
					// notifyclick gets the checkbox's new state. The full redraw then updates
					// group rows from whatever state the models now hold.
					NewDetailBillingModel mo=(NewDetailBillingModel) v.getTag();
					CheckBox ck=(CheckBox) v;
					mo.notifyclick(ck.isChecked());
					notifyDataSetChanged();
				}});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// A null list or a group with no detail list counts as zero children.
			return datas==null?0:(datas.get(groupPosition)
					.getDetail()==null?0:datas.get(groupPosition)
							.getDetail()
							.size());
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return datas.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return datas==null?0:datas.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition,boolean isExpanded,View convertView,
				ViewGroup parent)
		{
			ParentHolderView parentHolderView=null;
			if(convertView==null)
			{
				parentHolderView=new ParentHolderView();
				convertView=inflater
						.inflate(R.layout.item_newweijiaofei,null);
				parentHolderView.checkbox=(CheckBox) convertView
						.findViewById(R.id.weijiaofei_checkbox);
				parentHolderView.rela=(RelativeLayout) convertView
						.findViewById(R.id.rela);
				
				parentHolderView.tv=(TextView) convertView
						.findViewById(R.id.weijiaofei_tv);
				parentHolderView.jiaoge_price=(TextView) convertView
						.findViewById(R.id.jiaofei_price);
				parentHolderView.img=(ImageView) convertView
						.findViewById(R.id.myexpan_img);
				
				convertView.setTag(parentHolderView);
			}
			else
			{
				parentHolderView=(ParentHolderView) convertView.getTag();
				
			}
			final NewBillModel model=datas.get(groupPosition);
					parentHolderView.checkbox.setTag(model);
					parentHolderView.tv.setText(model.getPayment_name());
					
					// The group header shows payment_allprice through MatcherUtil.ratioTransform2.
					// dealWithData builds that total by summing every item's total_fee.
					parentHolderView.jiaoge_price.setText(MatcherUtil.ratioTransform2(model.getPayment_allprice())
							+"元");
					parentHolderView.checkbox.setOnClickListener(new NoDoubleOnClickListener(){
			
						@Override
						public void onNoDoubleClick(View v)
						{
							NewBillModel bb=(NewBillModel) v.getTag();
							CheckBox ck=(CheckBox) v;
							// Ticking a group copies its state onto every child. The redraw runs
							// only when the group has a detail list.
							bb.setChecked(ck.isChecked());
							if(bb.getDetail()
									!=null)
							{
								for(int i=0;i<bb.getDetail()
										.size();i++)
								{
									bb.getDetail()
									.get(i)
									.setChecked(bb.isChecked());
								}
								notifyDataSetChanged();
							}
						}});
					// A ticked group gets the yellow-stroke background, and an unticked one the
					// plain white background.
					if(model.isChecked())
					{
						parentHolderView.checkbox.setChecked(true);
						parentHolderView.rela.setBackgroundResource(R.drawable.white_corner_strokyellow);
					}
					else
					{
						parentHolderView.checkbox.setChecked(false);
						parentHolderView.rela.setBackgroundResource(R.drawable.white_corner);
					}
					// The arrow follows the expanded state that the list view passes in.
					if(isExpanded)
					{
						parentHolderView.img.setImageResource(R.drawable.arrow_up);
					}
					else
					{
						parentHolderView.img.setImageResource(R.drawable.arrow_down);
					}
			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		
		@Override
		public boolean isChildSelectable(int groupPosition,int childPosition)
		{
			return true;
		}

	
		
		/**
		 * A null argument is ignored and the current list is kept.
		 */
		public void changdeDate(List<NewBillModel> datass)
		{
			if(datass!=null)
			{
				datas=datass;
				notifyDataSetChanged();
			}
		}
		
		class ParentHolderView
		{
			CheckBox checkbox;
			TextView tv;
			RelativeLayout rela;
			TextView jiaoge_price;
			ImageView img;
			
		}
	
		
		class ChildrenHolderView
		{

			TextView jiaofei_price_month;
			TextView mianji;
		
			TextView weijiaofei_tv_month;
			CheckBox weijiaofei_checkbox_month;
			
			TextView mianji_attention;
			RelativeLayout delay_ll;
			TextView delay_tv;
			TextView unite;
		
			
		}

	}
	/**
	 * Returns null when there are no bills at all and an empty list when nothing is ticked, and
	 * onMyClick shows a different message for each. Otherwise it returns one clone per group that
	 * has at least one ticked detail.
	 */
	private List<NewBillModel> getResultList()
	{
		List<NewBillModel> result=null;
		if(billdatas==null||billdatas.size()==0)
		{
			return result;
		}
		result=new ArrayList<NewBillModel>();
		for(int i=0;i<billdatas.size();i++)
		{
			// The ticked details are added onto the clone, and its total is then set to the sum of
			// only those details.
			NewBillModel parentmodel=billdatas.get(i).clone();
			  double allprice=0;
			  for(int j=0;j<billdatas.get(i).getDetail().size();j++)
			  {
				  NewDetailBillingModel children=billdatas.get(i).getDetail().get(j);
				  if(children.isChecked())
				  {
					  parentmodel.addDetail(children);
					  // StringUtil.add does the summing. Example: ticked fees "120.50" and "80"
					  // give a payment_allprice of 200.5 for that group.
					  allprice=StringUtil.add(allprice,Double.parseDouble(children.getTotal_fee()));
				  }
			  }
			  
			  parentmodel.setPayment_allprice(allprice);
			if(parentmodel.getDetail()!=null&&parentmodel.getDetail().size()>0)
			{
				result.add(parentmodel);
			}
			
		}
		
		return result;
	}
	
	@Override
	public void onMyClick(View v)
	{
		super.onMyClick(v);
		// This path runs only for the confirm bar, which gets its listener once dealWithData has
		// run.
		if(v==biaoji_bootom)
		{
		
			if(!item_children_cb.isChecked())
			{
				ToastUtils.showShort(this,"请勾选确认费用金额无误");
				
			}
			else
			{
				List<NewBillModel> result=getResultList();
				if(result==null)
				{
					ToastUtils.showShort(this, "暂无缴费账单");
					return;
				}
				if(result.size()==0)
				{
					ToastUtils.showShort(this, "请选择缴费账单");
					return;
				}
				Intent parkIntent = new Intent(this, ParkActivity.class);
				// ParkActivity reads the checked bill details (NewDetailBillingModel), as
				// NewPropertyDetailActivity sends them, so the groups' details are passed.
				ArrayList<NewDetailBillingModel> details=new ArrayList<NewDetailBillingModel>();
				// The groups' ticked details are flattened into one list, in group order and then
				// item order.
				for(NewBillModel bill:result)
				{
					for(NewDetailBillingModel detail:bill.getDetail())
					{
						details.add(detail.clone());
					}
				}
				parkIntent.putExtra("array", (Serializable) details);
				startActivity(parkIntent);
			}
		}
	}
	
}
