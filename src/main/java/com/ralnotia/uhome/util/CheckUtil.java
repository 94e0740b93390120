/*
 * Login gating helpers. The login state is read from the "isLogin" preference flag, which defaults
 * to false when it is absent. When the flag is false, the CheckLogin variants show an alert that
 * offers the login screen and return false so the caller can stop. The remaining methods show
 * fixed notices, one of which can open the personal center.
 */
package com.ralnotia.uhome.util;

import android.content.Context;
import android.content.Intent;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.me.MyselfActivity;

/**
 * 判断是否登录，用户是否认证
 */
public class CheckUtil {
    /**
     * 判断是否已登录
     */
    public static boolean isLogin(Context mcContext) {
        UserPreferences preferences = new UserPreferences(mcContext);
        return preferences.getBoolean("isLogin", false);
    }

    /**
     * 判断是否登录，未登录时显示提示信息并可跳转到登录界面
     */
    public static boolean CheckLogin(final Context mcContext, String attentionContent) {
        // The method returns false as soon as the alert is shown; the login screen opens only if
        // the user later taps confirm, and cancel just closes the alert.
        if (!isLogin(mcContext)) {
            CustomAlertView.showAlertView(mcContext, "提示", attentionContent, "确定", new CustomAlertView.OnAlertViewClickListener() {
                @Override
                public void OnAlertViewClick() {
                    mcContext.startActivity(new Intent(mcContext, LoginActivity.class));
                }
            }, new String[]{"取消"}, null, true);
            return false;
        }
        return true;
    }

    /**
     * 判断是否登录，跳转到登录界面，默认显示信息
     */
    public static boolean CheckLogin(final Context mcContext) {
        // Uses the default notice text, which says the feature is open to verified users.
        return CheckLogin(mcContext, "此功能仅针对认证用户开放，点击确定登录");
    }

    /**
     * 功能开发中说明
     */
    public static void KaiFa(Context mcContext) {
        // The notice has no click handler and no extra buttons, so confirming only closes it.
        CustomAlertView.showAlertView(mcContext, "提示", mcContext.getResources().getString(R.string.kaifa_attention), "确定", null, null, null, true);
    }

    /**
     * 认证说明
     */
    public static void RenzhengAttention(final Context mcContext) {
        CustomAlertView.showAlertView(mcContext, "提示", "此功能仅针对认证用户开放.请在个人中心点击我的房间进行认证.点击继续进入个人中心,取消返回.",
                "确定", new CustomAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick() {
                        // Confirming opens the personal center, where the notice tells the user to
                        // verify through their room.
                        mcContext.startActivity(new Intent(mcContext, MyselfActivity.class));
                    }
                }, new String[]{"取消"}, null, true);
    }
}
