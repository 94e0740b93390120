/*
 * Shows a grid of picked image paths with one trailing add cell that opens a popup for choosing
 * gallery or camera. The list holds real paths plus the marker string "delete", which changeDatas
 * keeps at the end while fewer than totalsize paths are held. getView draws that marker as the add
 * button and every other entry as a thumbnail with a remove button. The popup starts the picker
 * with request code 2 or the camera with request code 1 on the hosting activity, and removing a
 * thumbnail runs changeDatas again so the add cell comes back.
 */
package com.ralnotia.uhome.complainandrepair.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.FileUtils;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.SelectPopWindow;
import com.ralnotia.uhome.multi_image_selector.MultiImageSelectorActivity;
import com.ralnotia.uhome.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PainImageAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Maximum number of images: it decides whether changeDatas appends the add cell and is sent to
     * the picker as its selection limit, so set it before calling changeDatas.
     */
    private int totalsize = 9;

    public int getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(int totalsize) {
        this.totalsize = totalsize;
    }

    private List<String> list;
    private LayoutInflater mInflater;
    private SelectPopWindow selectPopWindow;
    /**
     * Stays null until the camera option is first chosen; each later choice replaces it with a new
     * timestamped name.
     */
    private String carmeraPath;

    /**
     * Lets the activity find the file that the last camera request was told to write once request
     * code 1 returns.
     */
    public String getCarmeraPath() {
        return carmeraPath;
    }

    public PainImageAdapter(Activity context) {

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        selectPopWindow = new SelectPopWindow(mContext);
        selectPopWindow.setListener(new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_popup_view_icon:
                        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", false);
                        intent.putExtra("max_select_count", totalsize);
                        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                        // The marker is left out of a copy so it is not sent as a preselected
                        // path, while the shown list keeps its add cell if the picker is cancelled.
                        if (list != null) {
                             ArrayList<String>copypath=  new ArrayList<String>(list);
                             copypath.remove("delete");
                            intent.putStringArrayListExtra("default_list", copypath);
                        }
                        mContext.startActivityForResult(intent, 2);

                        break;
                    case R.id.btn_popup_change_icon:
                        Intent cameraintent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The millisecond timestamp gives each capture its own file name, so a
                        // second photo does not overwrite the first.
                        carmeraPath = FileUtils.getAppImageFilePath(mContext)
                                + System.currentTimeMillis() + "pic.png";
                        Uri uri = Uri.fromFile(new File(carmeraPath));
                        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // set
                        // the
                        // image
                        // file
                        // name
                        try {
                            cameraintent.putExtra("return-data", true);
                            mContext.startActivityForResult(cameraintent, 1);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showShort(mContext,"该手机摄像头存在问题!");
                            // 该手机摄像头存在问题

                        }
                        break;
                    default:
                        break;
                }

                // Runs after the switch for every id, including unknown ones, so the popup always
                // closes after a tap.
                selectPopWindow.dismiss();
            }
        });
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Changes datas in place and keeps it as list, so the caller's list and the shown one are the
     * same object. An existing marker is removed first and re-added at the end only if room
     * remains. With totalsize 9, five paths become five plus the add cell, while nine paths get
     * none, so the grid never offers more than the limit.
     */
    public void changeDatas(List<String> datas) {
        if (datas.contains("delete")) {
            datas.remove("delete");
            if (datas.size() < totalsize) {
                datas.add("delete");
            }
        } else {
            if (datas.size() < totalsize) {
                datas.add("delete");
            }
        }
        list = datas;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
            holder.Img = (ImageView) convertView.findViewById(R.id.image);
            holder.ImgDelete = (ImageButton) convertView.findViewById(R.id.imageDelete);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
            holder.linearButton = (LinearLayout) convertView.findViewById(R.id.linearButton);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Listeners are set on every bind, not only at inflate time, because a recycled cell may
        // switch between a thumbnail and the add cell.
        final String iamgepath = list.get(position);
        if (!iamgepath.equals("delete")) {
            holder.Img.setVisibility(View.VISIBLE);
            holder.ImgDelete.setVisibility(View.VISIBLE);
            // The position is stored on the button and read at click time, so the listener removes
            // the entry this cell last showed.
            holder.ImgDelete.setTag(position);
            holder.linearButton.setVisibility(View.GONE);
            Glide.with(mContext).load(iamgepath).into(holder.Img);
            holder.ImgDelete.setOnClickListener(new NoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    int index = (int) v.getTag();
                    // Example: with nine paths and no add cell, removing index 3 leaves eight, and
                    // changeDatas appends the marker so the add cell returns.
                    list.remove(index);
                    changeDatas(list);
                }
            });
        } else {
            holder.Img.setVisibility(View.GONE);
            holder.ImgDelete.setVisibility(View.GONE);
            holder.linearButton.setVisibility(View.VISIBLE);
            holder.imageButton.setOnClickListener(new NoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The keyboard is hidden first so it does not cover the popup shown at the
                    // bottom; the focus check skips this when no view holds focus, since the
                    // window token comes from that view.
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focus = mContext.getCurrentFocus();
                    if (imm.isActive() && focus != null) {
                        imm.hideSoftInputFromWindow(focus
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    selectPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            });
        }
        return convertView;
    }

    private class Holder {
        public ImageView Img;
        public ImageButton ImgDelete;
        public ImageButton imageButton;
        public LinearLayout linearButton;
    }

}
