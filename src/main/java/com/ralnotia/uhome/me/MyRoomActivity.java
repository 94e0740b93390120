/*
 * Shows a screen with two tabs that share one pull-to-refresh list and swap its adapter: the
 * user's rooms and a paged list of invitations. On a fresh start or a restore, AutoAuthen sends a
 * certification request first, and its callback then loads the room list whether or not it
 * succeeded. Room and invitation requests are tracked through httphandler2 and httphandler1, so a
 * new request can cancel one still running. The invitation tab tracks its paging in pageno and
 * currenpage, and it stores in the radio button's tag whether more pages remain.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.model.RoomModel;
import com.ralnotia.uhome.me.adapter.MyRoomAdapter;
import com.ralnotia.uhome.me.adapter.MyRoomInfoAdapter;
import com.ralnotia.uhome.me.model.InivteAndAuthModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRoomActivity extends CommonActivity{
	private RadioButton my_inivte_radio;
	private RadioButton my_room_radio;
	private PullToRefreshListView room_listview;
	/**
	 * Stays null until the first invitation response with resultCode "0"; onMyClick treats null as
	 * "never loaded" and starts a refresh.
	 */
	private  List<InivteAndAuthModel> inivteandauth_datas;//邀请信息列表
	/**
	 * Reused across room loads: setRoominfo clears it and refills it in place.
	 */
	private List<RoomModel> xiaoqudata=new ArrayList<RoomModel>();
	private URLWebApi webapi;
	/**
	 * Shown by AutoAuthen, then dismissed and set to null by the first room response, so later
	 * room reloads show no loading dialog.
	 */
	private Dialog dialog;
	private MyRoomAdapter adapter;
	private MyRoomInfoAdapter room_infoadapter;//房间信息列表
	/**
	 * pageno is the page being requested and currenpage the last page that loaded; after a failed
	 * pull-up from page 2 to page 3, pageno rolls back to 2.
	 */
	private int pageno = 1;//加载的页码
	private int currenpage = 1;//当前加载的页码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myroom);
		initViews();
		initEvents();
		// When state is restored, onRestoreInstanceState calls AutoAuthen instead, so it runs once
		// on either path.
		if(savedInstanceState==null){
			AutoAuthen();
		}
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored screen starts on the rooms tab, which matches room_infoadapter being the
		// adapter set in initViews.
		my_room_radio.setChecked(true);
		my_inivte_radio.setChecked(false);
		AutoAuthen();
	}
	
	private void initEvents() {
		btn_left.setOnClickListener(onclick);
		my_room_radio.setOnClickListener(onclick);//自己的房间
		my_inivte_radio.setOnClickListener(onclick);//邀请信息
		room_listview.setMode(Mode.PULL_FROM_START);
		room_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// In the rooms tab a pull-down reloads the whole room list; in the invitations tab
				// it restarts from page 1.
				if(my_room_radio.isChecked()){
					loadRoomInfo();
				}else {
					pageno = 1;
					loadData();	
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The room list has no paging, so a pull-up just reloads it.
				if(my_room_radio.isChecked()){
					loadRoomInfo();
				}else {
					// The page count goes up before the request; loadData's failure path restores
					// it from currenpage.
					pageno++;
					loadData();	
				}	
			}
			
		});

	}

	private void initViews() {
		onclick.setMin_click_delay_time(10);
		dialog = Tool.createLoadingDialogCanCancle(this);
		webapi = new URLWebApi(this);
		btn_left = (ImageButton) findViewById(R.id.ibtn_left);
		my_inivte_radio= (RadioButton) findViewById(R.id.my_inivte_radio);
		my_room_radio = (RadioButton) findViewById(R.id.my_room_radio);
		
		adapter=new MyRoomAdapter(this);
		room_listview= (PullToRefreshListView) findViewById(R.id.room_listview);

		room_infoadapter=new MyRoomInfoAdapter(this);
		
		room_listview.getRefreshableView().setAdapter(room_infoadapter);
		

		
	}
	
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		switch(v.getId()){
		case R.id.my_room_radio:
			room_listview.onRefreshComplete();
			room_listview.setMode(Mode.PULL_FROM_START);
			room_listview.getRefreshableView().setAdapter(room_infoadapter);
			// Reloads only when no room request exists yet or the last one failed; a request that
			// is running or has succeeded is left alone.
			if (httphandler2!=null&&httphandler2.getState() != HttpHandler.State.FAILURE) {
				
			} else {
				loadRoomInfo();
			}
			break;
		case R.id.my_inivte_radio:
			room_listview.onRefreshComplete();
			room_listview.getRefreshableView().setAdapter(adapter);
			// On the first visit, setRefreshing shows the refresh header, and the pull-down
			// listener loads page 1.
			if(inivteandauth_datas == null){
				room_listview.setMode(Mode.PULL_FROM_START);
				room_listview.setRefreshing();
			}else if((my_inivte_radio.getTag()).equals("both")){
				room_listview.setMode(Mode.BOTH);
			}else {
				room_listview.setMode(Mode.PULL_FROM_START);
			}
			break;
		}

	}
	//自动认证的方法
	private void AutoAuthen(){	
		// Whatever the outcome of this request, both callbacks end by calling loadRoomInfo.
		HttpUtils http = new HttpUtils();
		String url = "";
		url = webapi.get("/1.0/customer/applyCertification");
		if (dialog!=null){
			dialog.show();
		}
		
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				loadRoomInfo();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(responseInfo.result).optJSONObject("result");
					String resultCode = jsonobj.optString("resultCode");
					// Both codes count as success, but only this exact message shows the toast and
					// sends the local broadcast.
					if(resultCode.equals("1")||resultCode.equals("0")){
						String resultMessage = jsonobj.optString("resultMessage");
						if(resultMessage.equals("信息认证已更新,请重新登录")){
							ToastUtils.showLong(getApplicationContext(), "认证成功,资料已更新");
							// The "change_community" type in this local broadcast tells any
							// registered receivers that the community data changed.
							Intent intent = new Intent("ralnotia.add.notice");
							intent.putExtra("type", "change_community");
							LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(getApplicationContext(), e.getMessage());
				}
				// Placed after the catch so that a response that fails to parse still loads the
				// rooms.
				loadRoomInfo();		
			}		
		});
	}
	//加载房间信息
	private void loadRoomInfo(){
		// Only a request that has not finished is cancelled, so an older response cannot overwrite
		// a newer one.
		if (httphandler2!=null&&httphandler2.getState() != HttpHandler.State.FAILURE
				&&httphandler2.getState() != HttpHandler.State.SUCCESS&&httphandler2.getState() != HttpHandler.State.CANCELLED) {
			httphandler2.cancel();
		}
		HttpUtils http = new HttpUtils();
		String url = "";
			url = webapi.get("/1.0/customer/roomInfo");
	
		httphandler2 = http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The list view is shared, so the refresh animation is ended only when the rooms
				// tab is showing.
				if (my_room_radio.isChecked()) {
					room_listview.onRefreshComplete();
				}
				if (dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				ToastUtils.HttpToast(error.getExceptionCode(), mcontext,0);	
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			
					if (my_room_radio.isChecked()) {
						room_listview.onRefreshComplete();
					}
				
				if (dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
			
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					JSONObject resultobj = json.optJSONObject("result");
					String resultCode = resultobj.optString("resultCode");
					// Room info accepts only resultCode "1"; obj.type is saved under "besttype" in
					// UserPreferences.
					if (resultCode.equals("1")) {
						JSONObject jobj = json.optJSONObject("obj");
						String type = jobj.optString("type");
						UserPreferences up = new UserPreferences(mcontext);
						up.putString("besttype", type);
						JSONArray array = jobj.optJSONArray("list");
						// An empty or missing list leaves the rooms shown before in place and only
						// shows a toast.
						if (array!=null && array.length()!=0) {
							setRoominfo(array);
						}else {
							ToastUtils.showShort(mcontext, "暂无可认证的房间,如有需要请联系物管处更新房间资料,谢谢.");
						}
						
					} 
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Rebuilds xiaoqudata from the array; if an element fails to parse, the adapter is not
	 * updated.
	 */
	private void setRoominfo(JSONArray array) {
		 xiaoqudata.clear();
		try {
			for(int i=0;i<array.length();i++) {
				RoomModel model = new RoomModel();
				model.setDatas(array.getJSONObject(i));
				xiaoqudata.add(model);
			}
			room_infoadapter.changeDatas(xiaoqudata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	//加载邀请信息
	
	private void loadData() {
		// This uses the same rule as loadRoomInfo for cancelling a request that is still running,
		// here applied to invitation requests.
		if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}

		HttpUtils http = new HttpUtils();
		// Each request asks for 10 invitations per page, for the page held in pageno.
		String url = webapi.getParam("/1.0/invite/index?pagesize="+10+"&page=" + pageno);
		httphandler1 = http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if(my_inivte_radio.isChecked()){
					room_listview.onRefreshComplete();
				}	
				ToastUtils.HttpToast(error.getExceptionCode(), mcontext,0);
				pageno = currenpage;
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (my_inivte_radio.isChecked()) {
					room_listview.onRefreshComplete();
				}
				// The page is committed only after the response arrives.
				currenpage = pageno;
				// Page 1 clears the old invitations before parsing, so an empty first page leaves
				// the list empty.
				if (pageno == 1) {
					if(inivteandauth_datas!=null){
						inivteandauth_datas.clear();
						adapter.notifyDataSetChanged();
					}
				}

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.optJSONObject("result").optString("resultCode");
					String resultMessage = json.optJSONObject("result").optString("resultMessage");
					int totalSize = json.optJSONObject("result").optInt("totalSize");


					// The invitation endpoint signals success with "0", unlike the room endpoint's
					// "1".
					if (resultCode.equals("0")) {
						if (inivteandauth_datas == null) {
							inivteandauth_datas = new ArrayList<InivteAndAuthModel>();
						}

						if (totalSize>0) {
							// The items sit under a top-level "list", outside the "result" object.
							JSONArray array = json.optJSONArray("list");
							if(array!=null){
								for (int i = 0; i < array.length(); i++) {
									InivteAndAuthModel model = new InivteAndAuthModel();
									model.setDatas(array.getJSONObject(i));
									inivteandauth_datas.add(model);
								}
								adapter.changeDatas(inivteandauth_datas);
							}
							
						} else {
							ToastUtils.showShort(mcontext, "暂无邀请");
						}

						
					} else {
						ToastUtils.showShort(mcontext, resultMessage);
					}
					// Paging stays on while fewer items are loaded than totalSize: with a total of
					// 25, 20 after two pages keeps BOTH, and 25 after page 3 switches to pull-down
					// only.
					if(inivteandauth_datas!=null&&(inivteandauth_datas.size()<totalSize)){
						room_listview.setMode(Mode.BOTH);
						my_inivte_radio.setTag("both");
					}else{
						room_listview.setMode(Mode.PULL_FROM_START);
						my_inivte_radio.setTag("start");
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
}
