/*
 * Hosts two tabs that each show a QinFragment, one created with type "1" for inviting family and
 * one with type "2" for inviting tenants. Tab clicks call setTabSelection, which creates each
 * fragment on first use. switchFragment then hides the current fragment and adds or shows the
 * chosen one under a fixed tag. The selected index is saved with the instance state. On recreation
 * the fragments are found again by tag and the saved tab is shown.
 */
package com.ralnotia.uhome.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;

/*
 * 邀请其他人：提供亲属和租客列表两板块
 * 
 */
public class InviteActivity extends FragmentActivity {

	private RadioButton rbtnFamily, rbtnTenant;;
	private ImageButton ibtn_left;
	private NoDoubleOnClickListener onclick;

	/**
	 * The fragments are created lazily and kept for the activity's life, so switching tabs hides
	 * and shows them instead of recreating them.
	 */
	private QinFragment qingren_fragment,zhke_fragment;
	private Fragment nowFragment;
	private int nowindex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_others);
		initViews();
		initEvents();
		// After recreation the fragment manager already holds the fragments, and
		// onRestoreInstanceState selects the tab, so the first tab is only selected on a fresh
		// start.
		if (savedInstanceState == null) {
    		setTabSelection(0);
    	}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FragmentManager fragmentmanager = getSupportFragmentManager();
		// The tags must match the ones passed to switchFragment, or the fields stay null and a
		// second copy of the fragment would be added.
		qingren_fragment =(QinFragment) fragmentmanager.findFragmentByTag("qinren");
		zhke_fragment = (QinFragment) fragmentmanager.findFragmentByTag("zhuke");
		nowindex = savedInstanceState.getInt("nowindex");
		// Clearing nowFragment makes setTabSelection treat the restored fragment as not current,
		// so it still runs switchFragment to show it, with nothing to hide.
		nowFragment = null;
		// Hides both restored fragments first, so only the tab chosen next ends up visible.
		hideFragment(fragmentmanager.beginTransaction());
		setTabSelection(nowindex);
	}

	private void initEvents() {
		onclick = new NoDoubleOnClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				if (v == ibtn_left) {
					finish();
				}else if(v == rbtnFamily){
					setTabSelection(0);
				}else if(v == rbtnTenant){
					setTabSelection(1);
				}
			}		
		};
		onclick.setMin_click_delay_time(10);
		ibtn_left.setOnClickListener(onclick);
		rbtnFamily.setOnClickListener(onclick);
		rbtnTenant.setOnClickListener(onclick);
	}

	private void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		rbtnFamily = (RadioButton) findViewById(R.id.rbtnFamily);
		rbtnTenant = (RadioButton) findViewById(R.id.rbtnTenant);
	}
	

	

	private void setTabSelection(int index){
		switch (index) {
		case 0:
			if (qingren_fragment == null) {
				qingren_fragment = QinFragment.newInstance("1", "亲,赶紧邀请家人吧!");
			}
			// Choosing the tab that is already shown does nothing, and nowindex is left unchanged.
			if (nowFragment != qingren_fragment) {
				switchFragment(nowFragment, qingren_fragment, "qinren");
				nowindex = 0;
			}
			break;
		case 1:
			if (zhke_fragment == null) {
				zhke_fragment = QinFragment.newInstance("2", "亲,赶紧邀请租客吧!");
			}
			if (nowFragment != zhke_fragment) {
				switchFragment(nowFragment, zhke_fragment, "zhuke");
				nowindex = 1;
			}
			break;
		}
	}
	
	private void switchFragment(Fragment from,Fragment to,String tag) {
		// nowFragment is updated before the transaction so later tab checks compare against the
		// new fragment.
		nowFragment = to;
		FragmentManager fragmentmanager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentmanager.beginTransaction();
	      if (from != null) {
	    	  transaction.hide(from);
	      }
	      // A fragment is added to the container only once; after that it is only shown again.
	      if (!to.isAdded()){
	    	  transaction.add(R.id.container, to, tag).commit();
	      }else{
	    	  transaction.show(to).commit(); 
	      }
   }
	
	 protected void onSaveInstanceState(Bundle outState) { 
	 	// Saves the selected tab for onRestoreInstanceState to read.
	 	outState.putInt("nowindex", nowindex);
	 	super.onSaveInstanceState(outState);
	 }
	 
	 private void hideFragment(FragmentTransaction transaction) {  
	        if (qingren_fragment != null) {  
	           transaction.hide(qingren_fragment);  
	        }  
	        if (zhke_fragment != null) {
	           transaction.hide(zhke_fragment);  
	        }
	        transaction.commit();  
	  }  
}
