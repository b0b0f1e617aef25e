package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for the wheel-picker library's TimePickerView: Android's DatePicker for the year, month
 * and day fields and TimePicker for hour and minute, each shown when its fields are asked for
 * (seconds are always 0). Confirm reports the chosen date.
 */
public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar startDate,
                          Calendar endDate, View.OnClickListener cancelListener) {
        super(context, DEFAULT_OUTSIDE_COLOR, cancelListener);
        this.listener = listener;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        if (type[0] || type[1] || type[2]) {
            datePicker = new DatePicker(this.context);
            if (startDate != null) {
                datePicker.setMinDate(startDate.getTimeInMillis());
            }
            if (endDate != null) {
                datePicker.setMaxDate(endDate.getTimeInMillis());
            }
            contentContainer.addView(datePicker, params);
        } else {
            datePicker = null;
        }
        if (type[3] || type[4]) {
            timePicker = new TimePicker(this.context);
            timePicker.setIs24HourView(true);
            contentContainer.addView(timePicker, params);
        } else {
            timePicker = null;
        }
    }

    /**
     * A null date throws here in this stub, unlike the wheel-picker library, whose setDate falls
     * back to the current time when no date is given.
     */
    @SuppressWarnings("deprecation")
    public void setDate(Calendar date) {
        if (datePicker != null) {
            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        if (timePicker != null) {
            timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void returnData(View v) {
        Calendar calendar = Calendar.getInstance();
        if (datePicker != null) {
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        calendar.set(Calendar.HOUR_OF_DAY, timePicker != null ? timePicker.getCurrentHour() : 0);
        calendar.set(Calendar.MINUTE, timePicker != null ? timePicker.getCurrentMinute() : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        listener.onTimeSelect(calendar.getTime(), v);
    }
}
