/*
 * Shows one image, from the URL passed in the fragment arguments, in a zoomable photo view. The
 * image is loaded with Glide while a progress bar is shown, and the bar is hidden on success or
 * failure. A long press opens a one-item popup that dims the window and saves the displayed bitmap
 * to external storage. The result is reported as a toast through a Handler, by message code.
 * onCreate reads the URL and onCreateView binds the views, and both must run before
 * onActivityCreated starts the load, because the load uses the URL and both views.
 */
package com.ralnotia.uhome.photoview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.util.BitmapUtil;
import com.ralnotia.uhome.util.ToastUtils;

public class ImageDetailFragment extends Fragment {
	/**
	 * The save folder sits under the external storage root.
	 */
	String savepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/优享家/save";
	/**
	 * Only the first entry is used, as the popup's label.
	 */
	String[] arry = {"保存"};
	
	private String mImageUrl;
	private UIPhotoView uiPhotoView;
	private ProgressBar progressBar;
	
	/**
	 * Message codes: 1 means saved, with the path in obj; 2 means the write failed; 3 means no
	 * mounted storage. The Handler is bound to the looper of the thread that creates the fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				ToastUtils.showShort(getActivity(), "图片已保存至"+msg.obj.toString());
			}else if(msg.what == 2){
				ToastUtils.showShort(getActivity(), "图片保存失败,SD卡不存在或空间不足");
			}else if(msg.what == 3){
				ToastUtils.showShort(getActivity(), "SD卡已卸载或不存在");
			}
		}
	};

	/**
	 * Stores the URL in the arguments under "url" so it survives the fragment being recreated;
	 * onCreate reads it back.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		uiPhotoView = (UIPhotoView) v.findViewById(R.id.uiPhotoView);
		uiPhotoView.enable();
		uiPhotoView.setOnLongPressListener(new UIPhotoView.OnLongPressListener() {
			@Override
			public void onLongPress() {
				createPopupView();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		return v;
	}
	
	/**
	 * 创建PopupView
	 */
	@SuppressWarnings("deprecation")
	private void createPopupView(){
		//使背景变灰
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the window behind the popup to 30% opacity; onDismiss restores it to full.
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        
		final PopupWindow pop = new PopupWindow(getActivity());
        // Focus, outside touch and a background drawable together let a tap outside the popup
        // dismiss it.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // The popup is 75% of the screen width and 45dp tall; on a 1080px-wide screen that is
        // 810px.
        pop.setWidth((int)(DeviceUtil.getScreenWidth(getActivity())*0.75));
        pop.setHeight(DeviceUtil.dip2px(getActivity(), 45));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	//使背景变亮
            	WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setTextSize(18);
        tv.setText(arry[0]);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(DeviceUtil.dip2px(getActivity(), 25), 0, 0, 0);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setBackgroundColor(Color.parseColor("#DDDDDD"));
        tv.setLayoutParams(params);
        pop.setContentView(tv);
        
        tv.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// Dismissing first restores the window brightness before any toast appears.
				pop.dismiss();
				
				// Without mounted external storage, nothing is written and code 3 is sent.
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					handler.sendEmptyMessage(3);
				}else{
					BitmapDrawable bd = (BitmapDrawable) uiPhotoView.getDrawable();
					// No picture yet (still loading or failed) saves nothing, as a failed write.
					String filepath = bd == null ? "" : BitmapUtil.saveBitmapFile(bd.getBitmap(), savepath);
					// An empty path from BitmapUtil is treated as a failed write.
					if("".equals(filepath)){
						handler.sendEmptyMessage(2);
					}else{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = filepath;
						handler.sendMessage(msg);
					}
				}
			}
		});
        
        // Centered over the photo view.
        pop.showAtLocation(uiPhotoView, Gravity.CENTER, 0, 0);  
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both listener callbacks below hide the bar again.
		progressBar.setVisibility(View.VISIBLE);
		
		//加载图片
		Glide.with(this)
			 .load(mImageUrl)
			 .asBitmap()
			 .listener(new RequestListener<String, Bitmap>() {
					@Override
					public boolean onException(Exception arg0, String arg1, Target<Bitmap> arg2, boolean arg3) {
						progressBar.setVisibility(View.GONE);
						ToastUtils.showShort(getActivity(), "加载失败");
						// Returning false leaves Glide's default handling in place, so the target
						// still receives the result.
						return false;
					}
	
					@Override
					public boolean onResourceReady(Bitmap arg0, String arg1, Target<Bitmap> arg2, boolean arg3, boolean arg4) {
						progressBar.setVisibility(View.GONE);
						return false;
					}
			  	})
			 .into(uiPhotoView);
	}
}
