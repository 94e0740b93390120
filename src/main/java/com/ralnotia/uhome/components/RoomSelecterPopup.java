/*
 * Shows a popup list of the user's rooms, loaded from the server when the popup is built, and
 * records the chosen room in UserPreferences. The constructor sets up the window and a click
 * handler, then starts a GET request whose success path feeds setRoominfo. setRoominfo parses and
 * filters the rooms, stores the first kept room as the default, and fills the list through the
 * inner adapter, which shares the same list. Both a tap and the default selection write the same
 * six "linshi_" preference keys and notify the RoomChangeListener. The activity window is dimmed
 * by showAtLocation and restored on dismiss, and a failed load or an empty result finishes the
 * host activity.
 */
package com.ralnotia.uhome.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.model.RoomModel;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSelecterPopup extends PopupWindow {
    /**
     * Rooms kept after filtering by limite; the adapter holds this same list, so list positions
     * index straight into it.
     */
    private List<RoomModel> xiaoqudata=new ArrayList<RoomModel>();// 小区数据
    private ListView listView;
    private UserPreferences perferences;
    private Activity mcontenxt;
    private Dialog dialog;
    private RoomChangeListener roomChangeListener;
    public static final int YEZHU=0;
    public static final int RENZHENG=1;
    /**
     * Filter mode: YEZHU, RENZHENG, or any other value to keep every room.
     */
    private int limite;
    public RoomSelecterPopup(Activity mContenxt,RoomChangeListener roomChangeListener,int limite) {
        this.mcontenxt=mContenxt;
        this.limite=limite;
        this.roomChangeListener=roomChangeListener;
        dialog=Tool.createLoadingDialog(mContenxt);
        perferences=new UserPreferences(mContenxt);
        View topicview=LayoutInflater.from(mContenxt).inflate(R.layout.popupwindow_list, null);
        listView=(ListView) topicview.findViewById(R.id.listView);
        
        this.setContentView(topicview);
        //设置弹出框的比例
        this.setWidth(DeviceUtil.getScreenWidth(mContenxt)*3/4);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets PopupWindow on older Android versions dismiss on
        // outside touches and the back key.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setOnDismissListener(new OnDismissListener() {
			

			@Override
			public void onDismiss() {
				// Undoes the 0.3 dimming applied in showAtLocation, for every way the popup
				// closes.
				WindowManager.LayoutParams params=mcontenxt.getWindow().getAttributes();
				params.alpha=1f;
				mcontenxt.getWindow().setAttributes(params);
			}
        	
		});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//保存当前默认选择房间到本地
				
				String room_name = null;
				if(xiaoqudata!=null){
					// The adapter shares xiaoqudata, so the tapped position maps to the model
					// shown on that row.
					RoomModel model=xiaoqudata.get(position);
					// These six keys match the ones setRoominfo writes for the default room, so
					// both paths must be changed together.
					perferences.putString("linshi_community_name",model.getCommunity_name());
					perferences.putString("linshi_community_id",model.getCommunity_id());
					perferences.putString("linshi_room_id", model.getRoom_id());
					perferences.putString("linshi_room", model.getRoom_no());
					perferences.putString("linshi_build_id", model.getBuild_id());
					perferences.putString("linshi_build_name", model.getBuild_name());
					// Display name is community, building and room joined by "-", e.g. "Sunrise",
					// "3", "101" gives "Sunrise-3-101".
					room_name= model.getCommunity_name()+"-" + model.getBuild_name()+"-"+model.getRoom_no();
					if(roomChangeListener!=null)
						roomChangeListener.onRoomChange(room_name,model);
				}
				dismiss();
			}
		});
		// Loading starts inside the constructor, so the listener can get the default room before
		// the popup is ever shown.
		startLoad();
    }

    private void startLoad(){
    	loadRoomInfo();
    }
    
    private void loadRoomInfo(){
    	 HttpUtils http = new HttpUtils();
		 String url = new URLWebApi(mcontenxt).get("/1.0/customer/roomInfo");
		 // The loading dialog is dismissed first thing in both callbacks.
		 dialog.show();
		 http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				// Confirming the alert finishes the host activity, so the screen does not stay
				// open without room data.
				CustomAlertView.showAlertView(mcontenxt, "提示", "加载房间信息失败", "确认",new CustomAlertView.OnAlertViewClickListener() {

					@Override
					public void OnAlertViewClick() {
						mcontenxt.finish();
					}
				} , null, null, false);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					// Only resultCode "1" is processed; any other code leaves the list empty and
					// shows no alert.
					if(obj.optJSONObject("result").optString("resultCode").equals("1")){
						JSONObject resultobj=obj.optJSONObject("obj");
						String type=resultobj.optString("type");
						UserPreferences per=new UserPreferences(mcontenxt);
						// The reply's type is saved under "besttype" before the list is checked,
						// so it is stored even when no rooms come back.
						per.putString("besttype",type);
						
						JSONArray array=resultobj.optJSONArray("list");
						// A missing or empty "list" ends in the same finish-on-confirm alert as a
						// failed load.
						if(array!=null&&array.length()!=0){
							setRoominfo(array);
							
						}else{
							CustomAlertView.showAlertView(mcontenxt, "提示", "暂无房间信息", "确认",new CustomAlertView.OnAlertViewClickListener() {

								@Override
								public void OnAlertViewClick() {
									mcontenxt.finish();
								}
							} , null, null, false);
						}
					}
				} catch (JSONException e) {
					// A reply that can't be read fails like a failed load.
					e.printStackTrace();
					onFailure(null, null);
				}
			}
		});
    }
    /**
     * Turns each JSON element into a RoomModel, keeps it if its type passes the limite filter,
     * then picks the first kept room as the default and binds the list.
     */
    private void setRoominfo(JSONArray array) {
    	try {
    			for(int i=0;i<array.length();i++){
    				RoomModel model=new RoomModel();
	    			model.setDatas(array.getJSONObject(i));
	    			// Example: room types "1", "2", "3" keep one room under YEZHU (type "2"), two
	    			// under RENZHENG (types "2" and "3"), and all three for any other limite.
	    			switch (limite) {
	    			case YEZHU:
	    				if(model.getType().equals("2")){
	    					xiaoqudata.add(model);
	    				}
						break;

					case RENZHENG:
						if(model.getType().equals("2")||model.getType().equals("3")||model.getType().equals("4")){
		    				
		    				xiaoqudata.add(model);
		    				}
						break;
					default:
						xiaoqudata.add(model);
						break;
					}
    			}
    			// The first kept room is applied as if tapped: the listener gets its display name
    			// and its six keys are written.
    			if(xiaoqudata.size()>0){
    				RoomModel model=xiaoqudata.get(0);
	    			String room_name= model.getCommunity_name()+"-" + model.getBuild_name()+"-"+model.getRoom_no();
	    			//默认设置第一条为选中项
	    			if(roomChangeListener!=null)
						roomChangeListener.onRoomChange(room_name,model);
	    			perferences.putString("linshi_community_name",model.getCommunity_name());
					perferences.putString("linshi_community_id",model.getCommunity_id());
					perferences.putString("linshi_room_id", model.getRoom_id());
					perferences.putString("linshi_room", model.getRoom_no());
					perferences.putString("linshi_build_id", model.getBuild_id());
					perferences.putString("linshi_build_name", model.getBuild_name());
    			}else{
    				// Reached when rooms came back but the filter kept none of them.
    				CustomAlertView.showAlertView(mcontenxt, "提示", "暂无房间信息", "确认",new CustomAlertView.OnAlertViewClickListener() {

						@Override
						public void OnAlertViewClick() {
							mcontenxt.finish();
						}
					} , null, null, false);
    			}
    			// Set even when the list is empty, so the popup then shows no rows.
    			listView.setAdapter(new CommunitySelecterPopupAdapter(xiaoqudata,mcontenxt));
    			
    	} catch (JSONException e) {
    		// If an element can't be read, the loop stops there; rooms already added stay in
    		// xiaoqudata, but no default is picked and no adapter is set.
    		e.printStackTrace();
    	}
    }
  

public RoomChangeListener getRoomChangeListener() {
	return roomChangeListener;
}

/**
 * Null is allowed; each call site checks for null before notifying.
 */
public void setRoomChangeListener(RoomChangeListener roomChangeListener) {
	this.roomChangeListener = roomChangeListener;
}

/**
 * Receives the "community-building-room" display name together with the chosen model.
 */
public  interface RoomChangeListener{
	public void onRoomChange(String room_name,RoomModel model);
}
private class CommunitySelecterPopupAdapter extends CommonAdapter {
	
	List<RoomModel> popupdata;
	Context context;
	public CommunitySelecterPopupAdapter(List<RoomModel> popupdata,Context context) {
		this.popupdata=popupdata;
		this.context=context;
	}

	@Override
	public int getCount() {
		return popupdata==null?0:popupdata.size();
	}

	@Override
	public Object getItem(int position) {
		return popupdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a fresh TextView on every call instead of reusing convertView.
		TextView tv=new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		tv.setTextColor(context.getResources().getColor(R.color.black));
		tv.setBackgroundResource(R.drawable.selectexiaoqu);
		tv.setGravity(Gravity.CENTER);
		// 5dp horizontal and 8dp vertical padding, converted to pixels for the device.
		tv.setPadding(DeviceUtil.dip2px(mcontenxt, 5),DeviceUtil.dip2px(mcontenxt, 8),DeviceUtil.dip2px(mcontenxt, 5),DeviceUtil.dip2px(mcontenxt, 8));
		AbsListView.LayoutParams p=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(p);
		RoomModel model=popupdata.get(position);
		String room_name= model.getCommunity_name()+"-" + model.getBuild_name()+"-"+model.getRoom_no();
		tv.setText(room_name);
		return tv;
	}
}

/**
 * Only this show method dims the activity to 0.3; the dismiss listener brings it back to 1.
 */
public void showAtLocation(View parent, int gravity, int x, int y) {
	WindowManager.LayoutParams params=mcontenxt.getWindow().getAttributes();
	params.alpha=0.3f;
	mcontenxt.getWindow().setAttributes(params);
	super.showAtLocation(parent, gravity, x, y);
}

}
