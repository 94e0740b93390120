/*
 * Binds each complaint record from the inherited list into a recycled item_complaint row, filling
 * its time, content, user name, status and icon views. bindView reuses the ViewHolder kept in a
 * row's tag or inflates a new row and caches its child views there. It then copies the model's
 * fields into those views, passing the status code through changstateintToString and picking the
 * icon from the model's code string.
 */
package com.ralnotia.uhome.complainandrepair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.complainandrepair.model.ComplaintsModel;
import com.ralnotia.uhome.util.UserPreferences;

public class ComplainListsAdapter extends CommonListAdapter {
    private LayoutInflater layoutInflater;
    private UserPreferences userpreference;

    public ComplainListsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Read again on every bind, so the name shown follows the currently stored value.
        userpreference = new UserPreferences(context);

    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row is reused only when its tag holds a holder; a row without one is treated
        // as new and re-inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_complaint, parent, false);

            holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.tvOperation = (TextView) convertView.findViewById(R.id.tv_operation);

            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.image=(ImageView)convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        }
            ComplaintsModel model = (ComplaintsModel) list.get(position);
            holder.tvCreateTime.setText(model.getCreate_time());
            holder.tvOperation.setText(model.getComplain_content());
            // Every row shows the same name, read from preferences under "name" with an empty
            // default, not a value from the complaint.
            holder.tvUsername.setText(userpreference.getString("name",
                    ""));
            holder.tvStatus.setText(changstateintToString(model.getState()));
            // Codes "1", "2" and "3" each pick a drawable; any other code, such as "5" or an empty
            // string, gets the same icon as "1". getModel must not return null, since equals is
            // called on it.
            if (model.getModel().equals("1")) {
                holder.image.setImageResource(R.drawable.ico_repair);
            }else if(model.getModel().equals("2")){
                holder.image.setImageResource(R.drawable.ico_public);
            }else if(model.getModel().equals("3")){
                holder.image.setImageResource(R.drawable.ico_complaint);
            }else{
                holder.image.setImageResource(R.drawable.ico_repair);
            }
        return convertView;
    }

    /**
     * 0#待指派 1#待处理 2#处理中 3#已处理,待评价 4#已处理，已评价; other values are returned unchanged
     */
    private String changstateintToString(String ints) {
        // The comparison is by exact string content, so "0" matches but "00" or " 0" passes
        // through unchanged and is shown as raw text.
        if (ints.equals("0")) {
            ints = "待指派";
        } else if (ints.equals("1")) {
            ints = "待处理";
        } else if (ints.equals("2")) {
            ints = "处理中";
        } else if (ints.equals("3")) {
            ints = "已处理,待评价";
        } else if (ints.equals("4")) {
            ints = "已处理，已评价";
        }
        return ints;
    }

    class ViewHolder {
        TextView tvCreateTime;// 创建时间
        TextView tvOperation;// 操作
        TextView tvUsername;// 用户名字
        TextView tvStatus;// 状态
        ImageView image;
    }
}
