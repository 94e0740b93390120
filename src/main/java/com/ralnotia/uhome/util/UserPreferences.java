/*
 * Wraps two private SharedPreferences files. The general file backs the plain get/put methods and
 * the user, type and payment lookups. The second file backs the One-suffixed methods and the key,
 * secret and version entries. Every write calls commit, so it is written synchronously before the
 * method returns, and clearShareperences empties only the general file.
 */
package com.ralnotia.uhome.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

	
	/**
	 * General store; also read by the user id, user type and payment community and room lookups.
	 */
	private SharedPreferences sharedPreferences = null;
	/**
	 * Second store; clearShareperences leaves it untouched, so key and secret survive a clear.
	 */
	private SharedPreferences sharedPreferencesOne = null;
	public final static String INTELLIGENTCOMMUNITY_KEY="tiancheng_key";
	public final static String INTELLIGENTCOMMUNITY_SECRET="tiancheng_secret";
	/**
	 * Only loadVersion reads this key in this class; storing it would go through putOneString with
	 * the same key.
	 */
	public final static String INTELLIGENTCOMMUNITY_VERSION="tiancheng_version";
	
	public UserPreferences(Context mcontext)
	{	
		// Both files are MODE_PRIVATE, and getSharedPreferences returns the same object for the
		// same name, so separate UserPreferences instances see each other's writes.
		sharedPreferences = mcontext.getSharedPreferences("tiancheng_intelligentcommunity",Context.MODE_PRIVATE);
		sharedPreferencesOne=mcontext.getSharedPreferences("tiancheng_intelligentcommunityOne",Context.MODE_PRIVATE);
	}
	public void clearShareperences()
	{
		sharedPreferences.edit().clear().commit();
	}
	
	public String getString(String key, String defaultvalue)
	{
		return sharedPreferences.getString(key, defaultvalue);
	}
	
	public String getOneString(String key, String defaultvalue)
	{
		return sharedPreferencesOne.getString(key, defaultvalue);
	}
	
	public int getInt(String key, int defaultvalue)
	{
		return sharedPreferences.getInt(key, defaultvalue);
	}	
	
	public boolean getBoolean(String key, boolean defaultvalue)
	{
		return sharedPreferences.getBoolean(key, defaultvalue);
	}	
	public boolean getOneBoolean(String key, boolean defaultvalue)
	{
		return sharedPreferencesOne.getBoolean(key, defaultvalue);
	}
	
	public void putString(String key, String value)
	{
		sharedPreferences.edit().putString(key, value).commit();
	}
	
	public void putOneString(String key, String value)
	{
		sharedPreferencesOne.edit().putString(key, value).commit();
	}
	
	public void putInt(String key, int value)
	{
		sharedPreferences.edit().putInt(key, value).commit();
	}	
	
	public void putBoolean(String key, boolean value)
	{
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
	public void putOneBoolean(String key, boolean value)
	{
		sharedPreferencesOne.edit().putBoolean(key, value).commit();
	}

	/**
	 * 保存接口号
	 * @param value
	 */
	public void saveKey(String value)
	{
		sharedPreferencesOne.edit().putString(INTELLIGENTCOMMUNITY_KEY, value).commit();
	}
	public void saveSecret(String value)
	{
		sharedPreferencesOne.edit().putString(INTELLIGENTCOMMUNITY_SECRET, value).commit();
	}
	public String loadKey()
	{
		// Returns "0" when no key has been saved; loadSecret uses the same default.
		return sharedPreferencesOne.getString(INTELLIGENTCOMMUNITY_KEY, "0");
	}
	public String loadSecret()
	{
		return sharedPreferencesOne.getString(INTELLIGENTCOMMUNITY_SECRET, "0");
	}
	public String loadVersion()
	{
		// Falls back to "1.0.0" when no version has been stored in the second file.
		return sharedPreferencesOne.getString(INTELLIGENTCOMMUNITY_VERSION, "1.0.0");
	}
	/**
	 * 加载缴费的当前小区
	 * @param defaultName
	 * @return
	 */
	public String loadCommunity_Name(String defaultName)
	{
		return sharedPreferences.getString("jiaofei_community_name", defaultName);
	}
	/**
	 * 加载缴费的当前小区id
	 * @param defaultId
	 * @return
	 */
	public String loadCommunity_id(String defaultId)
	{
		return sharedPreferences.getString("jiaofei_community_id", defaultId);
	}
	/**
	 * 加载缴费的当前房间id
	 * @param defaultId
	 * @return
	 */
	public String loadSelecte_Room_id(String defaultId)
	{
		// Goes through getString, so it reads the general file like the community lookups above.
		return getString("jiaofei_room_id", defaultId);
	}
	/**
	 * 加载当前用户id
	 * @return
	 */
	public String loadUser_Id()
	{
		// An empty string means no user id is stored.
		return getString("id", "");
	}
	
	/**
	 * 根据数据库存的type类型，若为2(业主）3（租户）4（孤岛的）就是认证过的
	 * @return
	 */
	public boolean isRenZheng()
	{
		// A missing type defaults to "-1", which fails every comparison below and returns false.
		String type=sharedPreferences.getString("type", "-1");
		
		
		if(type.equals("2")||type.equals("3")||type.equals("4"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * 根据数据库存的type类型，若为2(业主）3（租户） 4(岛主) 就是认证 ， 2（业主）就是业主
	 * @return
	 */
	public boolean isBestRenZheng()
	{
		// Same test as isRenZheng but on the separate besttype key, so the two results can differ.
		String type=sharedPreferences.getString("besttype", "-1");
		
		
		if(type.equals("2")||type.equals("3")||type.equals("4"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public boolean isYeZhu()
	{
		// Only "2" counts here, whereas isRenZheng also accepts "3" and "4".
		String type=sharedPreferences.getString("type", "-1");
		
		return  type.equals("2") ;
	}
	/**
	 * 根据数据库存的type类型，若为2(业主） 就是业主
	 * @return
	 */
	public boolean isBestYeZhu()
	{
		String type=sharedPreferences.getString("besttype", "-1");
		
		return  type.equals("2") ;
	}
}
