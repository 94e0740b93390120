/*
 * Wraps android.util.Log behind a debug switch. When isDebug is true and the message is non-empty,
 * output goes to logcat. Otherwise writeLog appends the entry to a per-day file under
 * FileUtils.getLogsPath(mContext), and info-level entries are dropped. setContext should be called
 * before any file write so the logs path can be resolved from the stored context.
 */
package com.renrelin.frame.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LogUtil {

	/**
	 * Setting this to false sends every non-info call to the log file instead of logcat.
	 */
	public static boolean isDebug = true;

	public static void i(String tag, String msg) {
		// An empty message falls through to writeLog even in debug mode.
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.i(tag, msg);
		} else {
			writeLog(LogLevel.i, tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.i(tag, msg, tr);
		} else {
			// In the Throwable overloads, the file record holds tr.getMessage() rather than msg.
			writeLog(LogLevel.i, tag, tr.getMessage());
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.d(tag, msg);
		} else {
			writeLog(LogLevel.d, tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.d(tag, msg, tr);
		} else {
			writeLog(LogLevel.d, tag, tr.getMessage());
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.w(tag, msg);
		} else {
			writeLog(LogLevel.w, tag, msg);
		}
	}

	public static void w(String tag, Throwable tr) {
		// This overload tests only isDebug, since there is no message to check.
		if (isDebug) {
			Log.w(tag, tr);
		} else {
			writeLog(LogLevel.w, tag, tr.getMessage());
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.w(tag, msg, tr);
		} else {
			writeLog(LogLevel.w, tag, tr.getMessage());
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.v(tag, msg);
		} else {
			writeLog(LogLevel.v, tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.e(tag, msg);
		} else {
			writeLog(LogLevel.e, tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isDebug && !StringUtil.isEmpty(msg)) {
			Log.e(tag, msg, tr);
		} else {
			writeLog(LogLevel.e, tag, tr.getMessage());
		}
	}

	/**
	 * Static and shared by all callers. writeLog reads it to locate the logs folder.
	 */
	private static Context mContext = null;

	public static void setContext(Context context) {
		mContext = context;
	}

	@SuppressWarnings("unused")
	private static void writeLog(int level, String tag, String msg) {
		// Info-level entries are never written to file.
		if (level == LogLevel.i) {

		} else {
			FileUtils.createIfNotExist(FileUtils.getLogsPath(mContext));// 创建生成日志文件夹路径
			SimpleDateFormat dataFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time = dataFormat.format(new Date());
			// The date part of the timestamp names the file, so each day gets its own ".log" file.
			String date = time.split(" ")[0];
			// The path string and the date are joined with no separator added here.
			File logPathFile = new File(FileUtils.getLogsPath(mContext) + date
					+ ".log");
			if (!logPathFile.exists()) {
				try {
					// A failure here is ignored, and the FileWriter below is attempted anyway.
					logPathFile.createNewFile();// 如果文件不存在则创建日志文件
				} catch (IOException e) {

				}
			}
			try {
				// Append mode, so entries from the same day accumulate in one file.
				FileWriter fw = new FileWriter(logPathFile, true);
				try {
					// Each record is a header line with the time, the numeric level and the tag,
					// then the message line, then a separator line. A warning shows "level:3".
					fw.append(time + "---level:" + level + "---tag:" + tag + "\n");
					fw.append(msg + "\n");
					fw.append("=====================\n");
					fw.flush();
				} finally {
					fw.close();
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * The numbers only tell levels apart in the file header. Only i is compared in code.
	 */
	private static class LogLevel {
		static int i = 1;
		static int d = 2;
		static int w = 3;
		static int v = 4;
		static int e = 5;
	}
}
