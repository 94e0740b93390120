/*
 * Adapter that binds PopbtnContent entries, each an icon resource and a title, to rows inflated
 * from a layout id chosen by the caller. One row, picked with setPressPostion, gets the pressed
 * background, and every other row gets the normal one. No row starts out selected.
 */
package com.ralnotia.uhome.main.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.goods.model.PopbtnContent;

import java.util.ArrayList;

public class PopupAdapter extends BaseAdapter{

    private ArrayList<PopbtnContent> mContents;
    /**
     * The layout id for each row. That layout must contain ivPopicon and tvPopbtnTitle, or the
     * holder's views are null.
     */
    private int resource;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so every row starts with the normal background.
     */
    private int selection;
    private int normalBg;
    private int pressBg;

    public PopupAdapter(Context c, int resId,
                        ArrayList<PopbtnContent> contents, int background,
                        int pressedBackground) {
        this.mContents=contents;
        this.mContext=c;
        this.mInflater=LayoutInflater.from(c);
        // The selection is reset to -1 here along with the layout and background ids.
        initParams(resId,background,pressedBackground);
    }

    private void initParams(int resId,int background,int pressedBackground) {
        this.resource=resId;
        this.normalBg=background;
        this.pressBg=pressedBackground;
        selection=-1;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        PopBtnContentHolder popHolder;

        if (convertView == null) {
            convertView=mInflater.inflate(resource, parent,false);
            popHolder = new PopBtnContentHolder();
            popHolder.ivPopicon = (android.widget.ImageView) convertView.findViewById(R.id.ivPopicon);
            popHolder.tvPopbtnTitle = (TextView) convertView.findViewById(R.id.tvPopbtnTitle);
            convertView.setTag(popHolder);
        } else {
            popHolder = (PopBtnContentHolder) convertView.getTag();
        }

        PopbtnContent Popcontent = mContents.get(position);
        if(Popcontent!=null){
            // An icon id of 0 means no icon, and setImageResource is skipped.
            if(Popcontent.getPopresourceicon()!=0){
                popHolder.ivPopicon.setImageResource(Popcontent.getPopresourceicon());
            }
            popHolder.tvPopbtnTitle.setText(Popcontent.getPopbtntitle());
        }
        // Both branches set a background, so a recycled row loses any pressed look it had before.
        if(position == selection ){
            convertView.setBackgroundResource(pressBg);
        }else{

            convertView.setBackgroundResource(normalBg);

        }
        return convertView;
    }

    /**
     * Does not redraw; the new pressed row appears only after the caller calls
     * notifyDataSetChanged or the list rebinds its rows.
     */
    public void setPressPostion(int position){
        selection=position;
    }

    @Override
    public int getCount() {
        return mContents == null ? 0 : mContents.size();
    }

    @Override
    public Object getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PopBtnContentHolder{
        private android.widget.ImageView ivPopicon;
        private TextView tvPopbtnTitle;
    }}
