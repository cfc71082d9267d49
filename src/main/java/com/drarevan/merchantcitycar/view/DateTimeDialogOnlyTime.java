package com.drarevan.merchantcitycar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 只选时间的对话框：时、分（可选秒）滚轮，确定后把所选时间回调给监听者。
 */
public class DateTimeDialogOnlyTime extends AlertDialog implements DialogInterface.OnClickListener {

    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    private final MyOnDateSetListener callBack;
    private final boolean is24HourView;
    private final NumberPicker hourPicker, minutePicker, secondPicker, amPmPicker;

    /**
     * @param is24HourView   24 小时制；否则 1-12 点加上午/下午
     * @param isSecondVisible 显示秒
     * @param isHourOnly     只选整点（不显示分）
     */
    public DateTimeDialogOnlyTime(Context context, MyOnDateSetListener callBack,
                                  boolean is24HourView, boolean isSecondVisible, boolean isHourOnly) {
        super(context);
        this.callBack = callBack;
        this.is24HourView = is24HourView;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        amPmPicker = addPicker(layout, 0, 1, now.get(Calendar.AM_PM), !is24HourView);
        amPmPicker.setDisplayedValues(new String[]{"上午", "下午"});
        hourPicker = is24HourView ? addPicker(layout, 0, 23, now.get(Calendar.HOUR_OF_DAY), true)
                : addPicker(layout, 1, 12, now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR), true);
        minutePicker = addPicker(layout, 0, 59, now.get(Calendar.MINUTE), !isHourOnly);
        secondPicker = addPicker(layout, 0, 59, now.get(Calendar.SECOND), isSecondVisible);
        setTitle("选择时间");
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    /** 不显示的滚轮取 0 */
    private NumberPicker addPicker(LinearLayout layout, int min, int max, int value, boolean visible) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(visible ? value : 0);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        picker.setVisibility(visible ? View.VISIBLE : View.GONE);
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
        int hour = hourPicker.getValue();
        if (!is24HourView) {
            hour = hour % 12 + amPmPicker.getValue() * 12;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        calendar.set(Calendar.SECOND, secondPicker.getValue());
        calendar.set(Calendar.MILLISECOND, 0);
        callBack.onDateSet(calendar.getTime());
    }
}
