/*
 * Builds a dialog with a date picker and a 24-hour time picker. It starts at the current time
 * moved by a chosen Calendar field and amount. Changes in either picker are written into one
 * shared Calendar and shown in the dialog title as "yyyy-MM-dd HH:mm". The "设置" button stores that
 * time in nowtime and writes it to the target TextView. dateTimePicKDialog must run before show();
 * until then show() does nothing.
 */
package com.ralnotia.uhome.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralnotia.uhome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择控件
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    private AlertDialog ad;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Last confirmed time in milliseconds. init sets it to the start time and only the positive
     * button updates it, so cancelling keeps the earlier value.
     */
    private long nowtime;

    private Context mContext;

    public DateTimePickDialogUtil(Context context) {

        this.mContext = context;
    }

    public long getNowtime() {
        return nowtime;
    }

    /**
     * Moves the current time by num units of time_category before filling the pickers. For
     * example, Calendar.DAY_OF_MONTH with 1 starts at this time tomorrow. Passing this to
     * datePicker.init registers the date-change callback.
     */
    public void init(DatePicker datePicker, TimePicker timePicker, int time_category, int num) {
        calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(time_category, num);
        nowtime = calendar.getTimeInMillis();
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private Calendar calendar;

    public DateTimePickDialogUtil dateTimePicKDialog(final TextView inputDate, int time_category, int num) {

        View dateTimeLayout = LayoutInflater.from(mContext).inflate(
                R.layout.common_datetime, null);

        DatePicker datePicker = (DatePicker) dateTimeLayout
                .findViewById(R.id.datepicker);
        TimePicker timePicker = (TimePicker) dateTimeLayout
                .findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);
        init(datePicker, timePicker, time_category, num);// 初始化日期时间
        // The target text is filled with the start time right away, before the dialog is shown or
        // confirmed.
        inputDate.setText(getTile());
        // The time listener is attached only after init, so the setCurrentHour and
        // setCurrentMinute calls there do not reach onTimeChanged before the dialog exists.
        timePicker.setOnTimeChangedListener(this);


        ad = new AlertDialog.Builder(mContext)
                .setTitle(getTile())
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        nowtime = calendar.getTimeInMillis();
                        inputDate.setText(getTile());
                    }
                })
                .setNegativeButton("取消", null).create();
        return this;

    }

    public DateTimePickDialogUtil dateTimePicKDialog(final TextView inputDate) {
        // An offset of zero hours, so the pickers start at the current time.
        return dateTimePicKDialog(inputDate, Calendar.HOUR_OF_DAY, 0);
    }

    public void show() {

        if (ad != null) {
            ad.show();
        }
    }

    private String getTile() {
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Seconds and milliseconds keep their values from creation; they reach nowtime but are not
        // shown in the title format.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        ad.setTitle(getTile());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        ad.setTitle(getTile());
    }
}
