/*
 * A progress dialog that wraps the CircleSchedule view. It cannot be closed by the back key or by
 * touching outside, so the caller must dismiss it. Progress values are passed through setProgress.
 */
package com.ralnotia.uhome.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralnotia.uhome.R;

public class CircleScheduleDialog extends Dialog {

    private CircleSchedule circleSchedule;

    public CircleScheduleDialog(Context context) {
        super(context, R.style.circleschedule);
        initData(context);
    }

    private void initData(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_circleschedule, null);
        circleSchedule = (CircleSchedule) view
                .findViewById(R.id.circleschedule);
        // Neither back nor an outside touch closes the dialog; only an explicit dismiss() from the
        // caller does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The window wraps its content instead of taking the default dialog width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Forwards the value to the progress view. The null check covers the case where the layout
     * lookup found no view with that id.
     */
    public void setProgress(int progress) {
        if (circleSchedule != null) {
            circleSchedule.setProgress(progress);
        }
    }
}
