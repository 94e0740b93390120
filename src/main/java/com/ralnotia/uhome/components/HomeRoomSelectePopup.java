/*
 * Shows a popup list of the user's rooms and keeps the chosen room in UserPreferences under the
 * jiaofei_* keys and "type". Building it starts a fetch from the roomInfo endpoint. A successful
 * load fills the shared xiaoqudata list, which the inner adapter reads directly, picks the saved
 * room or else the first one, stores it and reports it through RoomChangeListener.onRoomChange.
 * Tapping a row does the same for that room and closes the popup. Empty or failed loads go to
 * onNoDataCallBack with a status code, setCheckCommunity lets callers push a newer room list, and
 * httpCancle stops a pending fetch.
 */
package com.ralnotia.uhome.components;

import android.app.Activity;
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
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.model.RoomModel;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRoomSelectePopup extends PopupWindow {

	/**
	 * Status codes passed to onNoDataCallBack: NORMAL for an empty room list or a cleared
	 * selection, REQUESTFAILURE for a failed request, RETURNEXCEPTION when resultCode is not "1",
	 * PRASEEXCEPTION when the response is not valid JSON.
	 */
	public static final int NORMAL = 0;
	public static final int REQUESTFAILURE = 1;
	public static final int RETURNEXCEPTION = 2;
	public static final int PRASEEXCEPTION = 3;

	private CommunitySelecterPopupAdapter adapter;

	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced, and each change needs notifyDataSetChanged to show.
	 */
	private List<RoomModel> xiaoqudata;

	private ListView listView;

	/**
	 * Used both as the context and for its window, whose alpha is lowered while the popup is
	 * shown.
	 */
	private Activity mcontenxt;

	private RoomChangeListener roomChangeListener;

	private UserPreferences perferences;

	/**
	 * Handle of the fetch started by the constructor, kept so httpCancle can stop it.
	 */
	private HttpHandler<String> httphandler1;

	/**
	 * Set by setRoominfo to the full "community-building-room" text of the chosen room, not just
	 * the community name.
	 */
	private String nowCommunity_name;

	/**
	 * Room kind of the last chosen room; null before any choice, empty after setCheckCommunity
	 * clears the selection.
	 */
	private String room_category;

	public String getRoom_category() {
		return room_category;
	}

	private String user_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNowCommunity_name() {
		return nowCommunity_name;
	}

	public void setNowCommunity_name(String nowCommunity_name) {
		this.nowCommunity_name = nowCommunity_name;
	}

	/**
	 * Builds the view, then starts the room fetch at once; the listener receives both row taps and
	 * load results.
	 */
	public HomeRoomSelectePopup(Activity mContenxt, RoomChangeListener listener) {
		this.xiaoqudata = new ArrayList<RoomModel>();
		this.mcontenxt = mContenxt;
		this.roomChangeListener = listener;

		perferences = new UserPreferences(mContenxt);

		View topicview = LayoutInflater.from(mContenxt).inflate(R.layout.popupwindow_list, null);
		listView = (ListView) topicview.findViewById(R.id.listView);
		adapter = new CommunitySelecterPopupAdapter(xiaoqudata, mcontenxt);
		listView.setAdapter(adapter);

		this.setContentView(topicview);

		// Three quarters of the screen width with integer division, e.g. 1080 px gives 810 px.
		this.setWidth(DeviceUtil.getScreenWidth(mContenxt) * 3 / 4);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// The empty background, together with outside touch and focus, lets a touch outside the
		// popup or the back key close it.
		this.setBackgroundDrawable(new BitmapDrawable());

		this.setOutsideTouchable(true);

		this.setFocusable(true);

		// Restore the activity window's opacity once the popup closes
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mcontenxt.getWindow().getAttributes();
				lp.alpha = 1f;
				mcontenxt.getWindow().setAttributes(lp);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (xiaoqudata != null) {
					RoomModel room = xiaoqudata.get(position);

					// Writes the same keys as setRoominfo, so both ways of choosing leave
					// UserPreferences in the same shape.
					perferences.putString("jiaofei_community_name", room.getCommunity_name());
					perferences.putString("jiaofei_community_id", room.getCommunity_id());
					perferences.putString("jiaofei_room_id", room.getRoom_id());
					perferences.putString("jiaofei_room", room.getRoom_no());
					perferences.putString("jiaofei_build_id", room.getBuild_id());
					perferences.putString("jiaofei_build_name", room.getBuild_name());
					perferences.putString("type", room.getType());
					room_category = room.getRoom_kind();
					// Display text, e.g. community "Garden", building "3", room "501" gives
					// "Garden-3-501".
					String showText = room.getCommunity_name() + "-" + room.getBuild_name() + "-" + room.getRoom_no();
					if (roomChangeListener != null) {
						roomChangeListener.onRoomChange(showText, room);
					}
				}

				// Runs on every tap; the dismiss listener then restores the window alpha.
				dismiss();
			}
		});
		startLoad();
	}

	private void startLoad() {
		loadRoomInfo();
	}

	public void httpCancle() {
		// Only a request still in progress is cancelled; finished, failed or already cancelled
		// handles are left alone.
		if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
	}

	private void loadRoomInfo() {
		HttpUtils http = new HttpUtils();
		String url = new URLWebApi(mcontenxt).get("/1.0/customer/roomInfo");

		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						returncallback(REQUESTFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultJson) {
						// Expected shape: result.resultCode "1" means success and the rooms are in
						// obj.list; a missing or empty list reports NORMAL and any other code
						// reports RETURNEXCEPTION.
						try {
							JSONObject roomdata = new JSONObject(resultJson.result);
							JSONObject resultJson1 = roomdata.optJSONObject("result");
							if (resultJson1.optString("resultCode").equals("1")) {
								JSONObject obj = roomdata.optJSONObject("obj");
								JSONArray roomArray = obj.optJSONArray("list");
								if (roomArray != null && roomArray.length() != 0) {

									setRoominfo(roomArray);
								} else {
									returncallback(NORMAL);
								}
							} else {
								returncallback(RETURNEXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							returncallback(PRASEEXCEPTION);
						}
					}
				});
	}

	/**
	 * Without a listener the status is dropped.
	 */
	private void returncallback(int type) {

		if (roomChangeListener != null) {
			roomChangeListener.onNoDataCallBack(type);
		}
	}

	/**
	 * Both callers pass a non-empty array: loadRoomInfo checks the length, and setCheckCommunity
	 * only gets here when the count differs from a list that is empty whenever the array is, so
	 * get(0) below always has a row.
	 */
	private void setRoominfo(JSONArray roomArray) {

		xiaoqudata.clear();
		int selectestate = -1;
		try {
			for (int i = 0; i < roomArray.length(); i++) {
				RoomModel room = new RoomModel();
				room.setDatas(roomArray.getJSONObject(i));
				xiaoqudata.add(room);
				// The saved id defaults to "-1" when none is stored; if several rows match, the
				// last one wins.
				String jiaofei_room_id = perferences.getString("jiaofei_room_id", "-1");
				String room_id = room.getRoom_id();

				if (jiaofei_room_id.equals(room_id)) {
					selectestate = i;
				}
			}

			// Prefer the previously saved room, otherwise fall back to the first one
			RoomModel room;
			if (selectestate != -1) {
				room = xiaoqudata.get(selectestate);

			} else {
				room = xiaoqudata.get(0);
			}

			String showText = room.getCommunity_name() + "-" + room.getBuild_name() + "-" + room.getRoom_no();
			// The selection is saved so the next load restores the same room.
			setNowCommunity_name(showText);
			perferences.putString("jiaofei_community_name", room.getCommunity_name());
			perferences.putString("jiaofei_community_id", room.getCommunity_id());
			perferences.putString("jiaofei_room_id", room.getRoom_id());
			perferences.putString("jiaofei_room", room.getRoom_no());
			perferences.putString("jiaofei_build_id", room.getBuild_id());
			perferences.putString("jiaofei_build_name", room.getBuild_name());
			perferences.putString("type", room.getType());
			room_category = room.getRoom_kind();
			if (roomChangeListener != null) {
				roomChangeListener.onRoomChange(showText, room);
			}
			// Needed because xiaoqudata changed in place under the adapter.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public RoomChangeListener getRoomChangeListener() {
		return roomChangeListener;
	}

	public void setRoomChangeListener(RoomChangeListener roomChangeListener) {
		this.roomChangeListener = roomChangeListener;
	}

	public interface RoomChangeListener {

		void onRoomChange(String roomText, RoomModel model);

		void onNoDataCallBack(int type);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Dims the activity window to 30% opacity before showing; the dismiss listener set in the
		// constructor restores it to 1.
		WindowManager.LayoutParams lp = mcontenxt.getWindow().getAttributes();
		lp.alpha = 0.3f;
		mcontenxt.getWindow().setAttributes(lp);
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Reads the popup's own xiaoqudata list, so its count always follows that list.
	 */
	private class CommunitySelecterPopupAdapter extends CommonAdapter {

		List<RoomModel> popupdata;
		Context context;

		public CommunitySelecterPopupAdapter(List<RoomModel> popupdata, Context context) {
			this.popupdata = popupdata;
			this.context = context;
		}

		@Override
		public int getCount() {
			return popupdata == null ? 0 : popupdata.size();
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
			// A new TextView is built for each row without reusing convertView, styled in code as
			// 14sp black centered text with 5dp side and 8dp top and bottom padding.
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setTextColor(context.getResources().getColor(R.color.black));
			textView.setBackgroundResource(R.drawable.selectexiaoqu);
			textView.setPadding(DeviceUtil.dip2px(mcontenxt, 5), DeviceUtil.dip2px(mcontenxt, 8), DeviceUtil.dip2px(mcontenxt, 5), DeviceUtil.dip2px(mcontenxt, 8));
			textView.setGravity(Gravity.CENTER);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			RoomModel room_data = popupdata.get(position);
			textView.setText(room_data.getCommunity_name() + "-" + room_data.getBuild_name() + "-" + room_data.getRoom_no());
			return textView;
		}
	}

	/**
	 * Takes a room list as a JSON array string; null, an empty string or the text "null" all count
	 * as no rooms.
	 */
	public void setCheckCommunity(String roominfo) {

		if (roominfo == null || roominfo.equals("") || roominfo.equals("null")) {
			roominfo = "[]";
		}

		JSONArray roomArray = null;
		try {
			roomArray = new JSONArray(roominfo);
			if (xiaoqudata != null && roomArray != null) {
				// Going from some rooms to none blanks every saved key and reports NORMAL, e.g.
				// two rows shown and input "null" set all keys to "" and call
				// onNoDataCallBack(NORMAL).
				if (roomArray.length() == 0 && xiaoqudata.size() > 0) {

					perferences.putString("jiaofei_community_name", "");
					perferences.putString("jiaofei_community_id", "");
					perferences.putString("jiaofei_room_id", "");
					perferences.putString("jiaofei_room", "");
					perferences.putString("jiaofei_build_id", "");
					perferences.putString("jiaofei_build_name", "");
					perferences.putString("type", "");
					room_category = "";
					returncallback(NORMAL);
				} else if (roomArray.length() != xiaoqudata.size()) {
					setRoominfo(roomArray);
				}
			}

		} catch (JSONException e) {
			// An unparsable string is only printed; list and saved keys stay as they were.
			e.printStackTrace();
		}
	}

}
