/*
 * Shows one type of invite record as a paged, pull-to-refresh list, loaded from the
 * "/1.0/customer/inviterecord" endpoint, with swipe menus that delete an invite or end a
 * relationship. newInstance stores the type and the empty-list text as arguments, and onCreateView
 * reads them, builds the views, wires the listeners and calls showHeaderLoading. The records live
 * in listInvite, which is handed to the adapter; loads, deletes, unlinks and detail results change
 * it and then refresh the list. indexPage is the page being requested and currenpage the last page
 * that loaded, so a failed load can roll back.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.ralnotia.uhome.components.swipemenulistview.SwipeMenu;
import com.ralnotia.uhome.components.swipemenulistview.SwipeMenuCreator;
import com.ralnotia.uhome.components.swipemenulistview.SwipeMenuItem;
import com.ralnotia.uhome.components.swipemenulistview.pulltorefresh.RefreshTime;
import com.ralnotia.uhome.me.adapter.RedListsAdapter;
import com.ralnotia.uhome.me.model.InviteModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 公用listview
 *
 */
public class QinFragment extends Fragment{
	/**
	 * Set from getActivity() in onCreateView and used as the context for every dialog, toast and
	 * request.
	 */
	private Context mContext;
	private View root_view;
    private ImageButton ibntAdd;
    private PullToRefreshSwipeMenuListView swlvInvite;
    private TextView no_datas;
    /**
     * Last page whose load succeeded; onFailure copies it back into indexPage.
     */
    private int currenpage=1;
    /**
     * Page number sent with the next request; set to 1 by refresh and raised by load-more.
     */
    private int indexPage=1;
    /**
     * Loading dialog shown in onStart of the delete and unlink requests and dismissed in both of
     * their result callbacks.
     */
    private Dialog deletedialog;
    /**
     * Records behind the list; page 1 replaces them and later pages append to them.
     */
    private List<InviteModel> listInvite = new ArrayList<InviteModel>();
    /**
     * Handle of the latest list request, kept so a running one can be cancelled before the next
     * starts.
     */
    private  HttpHandler<String> httphandler1;
    private String nodata_name;
    /**
     * Overwritten from the arguments, then sent as the type query value and passed on to
     * InviteAddActivity.
     */
    private String type = "1";
    private RedListsAdapter adapter;
    
    public static QinFragment newInstance(String type,String nodata_name) {
    	QinFragment mFragment = new QinFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("nodata_name", nodata_name);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater ,@Nullable ViewGroup container ,@Nullable Bundle savedInstanceState){
        root_view=inflater.inflate(R.layout.item_qin_content,container,false);
        mContext = getActivity();
        // Reads values that only newInstance puts in the arguments, so the fragment must be
        // created through it.
        type = getArguments().getString("type");
        nodata_name = getArguments().getString("nodata_name");
        // initViews must run first, because initEvents sets listeners on the views it looks up.
        initViews();
        initEvents();
        swlvInvite.showHeaderLoading();
        return root_view;
    }
    
	private void initEvents() {
		/**
		 * 邀请页面
		 */
        ibntAdd.setOnClickListener(new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(),InviteAddActivity.class);
                intent.putExtra("type", type);
                // Request code 1: onActivityResult reloads from page 1 when the add screen returns
                // result code 1.
                startActivityForResult(intent, 1);
            }
        });
        /**
         * 下拉刷新
         */
    	swlvInvite.setPullRefreshEnable(true);
    	// Load-more stays off until a load returns a full page of 10, and LoadData switches it
    	// after every load.
    	swlvInvite.setPullLoadEnable(false);
    	swlvInvite.setXListViewListener(new com.ralnotia.uhome.components.swipemenulistview.PullToRefreshSwipeMenuListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Restarts at the first page; onSuccess clears the list when indexPage is 1.
				indexPage=1;
				LoadData();
			}
			@Override
			public void onLoadMore() {
			    // Raised before the request. If it fails, onFailure restores the last good page:
			    // with currenpage 2, indexPage becomes 3 and goes back to 2.
			    indexPage++;
			    LoadData();
			}
		});
    	
    	/**
    	 * 侧滑 删除或解除
    	 */
    	swlvInvite.setOnMenuItemClickListener(new com.ralnotia.uhome.components.swipemenulistview.PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
            	final int cursor = position;
            	String name;
            	// Each menu holds a single item, so index 0 is the only one handled.
            	switch (index) {
                case 0:
                	name = listInvite.get(position).getName();
                	String identytype = listInvite.get(position).getType();
                	// Types "1" and "3" are shown in the prompt as family (家人), and any other
                	// value as tenant (租客).
                	if(identytype.equals("1")||identytype.equals("3")){
                		identytype = "家人";
                	}else{
                		identytype= "租客";
                	}
                	
                    // delete
                	int type = menu.getViewType();
                	if(type==0){
                		CustomAlertView.showAlertView(mContext, "提示", "确定要删除邀请" +name+"的申请吗?", "确定",
               				  
               	                                     new com.ralnotia.uhome.components.CustomAlertView.OnAlertViewClickListener() {
               	                                         @Override
               	                                         public void OnAlertViewClick() {
               	                                        	 // The request starts only when the user confirms;
               	                                        	 // cancelling does nothing.
               	                                        	 deleteInviteActivity(cursor);
               	                                         }
               	                                     },
               	                                     new String[]{"取消"}, null,true);
                	}else{
                		CustomAlertView.showAlertView(mContext, "提示", "确定要解除与"+name +"的"+identytype+"关系吗?解除后,此人再也无法使用相应的物管功能.", "确定",
                 				  
              	                                     new com.ralnotia.uhome.components.CustomAlertView.OnAlertViewClickListener() {
              	                                         @Override
              	                                         public void OnAlertViewClick() {
              	                                        	 jiechuInviteActivity(cursor);
              	                                         }
              	                                     },
              	                                     new String[]{"取消"}, null,true);
                	}
                	 
                    break;
                   
                }
                return;
            }
        }); 

    	/**
    	 * detailed 跳转详情
    	 */
    	swlvInvite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(listInvite!=null){
					// Treats list positions as one ahead of listInvite indices, so position 1 maps
					// to the first record.
					InviteModel model = listInvite.get(position-1);
					Intent intent = new Intent(mContext,InviteInfoActivity.class);
					intent.putExtra("model", model);
					// Request code 5: onActivityResult swaps in the edited record when the detail
					// screen returns result code 2.
					startActivityForResult(intent, 5);
				}
				
			}
		});
    }
	private void initViews() {
		deletedialog = Tool.createLoadingDialog(mContext);
		swlvInvite=(PullToRefreshSwipeMenuListView)root_view.findViewById(R.id.list_view);
		 // Builds each row's menu from its view type: 0 gets delete and 1 gets unlink; any other
		 // type adds no item.
		 SwipeMenuCreator creator = new SwipeMenuCreator() {
	         @Override
	         public void create(SwipeMenu menu) {
	        	 switch (menu.getViewType()) {
	                    case 0:
	                    	createDeleteMenu(menu);
	                        break;
	                    case 1:
	                    	createJieChuMenu(menu);
	                        break;
	                }
	                
	         }
	     };
	     swlvInvite.setMenuCreator(creator);
	     
        ibntAdd = (ImageButton)root_view.findViewById(R.id.ibntAdd);
        no_datas = (TextView)root_view.findViewById(R.id.no_datas);
        // The empty-list text comes from the nodata_name argument.
        no_datas.setText(nodata_name);
        adapter = new RedListsAdapter(mContext);
        // Gives the adapter the list before any data arrives; LoadData passes it again after each
        // load.
        adapter.changeDatas(listInvite);
        swlvInvite.setAdapter(adapter);
	}
	private void createDeleteMenu(SwipeMenu menu){
		    SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
            // 63 is decimal (0x3F), beside hex 0xF9 and 0x25. Width is 90dp converted to pixels
            // for the device.
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
                    0x25)));
            deleteItem.setWidth(DeviceUtil.dip2px(mContext, 90));
            deleteItem.setIcon(R.drawable.ic_detele);
            menu.addMenuItem(deleteItem);
	}
	
	/**
	 * Same red style and width as the delete item, but with the unlink icon.
	 */
	private void createJieChuMenu(SwipeMenu menu){
		    SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
                    0x25)));
            deleteItem.setWidth(DeviceUtil.dip2px(mContext, 90));
            deleteItem.setIcon(R.drawable.ic_jiechu);
            menu.addMenuItem(deleteItem);
	}
	
	/**
	 * 
	 * 删除邀请
	 * 
	 */
	private void deleteInviteActivity(final int position) {
		// position is the listInvite index captured when the swipe menu was clicked.
		String id = listInvite.get(position).getId();
		HttpUtils http = new HttpUtils();
		// The relative path with the id query is passed to URLWebApi.getParam to form the GET URL.
		String url = new URLWebApi(mContext).getParam("/1.0/customer/deleteInvite?id="+id);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				deletedialog.dismiss();
				ToastUtils.HttpToast(exception.getExceptionCode(),
						mContext, 0);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				deletedialog.dismiss();
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					// The result code is compared as a string and only "1" counts as success, but
					// the server message is shown in every case.
					String resuleStringCode=obj.optJSONObject("result").optString("resultCode");
					String resultmessage=obj.optJSONObject("result").optString("resultMessage");
					ToastUtils.showShort(mContext, resultmessage);
					
					if(resuleStringCode.equals("1")){
						// Removes the row only after the server confirms, then redraws.
						listInvite.remove(position);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				deletedialog.show();
			}
		});
		
	}
	private void jiechuInviteActivity(final int position) {
		String id = listInvite.get(position).getId();
		HttpUtils http = new HttpUtils();
		String url = new URLWebApi(mContext).getParam("/1.0/customer/removeInvite?id="+id);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				deletedialog.dismiss();
				ToastUtils.HttpToast(exception.getExceptionCode(),
						mContext, 0);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				deletedialog.dismiss();
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					String resuleStringCode=obj.optJSONObject("result").optString("resultCode");
					String resultmessage=obj.optJSONObject("result").optString("resultMessage");
					ToastUtils.showShort(mContext, resultmessage);
					
					if(resuleStringCode.equals("1")){
						// Unlike delete, the row stays; only its status_num is set to "5" and the
						// list is redrawn.
						listInvite.get(position).setStatus_num("5");
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				deletedialog.show();
			}
		});
		
		
	}
	/**
	 * 
	 * 
	 * 加载数据
	 * 
	 */
	private void LoadData() {
		// Cancels the previous list request only while it is still running, so two loads never
		// overlap.
		if (httphandler1 != null&&httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		// Hides the empty view during loading; onSuccess shows it again if nothing arrived.
		no_datas.setVisibility(View.GONE);
		// With indexPage 2 and type "1" this gives "page=2&type=1&pagesize=10". The page size of
		// 10 matches the full-page check below.
		String values ="page="+indexPage+"&type="+type+"&pagesize=10";
		HttpUtils http = new HttpUtils();
		String url = new URLWebApi(mContext).getParamById("/1.0/customer/inviterecord",values);
		httphandler1  = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				swlvInvite.setRefreshTime(RefreshTime.getRefreshTime(mContext));
				swlvInvite.stopRefresh();
				swlvInvite.stopLoadMore();
				// Rolls back the page raised by onLoadMore so the next attempt asks for the same
				// page.
				indexPage = currenpage;
		        ToastUtils.HttpToast(exception.getExceptionCode(), mContext, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Records the page as loaded before any parsing.
				currenpage = indexPage;
				// Page 1 replaces the whole list; later pages are appended to it.
				if (indexPage == 1 && listInvite != null) {
					listInvite.clear();
				}
				String value = responseInfo.result.toString();
				try {
					JSONObject all = new JSONObject(value);
					JSONObject result = all.optJSONObject("result");
					int resultCode = result.getInt("resultCode");
                    int count= 0;
					if (resultCode == 1) {
						// The records array sits at the top level of the response, beside "result"
						// and not inside it.
						JSONArray array = all.optJSONArray("list");
						if (array != null) {
							count = array.length();
							for (int i = 0; i < array.length(); i++) {
								InviteModel model = new InviteModel();
								model.setDatas(array.getJSONObject(i));
								listInvite.add(model);
							}
						}
					} else {
						// A non-1 code shows the server's message and adds no records.
						ToastUtils.showShort(mContext,
								result.getString("resultMessage"));
					}
						
					    // The empty view reflects the whole list, so a second page with no records
					    // still leaves earlier rows visible.
					    if (listInvite != null && listInvite.size() == 0) {
							no_datas.setVisibility(View.VISIBLE);
						} else {
							no_datas.setVisibility(View.GONE);
						}

						swlvInvite.setRefreshTime(RefreshTime.getRefreshTime(mContext));
						swlvInvite.stopRefresh();
						swlvInvite.stopLoadMore();
						adapter.changeDatas(listInvite);
						// Count is the number of items in this response only: a full page of 10
						// may have a next page. Load-more is turned on or off after every load.
						if (count == 10) {
						   swlvInvite.setPullLoadEnable(true);
						} else {
						   swlvInvite.setPullLoadEnable(false);
						}
					
				} catch (JSONException e) {
					 // A parse error stops both indicators and shows "加载失败" (load failed), but
					 // load-more keeps its previous setting.
					 LogUtil.e("JSONException", e.getMessage());
					 swlvInvite.stopRefresh();
					 swlvInvite.stopLoadMore();
					 ToastUtils.showShort(mContext, "加载失败");
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new invite was added, so the list reloads from page 1.
		if (requestCode == 1 && resultCode == 1) {
			indexPage=1;
			LoadData();
		}else if(requestCode == 5 && resultCode == 2){
			// The detail screen returns the edited record as a Serializable extra named
			// "resultmodel".
			InviteModel resultmodel = (InviteModel) data.getSerializableExtra("resultmodel");
			if(adapter.list!=null&&resultmodel!=null){
				for (int i = 0; i < adapter.list.size(); i++) {
					InviteModel checkmodel = (InviteModel) adapter.list.get(i);
					// Matches by id and replaces the record at the same index, so the row keeps
					// its place in the list.
					if(checkmodel.getId().equals(resultmodel.getId())){
						adapter.list.remove(i);
						adapter.list.add(i, resultmodel);
						adapter.notifyDataSetChanged();
						break;
					}
				}				
			}
			
		}
		
		// The parent handler still runs for every request code, after the local handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
