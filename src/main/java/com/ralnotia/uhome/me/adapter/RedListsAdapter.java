/*
 * Binds a list of InviteModel items, held in the list inherited from CommonListAdapter, to rows
 * showing a name, a mobile number and a status text. Each row is given one of three view types
 * from its status-number string, but every type inflates the same layout. Recycled rows reuse a
 * ViewHolder kept in the row's tag. IListener opens InviteInfoActivity for one model when attached
 * to a view as its click listener.
 */
package com.ralnotia.uhome.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.CircleImageView;
import com.ralnotia.uhome.me.InviteInfoActivity;
import com.ralnotia.uhome.me.model.InviteModel;
import com.ralnotia.uhome.util.Util;

/**
 * red lists adapter
 */
public class RedListsAdapter extends CommonListAdapter {

    private LayoutInflater layoutInflater;
    private Context context;

    public RedListsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the number of distinct values getItemViewType returns, which are 0, 1
        // and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The status number must be non-null, or equals throws. For example "0" gives type 0, "1"
        // gives type 1, and "2", "" or "x" all give type 2.
        String state = ((InviteModel) list.get(position)).getStatus_num();
        if (state.equals("0")) {
            return 0;
        } else if (state.equals("1")) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row inflates the layout and stores its holder in the tag. A recycled row only
        // reads the tag back, so the findViewById lookups run once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.manager_group_list_item_parent, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            viewHolder.imgUser = (CircleImageView) convertView.findViewById(R.id.imgUser);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InviteModel model = (InviteModel) list.get(position);
        viewHolder.tvName.setText(model.getName());
        viewHolder.tvMobile.setText(model.getMobile());
        // The status number is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException. The parsed number and the status string are both passed to
        // Util.fromstateToText, which picks the text shown.
        viewHolder.tvState.setText(Util.fromstateToText(Integer.valueOf(model.getStatus_num()), model.getStatus()));
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvMobile;
        TextView tvState;
        CircleImageView imgUser;
    }

    /**
     * Holds the context and model given at construction and passes the model as the "model" extra,
     * so InviteModel must be storable in an Intent.
     */
    public class IListener implements View.OnClickListener {
        public Context context;
        public InviteModel model;

        public IListener(Context mContext, InviteModel mModel) {
            context = mContext;
            model = mModel;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, InviteInfoActivity.class);
            intent.putExtra("model", model);
            context.startActivity(intent);
        }
    }


}
