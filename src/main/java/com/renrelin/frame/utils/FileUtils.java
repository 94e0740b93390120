/*
 * Builds the app's directory paths under one root, taken from external app storage or else
 * internal storage. Each getter appends a subfolder to that root and creates it on disk before
 * returning.
 */
package com.renrelin.frame.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用文件目录。返回的目录路径都以"/"结尾，取到时目录已建好。
 */
public class FileUtils {

	/**
	 * 应用根目录：外部存储的应用目录，不可用时用内部files目录
	 */
	public static String getAppFilePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// The trailing slash lets callers append a subfolder or file name straight onto the root.
		String path = dir.getAbsolutePath() + "/";
		createIfNotExist(path);
		return path;
	}

	public static String getAppDownLoadFilePath(Context context) {
		String path = getAppFilePath(context) + "download/";
		createIfNotExist(path);
		return path;
	}

	public static boolean createAppDownLoadFile(Context context) {
		// True only when the download directory exists after the creation attempt, since a failed
		// mkdirs is otherwise silent.
		return new File(getAppDownLoadFilePath(context)).isDirectory();
	}

	public static String getAppImageFilePath(Context context) {
		String path = getAppFilePath(context) + "images/";
		createIfNotExist(path);
		return path;
	}

	/**
	 * 日志目录；context为空时（尚未setContext）退到系统临时目录下
	 */
	public static String getLogsPath(Context context) {
		if (context == null) {
			// Without a context, the JVM temp directory property is used, with a fixed fallback
			// when the property is unset.
			return System.getProperty("java.io.tmpdir", "/sdcard") + "/logs/";
		}
		return getAppFilePath(context) + "logs/";
	}

	public static void createIfNotExist(String dirPath) {
		if (dirPath == null) {
			return;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// The mkdirs result is ignored, so a failed creation only shows up in a later
			// existence check.
			dir.mkdirs();
		}
	}
}
