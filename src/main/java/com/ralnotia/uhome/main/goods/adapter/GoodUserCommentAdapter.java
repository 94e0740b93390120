/*
 * Adapter that binds GoodUserComment items to review rows: an avatar, a nickname, a star rating,
 * the review text and a row of photo thumbnails. The comment list is kept by reference, so
 * GoodCommentDetail fills and clears it directly and then calls notifyDataSetChanged. creatView
 * builds one square thumbnail per photo URL. Tapping a thumbnail opens ViewPagerActivity with the
 * whole URL list and the index that was tapped.
 */
package com.ralnotia.uhome.main.goods.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.goods.model.GoodUserComment;
import com.ralnotia.uhome.photoview.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

public class GoodUserCommentAdapter extends BaseAdapter {
    /**
     * The caller's list, not a copy. getCount treats null as empty.
     */
    private List<GoodUserComment> mComments;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public GoodUserCommentAdapter(Context context, List<GoodUserComment> comments) {
        mContext=context;
        mLayoutInflater=LayoutInflater.from(mContext);
        mComments = comments;
    }


    @Override
    public int getCount() {
        return (mComments == null ? 0 : mComments.size());
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodUserCommentHolder goodUserCommentHolder;
        if (convertView == null) {
            goodUserCommentHolder = new GoodUserCommentHolder();
            convertView = mLayoutInflater.inflate(R.layout.lv_usercomment_item, null);
            goodUserCommentHolder.ivUserimg = (ImageView)convertView.findViewById(R.id.ivUserimg);
            goodUserCommentHolder.tvNickname = (TextView)convertView.findViewById(R.id.tvNickname);
            goodUserCommentHolder.rtbuserCommentScore = (RatingBar)convertView.findViewById(R.id.rtbuserCommentScore);
            goodUserCommentHolder.tvCommentcontent = (TextView)convertView.findViewById(R.id.tvCommentcontent);
            goodUserCommentHolder.llImg = (LinearLayout)convertView.findViewById(R.id.llImg);
            convertView.setTag(goodUserCommentHolder);
        } else {
            goodUserCommentHolder = (GoodUserCommentHolder)convertView.getTag();
        }

        GoodUserComment usercomment = mComments.get(position);
        // The same drawable is used as the placeholder and the error image, so an avatar that is
        // loading, missing or failed all show it.
        Glide.with(mContext).load(usercomment.getCustomer_portrait()).placeholder(R.drawable.log_img).error(R.drawable.log_img).into(goodUserCommentHolder.ivUserimg);
        goodUserCommentHolder.tvNickname.setText(usercomment.getCustomer_name());
        //评论级别显示
        if(usercomment.getTotal_score()!=null){
            // StringUtil.toFloat turns the text score into the float the RatingBar needs.
            float score= StringUtil.toFloat(usercomment.getTotal_score());
            goodUserCommentHolder.rtbuserCommentScore.setRating(score);
        }
        goodUserCommentHolder.tvCommentcontent.setText(usercomment.getContent());

        // A recycled row still holds the previous review's thumbnails; without this call the new
        // ones would be added after them.
        goodUserCommentHolder.llImg.removeAllViews();
        // getPicList must not return null here, because size() is called on it directly.
        if (usercomment.getPicList().size()>0){
            goodUserCommentHolder.llImg.setVisibility(View.VISIBLE);
            creatView(usercomment.getPicList(), goodUserCommentHolder.llImg);
        }else{
            goodUserCommentHolder.llImg.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 动态布置图片,评论图片
     * @param listString
     */
    protected void creatView(final ArrayList<String> listString, LinearLayout mllimg) {
        ImageView imgview;
        // The screen width sets the thumbnail size, so thumbnails scale with the device rather
        // than with the parent view.
        int  width = DeviceUtil.getScreenWidth(mContext);

        for (int i = 0; i < listString.size(); i++) {
            imgview=new ImageView(mContext);
            imgview.setImageResource(R.drawable.empty_photo);
            // The view must be added before getLayoutParams, because the LinearLayout gives it the
            // LinearLayout.LayoutParams that the next cast expects.
            mllimg.addView(imgview);

            // A final copy of the loop index, so each click listener keeps the position of its own
            // thumbnail.
            final int posit=i;
            LinearLayout.LayoutParams parama = (LinearLayout.LayoutParams) imgview.getLayoutParams();
            // Example: on a screen 1080 px wide, (1080 - 42) / 5.5 is about 188.7, which truncates
            // to a 188 px square, with a 7 px right margin on each thumbnail.
            int size=(int) ((width-42)/5.5);
            parama.height=size;
            parama.width=size;
            parama.setMargins(0,0,7,0);
            imgview.setLayoutParams(parama);
            imgview.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);

            Glide.with(mContext).load(listString.get(i)).into(imgview);
            imgview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    // The full URL list and the tapped index are passed together, so the viewer
                    // can open at that photo and page through the others.
                    intent.putExtra("image_urls", listString);
                    intent.putExtra("image_index", posit);
                    mContext.startActivity(intent);
                }
            });
        }
    }


    /**
     *用户评论布置
     */
    public class GoodUserCommentHolder{

        ImageView ivUserimg;
        TextView tvNickname;
        TextView tvCommentcontent;
        LinearLayout llImg;
        RatingBar rtbuserCommentScore;
    }}
