/*
 * Small static helpers: PNG encoding of a Bitmap, quarter-based date calculations, a
 * state-to-label lookup and two-decimal number formatting. The date methods all rely on zhuanhuan
 * to move a zero-based Calendar month to the last month of its quarter. They then step from there
 * with Calendar.add, so year boundaries roll over correctly.
 */
package com.ralnotia.uhome.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {
	/**
	 * bitmap 转byte
	 * @param bmp bitmap 对象
	 * @param isrecycle 是否回收
	 * @return byte[]
	 */
	public static byte[] bmptobyte(Bitmap bmp, boolean isrecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; recycling happens only after
		// compress has read the pixels, and the bitmap must not be used afterwards when isrecycle
		// is true.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (isrecycle) {
			bmp.recycle();
		}
		byte[] bs = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bs;
	}
	/**
	 * 获取当前季度结束时间
	 * @return 季末日期
	 */
	public static Date getThisJiEnd(){
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// Day 1 is set before the month changes so a late day cannot spill into the next month,
		// e.g. 31 May moved to June would become 1 July; from 31 May this returns 30 June at the
		// current time of day.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}
	/**
	 * 获取下一季度结束时间
	 * @return 季末日期
	 */
	public static Date getnextJiEnd(){
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Adding three months rolls the year, e.g. 15 November becomes 15 February next year,
		// which then maps to 31 March next year.
		cal.add(Calendar.MONTH,3);
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}
	/**
	 * 获取下季度首日
	 * @return
	 */
	public static Calendar getNextJiFirst(){
		
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// The current day and time are kept, e.g. on 10 February the month becomes March and the
		// result is 10 April.
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		cal.add(Calendar.MONTH, 1);
		return cal;
	}
	/**
	 * 获取下下季度首日
	 * @return
	 */
	public static Calendar getDoubleNextJiFirst(){
		
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		// Four months past the quarter's last month, e.g. on 10 February the result is 10 July.
		cal.add(Calendar.MONTH, 4);
		return cal;
	}
	public static int zhuanhuan(int month) {
		int newmonth = month;
		// Maps a zero-based month to the last month of its quarter, e.g. 4 (May) to 5 (June);
		// values outside 0-11 are returned unchanged.
		switch (month) {
		case 0:
		case 1:
		case 2:
			newmonth = 2;
			break;
		case 3:
		case 4:
		case 5:
			newmonth = 5;
			break;
		case 6:
		case 7:
		case 8:
			newmonth = 8;
			break;
		case 9:
		case 10:
		case 11:
			newmonth = 11;
			break;
		}
		return newmonth;

	}
	
	public static String fromstateToText(int state,String defaulttext)
	{
		String statetext=defaulttext;
		
		// Any state outside 0-6, including negatives, returns defaulttext.
		switch (state) {
		case 0:
	statetext="待接受";
			break;
		case 1:
    statetext="已接受";
			break;
		case 2:
	statetext="已拒绝";
			break;
		case 3:
	statetext="已过期";
			break;
		case 4:
	statetext="无效邀请";
			break;
		case 5:
	statetext="已解除关系";
			break;
		case 6:
	statetext="到期已解除";
			break;

		}
		return statetext;
		
	}
	/**
	   * 保留两位小数
	   * @param oldDatas 元数据
	   * @return 格式化数据
	   */
	  public static String getNotE(double oldDatas){
		  // Always two decimals and never exponent notation, e.g. 1.0E7 becomes "10000000.00";
		  // rounding is HALF_EVEN and the separators follow the default locale.
		  DecimalFormat   df   = new DecimalFormat("0.00");
	  return df.format(oldDatas);
	  }
}
