/*
 * Adapter for the category list that highlights one selected row. The selected row gets a white
 * background, coloured text and a visible marker; the other rows get black text on a light grey
 * background with the marker removed. Rows come from the inherited list and are cast to Category,
 * and setPosition moves the highlight and redraws.
 */
package com.ralnotia.uhome.main.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.goods.model.Category;

public class CategorysAdapter extends CommonListAdapter {
    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first row is highlighted until setPosition is called. There is no range
     * check, so a position past the end highlights no row.
     */
    private int selectedposition = 0;

    public CategorysAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        CategorysHolder categoryHolder;

        // A new row is inflated only when there is no recycled view, and the holder caches its two
        // TextViews in the view's tag.
        if (convertView == null) {
            categoryHolder = new CategorysHolder();
            convertView = mInflater.inflate(R.layout.lv_goods_category_item, parent, false);
            categoryHolder.tvSelectedMark = (TextView) convertView.findViewById(R.id.tvSelectedMark);
            categoryHolder.tvCategoryName = (TextView)convertView.findViewById(R.id.tvCategoryName);
            convertView.setTag(categoryHolder);
        } else {
            categoryHolder = (CategorysHolder) convertView.getTag();
        }
        final Category category = (Category) list.get(position);

        // Both branches set the background, text colour and marker visibility, because a recycled
        // row still carries the styling of whatever it showed before.
        if (position==selectedposition) {
            categoryHolder.tvCategoryName.setBackgroundColor(Color.WHITE);
            categoryHolder.tvCategoryName.setTextColor(Color.parseColor("#FD6800"));
            categoryHolder.tvSelectedMark.setVisibility(View.VISIBLE);
        } else {
            categoryHolder.tvCategoryName.setTextColor(android.graphics.Color.BLACK);
            categoryHolder.tvCategoryName.setBackgroundColor(Color.parseColor("#F3F4F6"));
            categoryHolder.tvSelectedMark.setVisibility(View.GONE);
        }
        categoryHolder.tvCategoryName.setText(category.getName());
        return convertView;
    }

    /**
     * notifyDataSetChanged makes the list call bindView again, so the old row loses its highlight
     * and the new one gains it.
     */
    public void setPosition(int position) {
        selectedposition = position;
        notifyDataSetChanged();
    }

    public int getPosition() {
        return selectedposition;
    }


    public class CategorysHolder {
        TextView tvCategoryName;
        TextView tvSelectedMark;
    }
}
