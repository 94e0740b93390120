package com.ralnotia.uhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片保存、上传压缩图、旋转校正、二维码
 */
public class BitmapUtil {

	/**
	 * 保存到目录（文件名取当前时间），返回文件路径，失败返回""
	 */
	public static String saveBitmapFile(Bitmap bitmap, String dirPath) {
		return save(bitmap, dirPath, System.currentTimeMillis() + ".jpg", 100);
	}

	/**
	 * 保存上传用的压缩图并记下原图对应关系（Bimp.checkcache 可查到），返回路径，失败返回""
	 */
	public static String saveBitmapFile(Bitmap bitmap, Context context,
			String folder, String name, int index, String srcPath) {
		String path = save(bitmap, getImageCachePath(context) + "/" + folder,
				name + "_" + index + ".jpg", 80);
		if (path.length() > 0 && srcPath != null) {
			context.getSharedPreferences(Bimp.CACHE_PREFS,
					Context.MODE_PRIVATE).edit().putString(srcPath, path)
					.commit();
		}
		return path;
	}

	/**
	 * 保存上传用的压缩图，不记录缓存，返回路径，失败返回""
	 */
	public static String saveBitmapFileNoCache(Bitmap bitmap, Context context,
			String folder, String name, String srcPath) {
		return save(bitmap, getImageCachePath(context) + "/" + folder, name
				+ ".jpg", 80);
	}

	/**
	 * 按照片的EXIF方向旋转
	 */
	public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return bitmap;
		}
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 压缩图目录
	 */
	public static String getImageCachePath(Context context) {
		File dir = new File(MyFileUtils.getCachePath(context) + "/images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 生成边长size像素的二维码，logo不为空时放在中间；失败返回null
	 */
	public static Bitmap createQRCodeBitmap(Context context, String content,
			int size, Bitmap logo) {
		if (content == null || content.length() == 0 || size <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		hints.put(EncodeHintType.ERROR_CORRECTION,
				logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
					size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null) {
			int logoSize = width / 5;
			Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize,
					true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(scaled, (width - logoSize) / 2f,
					(height - logoSize) / 2f, null);
		}
		return bitmap;
	}

	private static String save(Bitmap bitmap, String dirPath, String fileName,
			int quality) {
		if (bitmap == null || dirPath == null) {
			return "";
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				return "";
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
