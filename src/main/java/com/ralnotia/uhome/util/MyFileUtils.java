/*
 * Static helpers for app storage paths: a cache directory that prefers external cache, a download
 * directory chosen by SD card state, and a logo JPEG copied once from a drawable into the cache.
 */
package com.ralnotia.uhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.ralnotia.uhome.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyFileUtils {
	
	/**
	 * 获取缓存目录
	 */
	public static String getCachePath(Context context)
	{
		// getExternalCacheDir returns null when external storage is unavailable, and the app file
		// path is used then.
		return context.getExternalCacheDir() == null ? FileUtils.getAppFilePath(context) : context.getExternalCacheDir().getAbsolutePath();
	}
	
	public static String getDownLoadPaht(Context context){
		if(DeviceUtil.isSdcardEnable())
		{
			return FileUtils.getAppDownLoadFilePath(context);
		}
		else{
			// The fallback is a "download/" folder under the cache path with a trailing slash, and
			// this method does not create it.
			return getCachePath(context) + "/download/";
		}
	}
	
	public static String getLogoPath(Context context)
	{
		String path = getCachePath(context) + "/logo";
		File file = new File(path);
		if(!file.exists())
			file.mkdirs();
		
		File outfile = new File(file.getAbsolutePath()+"/logo.jpg");
		// The JPEG is written only if absent, so later calls return the existing file without
		// decoding the drawable again.
		if(!outfile.exists())
		{
			BufferedOutputStream bStream = null;
			try {
				bStream = new BufferedOutputStream(new FileOutputStream(outfile));
				Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
				// Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
				logo.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
				bStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (bStream != null)
						bStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outfile.getAbsolutePath();
	}

}
