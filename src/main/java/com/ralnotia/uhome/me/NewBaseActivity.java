package com.ralnotia.uhome.me;

import com.ralnotia.uhome.common.CommonActivity;

/**
 * 收货地址编辑页的基类，与 CommonActivity 相同
 */
public class NewBaseActivity extends CommonActivity {
}
