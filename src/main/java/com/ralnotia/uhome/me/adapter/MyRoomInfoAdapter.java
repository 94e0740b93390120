/*
 * Lists the user's rooms. Each row shows the community, building and room number joined by hyphens
 * and an identity icon chosen by type; for type "4" it also shows a validity period. Rows get a
 * fixed height of 60dp when first inflated.
 */
package com.ralnotia.uhome.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.model.RoomModel;

public class MyRoomInfoAdapter extends CommonListAdapter {

    public MyRoomInfoAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    private Context mContext;

    private LayoutInflater inflater;

    @Override
    public View bindView(int position, View v, ViewGroup parent) {
        ViewHolder viewholder;
        if (v == null) {
            viewholder = new ViewHolder();
            v = inflater.inflate(R.layout.item_myroominfo, null);
            // Inflated without a parent, the row would lose its XML size, so its height is set
            // here to 60dp converted to pixels for the device density.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DeviceUtil.dip2px(mContext, 60.0F));
            v.setLayoutParams(params);
            viewholder.shengfen_iamge = (ImageView) v
                    .findViewById(R.id.shengfen_iamge);
            viewholder.room_name = (TextView) v.findViewById(R.id.room_name);
            viewholder.room_time = (TextView) v.findViewById(R.id.room_time);
            v.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) v.getTag();
        }
        RoomModel model = (RoomModel) list.get(position);
        // Example: community "A", building "B" and room "101" give "A-B-101".
        viewholder.room_name.setText(new StringBuilder(model.getCommunity_name()
                + "-").append(model.getBuild_name() + "-")
                .append(model.getRoom_no()).toString());
        // 只有租客显示有效期
        if (model.getType().equals("4")) {
            viewholder.room_time.setVisibility(View.VISIBLE);
            // Only the part before the first space of each time is shown, so a value "X Y" shows
            // "X"; a value with no space is shown whole.
            viewholder.room_time.setText("有效期:"
                    + model.getStart_time().split(" ")[0] + "——"
                    + model.getEnd_time().split(" ")[0]);
        } else {
            viewholder.room_time.setVisibility(View.GONE);
        }
        if (model.getType().equals("2")) {
            viewholder.shengfen_iamge
                    .setImageResource(R.drawable.myroom_owner);
        } else if (model.getType().equals("3")) {
            viewholder.shengfen_iamge
                    .setImageResource(R.drawable.myroom_family);
        } else if (model.getType().equals("4")) {
            viewholder.shengfen_iamge.setImageResource(R.drawable.myroom_rent);
        } else {
            // Types other than 2, 3 and 4 clear the icon, so a recycled row does not show the
            // previous room's icon.
            viewholder.shengfen_iamge.setImageBitmap(null);
        }
        return v;
    }

    private class ViewHolder {
        ImageView shengfen_iamge;
        TextView room_name, room_time;
    }

}
