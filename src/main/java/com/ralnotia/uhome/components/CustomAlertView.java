/*
 * Builds an alert dialog and shows it at once: an optional title and message, a positive button,
 * and any number of extra buttons, each with its own listener. The short overload calls the full
 * one with a null tag. With exactly one extra button, the two buttons sit side by side with a
 * vertical divider between them. With none or with several, the buttons stack vertically with
 * horizontal dividers. Every button runs its listener, if there is one, and then dismisses the
 * dialog, which is returned already showing.
 */
package com.ralnotia.uhome.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.R;

public class CustomAlertView {

    /**
     * Empty parent type, so one parameter can accept either listener kind; the positive button's
     * click handler dispatches on the actual subtype.
     */
    public interface ParentOnAlertViewClickListener {
    }


    public interface OnAlertViewClickListener extends ParentOnAlertViewClickListener {
        void OnAlertViewClick();
    }

    public interface OnAlertViewWithTagClickListener extends ParentOnAlertViewClickListener {
        void OnAlertViewClick(Object tag);
    }


    /**
     * Same dialog as the full overload, with no tag attached to the positive listener.
     */
    public static Dialog showAlertView(Context mContext, String title, CharSequence message, String positiveButton,
                                       final OnAlertViewClickListener positiveListener, String[] otherButtons, final OnAlertViewClickListener[] otherButtonListeners,
                                       boolean cancaleable) {

        return showAlertView(mContext, title, message, positiveButton,
                positiveListener, otherButtons, otherButtonListeners, cancaleable, null);
    }
    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    private static int dip2px(Context context, float dipValue)
    {
        // Scales by screen density and adds 0.5 so the int cast rounds to the nearest pixel. For
        // example, 44dp at density 1.5 gives 66 + 0.5 = 66.5, which becomes 66 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static Dialog showAlertView(Context mContext, String title, CharSequence message, String positiveButton,
                                       final ParentOnAlertViewClickListener positiveListener, String[] otherButtons, final OnAlertViewClickListener[] otherButtonListeners,
                                       boolean cancaleable, final Object tag) {

        final Dialog dialog = new Dialog(mContext, R.style.alertView);
        dialog.setCancelable(cancaleable);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = inflater.inflate(R.layout.alertview, null);

        TextView titleTextView = (TextView) view
                .findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) view
                .findViewById(R.id.messageTextView);

        // A null or empty title or message hides its view, so it leaves no blank space.
        if (title != null && !title.equalsIgnoreCase("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (message != null && !message.toString().equalsIgnoreCase("")) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        Button pButton = new Button(mContext);

        // Weight 1 on every button, so in horizontal mode the two buttons share the width equally.
        LinearLayout.LayoutParams firstparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dip2px(mContext, 44), 1);

        pButton.setTextColor(Color.argb(255, 0, 121, 255));

        LinearLayout buttonLayout = (LinearLayout) view
                .findViewById(R.id.buttonLayout);
        // Only exactly one extra button gives a horizontal row; zero or two or more give a
        // vertical stack. The positive button has no background in every case.
        if (otherButtons == null || otherButtons.length == 0) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundDrawable(null);
        } else if (otherButtons != null && otherButtons.length == 1) {

            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            pButton.setBackgroundDrawable(null);

        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundDrawable(null);
        }
        pButton.setText(positiveButton);
        pButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener, or a listener of the parent type that is neither subtype,
                // simply closes the dialog. The tag is passed only to the with-tag listener.
                if (positiveListener != null) {
                    if (positiveListener instanceof OnAlertViewClickListener) {
                        ((OnAlertViewClickListener) positiveListener).OnAlertViewClick();
                    } else if (positiveListener instanceof OnAlertViewWithTagClickListener) {
                        ((OnAlertViewWithTagClickListener) positiveListener).OnAlertViewClick(tag);
                    }
                }
                dialog.dismiss();
            }
        });

        buttonLayout.addView(pButton, firstparams);

        // The extra buttons follow the positive button, and each one is preceded by its own
        // divider.
        if (otherButtons != null && otherButtons.length > 0) {

            for (int i = 0; i < otherButtons.length; i++) {
                // The index is captured for the click handler. If otherButtonListeners is not
                // null, it must be at least as long as otherButtons; a null entry only dismisses
                // the dialog.
                final int index = i;
                Button otherButton = new Button(mContext);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 44), 1);
                otherButton.setText(otherButtons[i]);

                otherButton.setTextColor(Color.argb(255, 0, 121, 255));
                otherButton.setBackgroundDrawable(null);


                otherButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (otherButtonListeners != null
                                && otherButtonListeners[index] != null) {
                            otherButtonListeners[index].OnAlertViewClick();
                        }
                        dialog.dismiss();
                    }
                });
                View fengexian = new View(mContext);
                fengexian.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_fenggexian));
                // The divider is 1dp wide and 44dp tall between side-by-side buttons. Otherwise it
                // is 1dp tall and spans 70% of the screen width; for example, a 1080px screen
                // gives 756px.
                if(otherButtons.length==1){
                    fengexian.setLayoutParams(new LinearLayout.LayoutParams
                            (dip2px(mContext,1f), dip2px(mContext, 44)));
                }else{
                    fengexian.setLayoutParams(new LinearLayout.LayoutParams
                            ((int)(DeviceUtil.getScreenWidth(mContext) *0.7), dip2px(mContext,1f) ));
                }
                buttonLayout.addView(fengexian);
                buttonLayout.addView(otherButton, params);
            }

        }

        /** 点击周围不退出 */
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        WindowManager.LayoutParams windowparams = dialog.getWindow().getAttributes();
        // The window width is fixed at 250dp whatever the content; the height stays as the dialog
        // style sets it.
        windowparams.width = DeviceUtil.dip2px(mContext, 250);

        dialog.getWindow().setAttributes(windowparams);
        // The dialog is already showing when returned; the caller keeps the handle to dismiss it.
        dialog.show();

        return dialog;

    }
}
