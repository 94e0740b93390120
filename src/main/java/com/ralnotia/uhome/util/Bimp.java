package com.ralnotia.uhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 上传图片的压缩：缩小解码，以及原图到压缩图的缓存记录
 */
public class Bimp {

	/** 原图路径 -> 压缩图路径（BitmapUtil.saveBitmapFile 写入） */
	static final String CACHE_PREFS = "uhome_bitmap_cache";

	/**
	 * 原图已有压缩图时返回压缩图路径，否则返回""
	 */
	public static String checkcache(String srcPath, Context context) {
		if (srcPath == null || context == null) {
			return "";
		}
		String path = context.getSharedPreferences(CACHE_PREFS,
				Context.MODE_PRIVATE).getString(srcPath, "");
		if (path.length() > 0 && new File(path).exists()) {
			return path;
		}
		return "";
	}

	/**
	 * 缩小解码（不大于480x800）
	 */
	public static Bitmap getSmallBitmap(String path) {
		return decode(path, 480, 800);
	}

	/**
	 * 缩小解码（不大于720x1280，报修图片要看清细节）
	 */
	public static Bitmap getNewSmallBitmap(String path) {
		return decode(path, 720, 1280);
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = Math.min(options.outWidth, options.outHeight);
		int height = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (width / (sample * 2) >= reqWidth
				|| height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
