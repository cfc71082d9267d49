/*
 * Builds a time picker on the platform AlertDialog with two NumberPicker wheels, hours 0 to 23 and
 * minutes 0 to 59, both starting at the current time. The dialog itself is the positive button's
 * listener, so pressing that button turns the wheels into a Date for today and passes it to
 * callBack. The negative button only closes the dialog.
 */
package com.drarevan.merchantcitycar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 只选时间的对话框：24 小时制的时、分滚轮，确定后把所选时间回调给监听者。
 */
public class DateTimeDialogOnlyTime extends AlertDialog implements DialogInterface.OnClickListener {

    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    private final MyOnDateSetListener callBack;
    private final NumberPicker hourPicker, minutePicker;

    /** 调用方只用 24 小时制、不显示秒、可选分 (true, false, false) */
    public DateTimeDialogOnlyTime(Context context, MyOnDateSetListener callBack,
                                  boolean is24HourView, boolean isSecondVisible, boolean isHourOnly) {
        super(context);
        this.callBack = callBack;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        // The hour wheel is added first, so it sits left of the minute wheel in the horizontal
        // layout.
        hourPicker = addPicker(layout, 23, now.get(Calendar.HOUR_OF_DAY));
        minutePicker = addPicker(layout, 59, now.get(Calendar.MINUTE));
        setTitle("选择时间");
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    private NumberPicker addPicker(LinearLayout layout, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits, so 5 shows as 05.
                return String.format("%02d", value);
            }
        });
        layout.addView(picker);
        return picker;
    }

    public void hideOrShow() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts from the current date and time, so only the hour and minute come from the wheels.
        // For example, 9 and 5 give today at 09:05:00.000. callBack must not be null.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        callBack.onDateSet(calendar.getTime());
    }
}
