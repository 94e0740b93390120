/*
 * Lets the user pick gallery photos, or take a new one, and returns their file paths. onCreate
 * reads the limits from the intent, preloads already chosen paths and starts a background gallery
 * query whose result replaces images. ImageAdapter draws the grid over images, with an optional
 * camera cell first. Taps either launch the camera or toggle a path in resultList, and every exit
 * goes through finishWithResult.
 */
package com.ralnotia.uhome.multi_image_selector;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.FileUtils;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册多选图片.
 * 输入: max_select_count 最多张数, select_count_mode 0 单选/1 多选, show_camera 是否显示拍照格,
 * default_list 已选图片路径. 完成时以 RESULT_OK 返回 select_result(所选图片路径).
 */
public class MultiImageSelectorActivity extends CommonActivity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private int maxCount;
	private int mode;
	private boolean showCamera;
	/**
	 * The paths picked so far, in the order picked; this same list is returned to the caller.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Empty until the background query ends, then replaced as a whole.
	 */
	private List<String> images = new ArrayList<String>();
	private ImageAdapter adapter;
	/**
	 * Set by openCamera and read back in onActivityResult, so it must hold between launching the
	 * camera and its reply.
	 */
	private File cameraFile;
	private int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_image_selector);
		findtop("选择图片");

		Intent intent = getIntent();
		// Missing extras fall back to at most 9 images, multi mode and the camera cell shown.
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		// Preselected paths show as checked and count toward the limit.
		if (defaults != null) {
			resultList.addAll(defaults);
		}

		// Cell height is a third of the screen width; on a 1080-pixel-wide screen each cell is 360
		// pixels tall.
		itemSize = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = (GridView) findViewById(R.id.grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera cell shown, position 0 is the camera and every image sits one
				// place later.
				if (showCamera && position == 0) {
					openCamera();
				} else {
					selectImage((String) adapter.getItem(position));
				}
			}
		});
		updateDoneText();
		loadImages();
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btn_right) {
			finishWithResult();
		}
	}

	private void updateDoneText() {
		// In multi mode the text is picks over limit, for example 完成(2/9). In single mode a tap
		// finishes directly, so the button is hidden.
		if (mode == MODE_MULTI) {
			btn_right.setText("完成(" + resultList.size() + "/" + maxCount + ")");
		} else {
			btn_right.setVisibility(View.GONE);
		}
	}

	private void selectImage(String path) {
		if (mode == MODE_SINGLE) {
			// Single mode keeps exactly one path and returns at once, dropping any preselected
			// ones.
			resultList.clear();
			resultList.add(path);
			finishWithResult();
			return;
		}
		// A second tap on a chosen path unselects it. At the limit a new path is refused with a
		// toast, and the list and grid stay untouched.
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxCount) {
			ToastUtils.showShort(this, "最多只能选择" + maxCount + "张图片");
			return;
		} else {
			resultList.add(path);
		}
		adapter.notifyDataSetChanged();
		updateDoneText();
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	private void openCamera() {
		// Refused at the limit, because onActivityResult adds the photo without checking the count
		// again.
		if (mode == MODE_MULTI && resultList.size() >= maxCount) {
			ToastUtils.showShort(this, "最多只能选择" + maxCount + "张图片");
			return;
		}
		// The file name is the current time in milliseconds followed by pic.png, appended directly
		// to the directory path. The camera writes the picture there through EXTRA_OUTPUT.
		cameraFile = new File(FileUtils.getAppImageFilePath(this) + System.currentTimeMillis() + "pic.png");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// Without a camera app, startActivityForResult throws and a toast is shown instead.
			ToastUtils.showShort(this, "该手机摄像头存在问题!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a null cameraFile leaves the selection as it was and the screen
		// open.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
			// Asks the media scanner to index the new photo so it shows in the gallery.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
			if (mode == MODE_SINGLE) {
				resultList.clear();
			}
			// In multi mode the photo joins earlier picks; either way the screen closes at once
			// with the result.
			resultList.add(cameraFile.getAbsolutePath());
			finishWithResult();
		}
	}

	/**
	 * 后台查询相册中的图片, 新的在前
	 */
	private void loadImages() {
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> paths = new ArrayList<String>();
				Cursor cursor = null;
				try {
					// Reads only the file path column, drops rows of size zero and sorts by
					// DATE_ADDED descending so the newest come first.
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.Media.DATA},
							MediaStore.Images.Media.SIZE + ">0", null,
							MediaStore.Images.Media.DATE_ADDED + " DESC");
					while (cursor != null && cursor.moveToNext()) {
						String path = cursor.getString(0);
						// Rows whose file no longer exists on disk are skipped.
						if (path != null && new File(path).exists()) {
							paths.add(path);
						}
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return paths;
			}

			@Override
			protected void onPostExecute(List<String> paths) {
				// The query can end after the screen is closing; returning early then leaves the
				// adapter alone.
				if (isFinishing()) {
					return;
				}
				images = paths;
				adapter.notifyDataSetChanged();
				// The toast appears only when the grid would be fully empty.
				if (paths.isEmpty() && !showCamera) {
					ToastUtils.showShort(MultiImageSelectorActivity.this, "相册中暂无图片");
				}
			}
		}.execute();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra slot holds the camera cell; with 5 images and the camera shown the count
			// is 6.
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the camera cell; with the camera shown, position 3 maps to
			// images.get(2).
			return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the camera TextView and the image cells in separate recycle
			// pools, so getView never gets one kind as convertView for the other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera && position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					TextView camera = new TextView(MultiImageSelectorActivity.this);
					camera.setText("拍摄照片");
					camera.setGravity(Gravity.CENTER);
					camera.setTextColor(Color.WHITE);
					camera.setBackgroundColor(Color.parseColor("#555555"));
					camera.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
					convertView = camera;
				}
				return convertView;
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.item_multi_image, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
			}
			String path = (String) getItem(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			CheckBox checkmark = (CheckBox) convertView.findViewById(R.id.checkmark);
			// Glide loads and crops off the main thread, and reusing the ImageView replaces that
			// view's earlier request.
			Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(image);
			checkmark.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
			// Set on every bind because a recycled cell keeps the check state of its previous
			// path.
			checkmark.setChecked(resultList.contains(path));
			return convertView;
		}
	}
}
