/*
 * Runs the app's main screen: four bottom tabs, each backed by a fragment created on first use,
 * and a center button that opens the personal center after login checks. Every accepted click goes
 * to onMyClick, which calls setTabSelection; that method creates the fragment if needed and passes
 * it to switchFragment, which resets all tab highlights, hides the current fragment and adds or
 * shows the new one, and then highlights the chosen tab. nowFragment and nowindex track what is
 * shown, and they are saved and rebuilt across recreation through the "index" bundle key and the
 * fragment tags. A first-run guide overlay and the back key share the decor view and the
 * "peopleCenter" preference flag.
 */
package com.ralnotia.uhome.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.SharePopupWindow;
import com.ralnotia.uhome.main.goods.SellerFragment;
import com.ralnotia.uhome.main.home.HomeFragment;
import com.ralnotia.uhome.main.neighbor.NeighborFragment;
import com.ralnotia.uhome.main.shop.NewArroundSellerFragment;
import com.ralnotia.uhome.me.MyselfActivity;
import com.ralnotia.uhome.util.CheckLoginUtils;
import com.ralnotia.uhome.util.CheckUtil;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.UhomeCheckVersion;
import com.ralnotia.uhome.util.UserPreferences;
import com.tencent.tauth.Tencent;

/**
 * @Description: 主界面
 */
public class MainActivity extends FragmentActivity {
    /**
     * Fragment currently shown. It is null before the first selection and right after a restore,
     * so switchFragment then has nothing to hide.
     */
    private Fragment nowFragment;
    private LinearLayout llHome, llSeller, llNeighbor, llArround;
    private ImageButton ibtnHome, ibtnSeller, ibtnNeighbor, ibtnArround, ibtnCenter;
    private TextView itvHome, itvSeller, itvNeighbor, itvArround;
    private NoDoubleOnClickListener onclick;

    private HomeFragment homefragment;
    private NeighborFragment neighborfragment;
    private NewArroundSellerFragment arroundfragment;
    private SellerFragment sellerfragment;
    /**
     * Selected tab: 0 home, 1 seller, 2 neighbor, 3 around. setTabSelection compares it with the
     * target to choose the slide direction, and onSaveInstanceState persists it.
     */
    private int nowindex = 0;

    private UserPreferences userpreference;
    /**
     * dialog is the loading dialog handed to login checks; exit_dialog is built lazily on the
     * first back press.
     */
    private Dialog dialog, exit_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initViews();
        initEvents();
        // A tab is selected only on a fresh start. On recreation the fragment manager re-attaches
        // the old fragments and onRestoreInstanceState reselects the tab, so a second HomeFragment
        // is not added.
        if (savedInstanceState == null) {
            setTabSelection(nowindex);
        }
    }

    private void addGuideToRootView() {
        // The guide goes on the decor view so it covers the whole window, tab bar included.
        FrameLayout root = (FrameLayout) getWindow().getDecorView();
        View guide = getLayoutInflater().inflate(R.layout.main_guide, null);
        guide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FrameLayout root = (FrameLayout) getWindow().getDecorView();
                root.removeView(v);
                // Clearing the flag means the next initViews skips the guide and may run the
                // version check instead.
                userpreference.putOneBoolean("peopleCenter", false);
            }
        });
        root.addView(guide);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fragmentmanager = getSupportFragmentManager();
        // Fields are lost on recreation, so they are re-bound by the same tags switchFragment used
        // when adding.
        homefragment = (HomeFragment) fragmentmanager.findFragmentByTag("home");
        arroundfragment = (NewArroundSellerFragment) fragmentmanager.findFragmentByTag("arround");
        neighborfragment = (NeighborFragment) fragmentmanager.findFragmentByTag("neighbor");
        sellerfragment = (SellerFragment) fragmentmanager.findFragmentByTag("seller");
        this.nowindex = savedInstanceState.getInt("index");
        // With nowFragment null, the nowFragment != check in setTabSelection passes, so the
        // restored tab is shown and highlighted even though its fragment already exists.
        this.nowFragment = null;
        // All restored fragments are hidden in a separate, committed transaction, so only the one
        // chosen next becomes visible.
        hideFragment(fragmentmanager.beginTransaction());
        setTabSelection(nowindex);
    }

    /**
     * Takes ownership of the given transaction: it hides each tab fragment that exists and
     * commits.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (homefragment != null) {
            transaction.hide(homefragment);
        }
        if (arroundfragment != null) {
            transaction.hide(arroundfragment);
        }
        if (neighborfragment != null) {
            transaction.hide(neighborfragment);
        }
        if (sellerfragment != null) {
            transaction.hide(sellerfragment);
        }
        transaction.commit();
    }

    private void initEvents() {
        // The five views share one listener, and onMyClick dispatches by comparing the clicked
        // view's identity.
        this.llHome.setOnClickListener(onclick);
        this.llSeller.setOnClickListener(onclick);
        this.llNeighbor.setOnClickListener(onclick);
        this.llArround.setOnClickListener(onclick);
        this.ibtnCenter.setOnClickListener(onclick);
    }

    private void initViews() {
        onclick = new NoDoubleOnClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Every click the wrapper lets through is routed here, so tab and center logic
                // lives in one place.
                onMyClick(v);
            }
        };
        // userpreference and dialog must exist before any click, and userpreference is also used
        // by onResume and onKeyDown.
        userpreference = new UserPreferences(this);
        dialog = Tool.createLoadingDialog(this);
        llHome = (LinearLayout) findViewById(R.id.llHome);
        llSeller = (LinearLayout) findViewById(R.id.llSeller);
        llNeighbor = (LinearLayout) findViewById(R.id.llNeighbor);
        llArround = (LinearLayout) findViewById(R.id.llArround);

        ibtnHome = (ImageButton) findViewById(R.id.ibtnHome);
        ibtnSeller = (ImageButton) findViewById(R.id.ibtnSeller);
        ibtnNeighbor = (ImageButton) findViewById(R.id.ibtnNeighbor);
        ibtnArround = (ImageButton) findViewById(R.id.ibtnArround);

        itvHome = (TextView) findViewById(R.id.itvHome);
        itvSeller = (TextView) findViewById(R.id.itvSeller);
        itvNeighbor = (TextView) findViewById(R.id.itvNeighbor);
        itvArround = (TextView) findViewById(R.id.itvArround);

        ibtnCenter = (ImageButton) findViewById(R.id.ibtnCenter);

        // The flag defaults to true, so the guide appears until it is dismissed. The version check
        // runs only when no guide is shown and the launching intent carries "checkversion" as
        // true.
        boolean isfirst = this.userpreference.getOneBoolean("peopleCenter", true);
        if (isfirst) {
            addGuideToRootView();
        } else {
            boolean ischeckversion = getIntent().getBooleanExtra("checkversion", false);
            if (ischeckversion) {
                UhomeCheckVersion.checkVersion(false, "发现新版本,是否更新？", this, null);
            }
        }
    }

    private void switchFragment(Fragment from, Fragment to, String tag, int inanim, int toanim) {
        // All highlights are reset first, so each caller must re-highlight its own tab after this
        // returns.
        clearSelection();
        nowFragment = to;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(inanim, toanim);
        if (from != null) {
            transaction.hide(from);
        }
        // A fragment is added once, under its tag, and afterwards only shown, because adding an
        // already added fragment throws IllegalStateException.
        if (!to.isAdded()) {
            transaction.add(R.id.content, to, tag).commit();
        } else {
            transaction.show(to).commit();
        }
    }

    /**
     * Reselecting the shown tab does nothing, except that tab 1 still refreshes its category. An
     * index outside 0 to 3 matches no case and is ignored.
     */
    private void setTabSelection(int index) {
        switch (index) {
            case 0:
                if (homefragment == null) {
                    homefragment = new HomeFragment();
                }
                if (nowFragment != homefragment) {
                    switchFragment(nowFragment, homefragment, "home", android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    ibtnHome.setImageResource(R.drawable.home_hover);
                    itvHome.setTextColor(getResources().getColor(R.color.red));
                    nowindex = 0;
                }
                break;
            case 1:
                if (sellerfragment == null) {
                    sellerfragment = new SellerFragment();
                }
                if (nowFragment != sellerfragment) {
                    // Moving to a lower index slides content in from the left; moving to a higher
                    // index slides it in from the right. For example, from tab 3 to tab 1, 3 > 1
                    // selects slide_in_left; from tab 0, it selects slide_in_right.
                    if (nowindex > 1) {
                        switchFragment(nowFragment, sellerfragment, "seller", android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        switchFragment(nowFragment, sellerfragment, "seller", R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    this.ibtnSeller.setImageResource(R.drawable.merchant_hover);
                    itvSeller.setTextColor(getResources().getColor(R.color.red));
                    nowindex = 1;
                }
                // This runs on every selection of tab 1, even when that tab is already shown.
                this.sellerfragment.reflushCategory();
                break;
            case 2:
                if (neighborfragment == null) {
                    neighborfragment = new NeighborFragment();
                }
                if (nowFragment != neighborfragment) {
                    if (nowindex > 2) {
                        switchFragment(nowFragment, neighborfragment, "neighbor", android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        switchFragment(nowFragment, neighborfragment, "neighbor", R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    // Unlike the seller tab, the neighbor tab refreshes only when it is switched
                    // to, not when it is tapped again.
                    this.neighborfragment.reflush();
                    this.ibtnNeighbor.setImageResource(R.drawable.neighbours_hover);
                    itvNeighbor.setTextColor(getResources().getColor(R.color.red));
                    nowindex = 2;
                }
                break;
            case 3:
                if (this.arroundfragment == null) {
                    arroundfragment = new NewArroundSellerFragment();
                }
                if (nowFragment != arroundfragment) {
                    // Tab 3 is the highest index, so arriving there always slides in from the
                    // right; tab 0 likewise always slides in from the left.
                    switchFragment(nowFragment, arroundfragment, "arround", R.anim.slide_in_right, R.anim.slide_out_left);
                    this.ibtnArround.setImageResource(R.drawable.around_hover);
                    itvArround.setTextColor(getResources().getColor(R.color.red));
                    nowindex = 3;
                }
                break;
        }
    }

    /**
     * Restores the normal icon and text color on all four tabs.
     */
    private void clearSelection() {
        this.ibtnHome.setImageResource(R.drawable.home);
        this.ibtnSeller.setImageResource(R.drawable.merchant);
        this.ibtnNeighbor.setImageResource(R.drawable.neighbours);
        this.ibtnArround.setImageResource(R.drawable.around_normal);
        itvHome.setTextColor(getResources().getColor(R.color.main_bottm_textcolor));
        itvSeller.setTextColor(getResources().getColor(R.color.main_bottm_textcolor));
        itvNeighbor.setTextColor(getResources().getColor(R.color.main_bottm_textcolor));
        itvArround.setTextColor(getResources().getColor(R.color.main_bottm_textcolor));
    }

    public void onMyClick(View v) {
        if (v == llHome) {
            setTabSelection(0);
        } else if (v == llSeller) {
            setTabSelection(1);
        } else if (v == this.llNeighbor) {
            // The neighbor tab is gated three times: CheckUtil.CheckLogin, then isRenZheng, then
            // CheckLoginUtils.checkLogin with the loading dialog. Tab 2 is selected only from the
            // success callback; on failure the current tab stays.
            if(CheckUtil.CheckLogin(this)) {
                if (this.userpreference.isRenZheng()) {
                    CheckLoginUtils.checkLogin(this, dialog, new CheckLoginUtils.LoginCallBackListener() {
                        @Override
                        public void onSuccessCallBack() {
                            setTabSelection(2);
                        }

                        @Override
                        public void onFailureCallBack() {

                        }
                    });
                } else {
                    // When isRenZheng is false, the attention prompt is shown instead and no tab
                    // changes.
                    CheckUtil.RenzhengAttention(this);
                }
            }
        } else if (v == this.llArround) {
            setTabSelection(3);
        } else if (v == this.ibtnCenter) {
            // The personal center opens only after both the local check and the callback-based
            // login check succeed.
            if (CheckUtil.CheckLogin(this, "暂无登录,去登录")) {
                CheckLoginUtils.checkLogin(this, dialog, new CheckLoginUtils.LoginCallBackListener() {
                    @Override
                    public void onSuccessCallBack() {
                        startActivity(new Intent(MainActivity.this, MyselfActivity.class));
                    }

                    @Override
                    public void onFailureCallBack() {

                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first dismisses the guide if it is present, with the same effect as tapping it;
            // otherwise it goes to the exit dialog.
            View guide_view = this.getWindow().getDecorView().findViewById(R.id.mymain_guide);
            if (guide_view != null) {
                FrameLayout root = (FrameLayout) getWindow().getDecorView();
                root.removeView(guide_view);
                this.userpreference.putOneBoolean("peopleCenter", false);
                return true;
            } else {
                if (this.exit_dialog == null) {
                    // The exit dialog is built once and reused. Choice 1 finishes the activity,
                    // and any other choice leaves it running.
                    this.exit_dialog = Tool.createExitDialog(this, new Tool.OnAlertViewClickListener() {

                        @Override
                        public void OnChoiceClick(int choice) {
                            switch (choice) {
                                case 1:
                                    MainActivity.this.finish();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    this.exit_dialog.show();
                }
                // Consumed: the dialog's choice alone decides whether the app closes.
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The index is written before super so the bundle carries it into onRestoreInstanceState.
        outState.putInt("index", this.nowindex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The neighbor tab needs login and isRenZheng. If either condition fails while that tab is
        // visible on resume, the screen falls back to the home tab.
        if (!CheckUtil.isLogin(this)|| !this.userpreference.isRenZheng()){
           if(this.neighborfragment!=null&&this.neighborfragment.isVisible()){
               setTabSelection(0);
           }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of the QQ share
        if (requestCode == 10103) {
            // The result and the share listener are passed to the Tencent SDK. super still runs
            // for every request code, so other results are passed on as usual.
            Tencent.onActivityResultData(requestCode, resultCode, data, SharePopupWindow.getBaselistener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 marks a missing extra. A present "index" reuses this activity instance and switches
        // straight to that tab.
        int index = intent.getIntExtra("index", -1);
        if (index != -1) {
            setTabSelection(index);
        }
    }
}
