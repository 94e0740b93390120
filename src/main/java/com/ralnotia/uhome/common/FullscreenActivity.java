/*
 * Splash screen that decides on a background thread whether the stored setup is still valid, then
 * opens MainActivity. If "isfirst" is already false and the stored server URL still equals
 * ApplicationSetting.API_URL, it just waits two seconds; otherwise it wipes both preference files
 * and the default database, runs the URLWebApi authorisation check and reports the outcome. The
 * thread reaches the UI only through handler messages 0, 1 and 2, and handleMessage finishes this
 * activity after any of them.
 */
package com.ralnotia.uhome.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.model.CacheImage;
import com.ralnotia.uhome.common.model.User;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;

public class FullscreenActivity extends CommonActivity {

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may start activities and show toasts.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				  DbUtils.DaoConfig config = new DbUtils.DaoConfig(FullscreenActivity.this);
		          config.setDbName("xUtilsIntelligentcommunity");
		          config.setDbVersion(1);
		          DbUtils db = DbUtils.create(config);
		          try{
		        	  db.createTableIfNotExist(User.class);
		        	  db.createTableIfNotExist(CacheImage.class);
		          }catch(DbException de){
		        	  LogUtil.e("Flash.DbException", de.getMessage());
		          }
		          // Written only after a successful check, so after a failed one the next launch
		          // repeats the full reset.
		          sharedPreferencesOne.edit().putBoolean("isfirst", false).putString("serversurl", ApplicationSetting.API_URL).commit();
				  Intent intent = new Intent(FullscreenActivity.this,
						MainActivity.class);
				intent.putExtra("checkversion", true);
				startActivity(intent);
			} else if (msg.what == 1) {
				// No MainActivity is started in this case; the splash still closes below.
				ToastUtils
						.showShort(FullscreenActivity.this, "访问服务器失败,是否有网络");
				
			} else if (msg.what == 2) {
				Intent intent = new Intent(FullscreenActivity.this,
						MainActivity.class);
				intent.putExtra("checkversion", true);
				startActivity(intent);
			}
			FullscreenActivity.this.finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_fullscreen);

		new Thread(new FullscreenRunable()).start();

	}

	/**
	 * 访问服务器校验线程
	 * 
	 */
	private class FullscreenRunable implements Runnable {

		@Override
		public void run() {

			boolean isfirst = sharedPreferencesOne.getBoolean("isfirst", true);
			if (!isfirst
					&& sharedPreferencesOne.getString("serversurl", "").equals(ApplicationSetting.API_URL)) {
				 handler.sendEmptyMessageDelayed(2,2 *1000);
			} else {
				// Reached on first run or when the configured server URL has changed; everything
				// cached for the old setup is dropped before the check.
				sharedPreferences.edit().clear().commit();
				sharedPreferencesOne.edit().clear().commit();
				
				DbUtils dbUtils = DbUtils.create(mcontext);
				try { dbUtils.dropDb(); } catch (DbException e) {
					e.printStackTrace(); }
				
				if (new URLWebApi(FullscreenActivity.this).isAuth()) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			 if (event.getRepeatCount() == 0) {
				// Back on the splash ends the whole process, not just this screen.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			 
		}
		return super.onKeyDown(keyCode, event);
	}
}
