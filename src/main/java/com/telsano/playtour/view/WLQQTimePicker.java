/*
 * A vertical layout with a DatePicker above an OK button. setDate and getDate convert between
 * epoch milliseconds and the picker's year, month and day. The button hands getDate back to the
 * hosting Activity as its result and finishes that Activity.
 */
package com.telsano.playtour.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Date picker of ActivityTimePicker: a date picker and a confirm button. Confirm returns the
 * picked day to the caller as RESULT_OK with PICKED_TIME_EXT (epoch milliseconds) and closes the
 * screen.
 */
public class WLQQTimePicker extends LinearLayout {

    private DatePicker datePicker;

    public WLQQTimePicker(Context context) {
        super(context);
        init(context);
    }

    public WLQQTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Both children are built in code, so no layout file is needed; each fills the width.
        datePicker = new DatePicker(context);
        addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        addView(okButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDate(long time) {
        // Uses the default time zone and keeps only the day, dropping the time of day;
        // Calendar.MONTH is 0-based, as is DatePicker's month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public long getDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes hour, minute, second and millisecond, so the result is local midnight of
        // the picked day.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    private void deliver() {
        // When the view's context is not an Activity, nothing happens: no result is set and no
        // screen is closed.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            Intent data = new Intent();
            data.putExtra("PICKED_TIME_EXT", getDate());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
